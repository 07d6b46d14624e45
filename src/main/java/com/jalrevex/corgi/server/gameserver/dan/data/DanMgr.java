package com.jalrevex.corgi.server.gameserver.dan.data;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.dan.db.DanInfoDB;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.List;

public class DanMgr
{
	static public Dan getDan(Guid guid, PlayerNode playerNode)
	{
		return playerNode.getPlayerInfo().getDanData().getDan(guid);
	}

	/**
	 * A dan whose guid the player already holds is not added again. The player's dans are
	 * written back after each change.
	 */
	static public boolean addDan(PlayerNode playerNode, Dan dan)
	{
		DanData danData = playerNode.getPlayerInfo().getDanData();
		if (danData.getDan(dan.getGuid()) != null)
		{
			return false;
		}
		danData.getDans().add(dan);
		DanInfoDB.updateDanInfo(playerNode);
		return true;
	}

	static public boolean removeDan(PlayerNode playerNode, Guid guid, ConfigDatabase cd)
	{
		DanData danData = playerNode.getPlayerInfo().getDanData();
		Dan dan = danData.getDan(guid);
		if (dan == null)
		{
			return false;
		}
		danData.getDans().remove(dan);
		DanInfoDB.updateDanInfo(playerNode);
		return true;
	}

	/**
	 * Looks up a dan in a protocol list by guid string; returns null when none matches.
	 */
	static public DBProtocolsForServer.DanDB getDan(List<DBProtocolsForServer.DanDB> dans, String guid)
	{
		for (DBProtocolsForServer.DanDB dan : dans)
		{
			if (dan.getGuid().equals(guid))
			{
				return dan;
			}
		}
		return null;
	}
}
