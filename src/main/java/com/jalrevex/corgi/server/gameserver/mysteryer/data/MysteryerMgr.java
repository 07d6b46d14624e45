/*
 * Persists the mystery shop: buyGoods marks the good in the player's in-memory data before
 * writing, so the saved row already contains the purchase, and updateDB writes the current state
 * as it stands.
 */
package com.jalrevex.corgi.server.gameserver.mysteryer.data;

import com.jalrevex.corgi.server.gameserver.mysteryer.db.MysteryerDB;
import com.jalrevex.gamedata.player.PlayerNode;

public class MysteryerMgr
{

	/**
	 * 将神秘商店数据更新至数据库
	 * 
	 * @param playerNode
	 */
	public static void updateDB(PlayerNode playerNode)
	{
		MysteryerDB.updateMysteryer(playerNode);
	}

	/**
	 * 购买商品并存库
	 * 
	 * @param playerNode
	 * @param goodsId
	 * @param place
	 */
	public static void buyGoods(PlayerNode playerNode, int goodsId, int place)
	{
		playerNode.getPlayerInfo().getMysteryerData().buyGoods(goodsId, place);
		MysteryerDB.updateMysteryer(playerNode);
	}
}
