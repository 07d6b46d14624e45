/*
 * Applies changes to a player's WolfSmokeData and then saves the player's wolf smoke state through
 * WolfSmokeDB. Each method reads or receives the data for the given player, makes its change, then
 * calls updateWolfSmoke; updateWolfSmoke and refreshWolfSmoke save without changing anything.
 */
package com.jalrevex.corgi.server.gameserver.wolfsmoke.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.WolfSmokeConfig;

import com.jalrevex.corgi.server.gameserver.wolfsmoke.db.WolfSmokeDB;
import com.jalrevex.gamedata.player.PlayerNode;

public class WolfSmokeMgr
{
	public static void updateWolfSmoke(PlayerNode playerNode)
	{
		WolfSmokeDB.updateWolfSmoke(playerNode);
	}
	
	public static void joinWolfSmoke(PlayerNode playerNode,int positionId,PlayerNode enemyPlayerNode,int enemyPlayerId,ConfigDatabase cd)
	{
		WolfSmokeData wolfSmokeData = playerNode.getPlayerInfo().getWolfSmokeData();
		
		wolfSmokeData.joinWolfSmoke(playerNode,positionId,enemyPlayerNode,enemyPlayerId,cd);
		
		WolfSmokeDB.updateWolfSmoke(playerNode);
	}
	
	public static void resetWolf(PlayerNode playerNode, WolfSmokeConfig wolfSmokeCfg)
	{
		WolfSmokeData wolfSmokeData = playerNode.getPlayerInfo().getWolfSmokeData();
		
		wolfSmokeData.resetWolf(playerNode, wolfSmokeCfg);
		
		WolfSmokeDB.updateWolfSmoke(playerNode);
	}
	
	/**
	 * Called by WolfSmokeData.refreshWolfSmoke after it has already zeroed resetTimes, so only the
	 * save is left to do here.
	 */
	public static void refreshWolfSmoke(PlayerNode playerNode)
	{
		WolfSmokeDB.updateWolfSmoke(playerNode);
	}

	public static void refreshShop(PlayerNode playerNode, WolfSmokeData wolfSmokeData, WolfSmokeConfig.WolfShop shopCfg)
	{
		wolfSmokeData.refreshShop(shopCfg);
		WolfSmokeDB.updateWolfSmoke(playerNode);
	}

	public static void buyGoods(PlayerNode playerNode,WolfSmokeData wolfSmokeData,int goodsId,int goodsIndex)
	{
		wolfSmokeData.buyGoods(goodsId,goodsIndex);
		WolfSmokeDB.updateWolfSmoke(playerNode);
	}

	/**
	 * Puts hpVersion back to 1, its starting value in WolfSmokeData, and saves.
	 */
	public static void updateHpVersion(PlayerNode playerNode)
	{
		playerNode.getPlayerInfo().getWolfSmokeData().setHpVersion(1);
		WolfSmokeDB.updateWolfSmoke(playerNode);
	}
}
