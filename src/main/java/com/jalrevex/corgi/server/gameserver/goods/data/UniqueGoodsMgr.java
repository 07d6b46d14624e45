package com.jalrevex.corgi.server.gameserver.goods.data;

import com.jalrevex.corgi.server.gameserver.goods.db.GachaDB;
import com.jalrevex.corgi.server.gameserver.goods.db.UniqueGoodsDB;
import com.jalrevex.gamedata.player.PlayerNode;

/**
 * 处理特殊商品数据变化函数
 *  
 */
public class UniqueGoodsMgr
{
	/**
	 *  向缓存和数据库中添加特殊商品
	 * @param playerNode 添加到用户数据中
	 * @param goods 商品数据
	 */
	public static void addUniqueGoods(PlayerNode playerNode, Goods goods)
	{
		// update memory
		playerNode.getPlayerInfo().getUniqueGoodsData().getUniqueGoods().put(goods.getGoodsId(), goods);
		// update database
		UniqueGoodsDB.addUniqueGoods(playerNode.getPlayerId(), goods);
	}

	/**
	 * 从内存中更新特殊商品的数据
	 * @param playerNode 玩家数据
	 * @param specialMultiPartData 多阶段特殊招募数据
	 */
	public static void replaceSpecialMultiPart(PlayerNode playerNode, GachaSpecialMultiPartData specialMultiPartData)
	{
		// Only the database is written and the player's cached data is left untouched, so pass the
		// instance already held in memory.
		GachaDB.updateSpecialMultiPart(playerNode.getPlayerId(), specialMultiPartData);
	}
}
