package com.jalrevex.corgi.server.gameserver.firstpurchase;

import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.player.PlayerNode;

/**
 * The goods a player has bought for the first time, in memory and in table first_purchase.
 */
public class FirstPurchaseManger
{
	public static boolean isContainValue(PlayerNode playerNode, int goodsId)
	{
		return playerNode.getPlayerInfo().getFirstPurchase().getFirstPurchaseList().contains(goodsId);
	}

	public static void addData(PlayerNode playerNode, int goodsId)
	{
		playerNode.getPlayerInfo().getFirstPurchase().getFirstPurchaseList().add(goodsId);
		String sql = "replace into first_purchase (player_id, goods_id) VALUES (?,?)";
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerNode.getPlayerId(), sql, playerNode.getPlayerId(), goodsId);
	}
}
