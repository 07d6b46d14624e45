package com.jalrevex.corgi.server.gameserver.qininfo.data;

import com.jalrevex.corgi.server.gameserver.qininfo.db.QinInfoDB;
import com.jalrevex.gamedata.player.PlayerNode;

public class QinInfoMgr
{
	/**
	 * Saves the player's qin info through QinInfoDB with his entry of the rank.
	 */
	public static void updateQinInfo(PlayerNode playerNode)
	{
		QinInfoDB.updateQinInfo(playerNode, QinInfoGlobeMgr.getInstance().updateRank(playerNode));
	}
}
