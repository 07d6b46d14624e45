package com.jalrevex.corgi.server.gameserver.beast.data;

import ClientServerCommon.BeastConfig;
import ClientServerCommon.ConfigDatabase;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.List;

public class BeastMgr
{
	/**
	 * Scans the player's beasts by guid; returns null when none matches.
	 */
	static public Beast getBeast(Guid guid, PlayerNode playerNode)
	{
		for (Beast beast : playerNode.getPlayerInfo().getBeastData().getBeasts().values())
		{
			if (beast.getGuid().equals(guid))
			{
				return beast;
			}
		}
		return null;
	}

	/**
	 * Looks up a beast in a protocol list by guid string; returns null when none matches.
	 */
	static public DBProtocolsForServer.BeastDB getBeast(List<DBProtocolsForServer.BeastDB> beasts, String guid)
	{
		for (DBProtocolsForServer.BeastDB beast : beasts)
		{
			if (beast.getGuid().equals(guid))
			{
				return beast;
			}
		}
		return null;
	}

	/**
	 * A player holds one beast per resource id; a second one of the same id is not added.
	 */
	static public boolean addBeast(PlayerNode playerNode, Beast beast)
	{
		BeastData beastData = playerNode.getPlayerInfo().getBeastData();
		if (beastData.getBeasts().containsKey(beast.getResourceId()))
		{
			return false;
		}
		beastData.getBeasts().put(beast.getResourceId(), beast);
		updateBeast(playerNode.getPlayerId(), beast);
		return true;
	}

	/**
	 * Raises the beast one breakthrough level and saves it. The caller has already checked and
	 * consumed the costs of the given breakthrough row.
	 */
	static public void beastBreakthought(PlayerNode playerNode, Beast beast, BeastConfig.BeastBreakthought beastBreakthought)
	{
		beast.setBreakthoughtLevel(beast.getBreakthoughtLevel() + 1);
		updateBeast(playerNode.getPlayerId(), beast);
	}

	/**
	 * The attribute ids of the parts a beast wears. A beast's record (and its DB form) holds no
	 * parts, so the list is empty.
	 */
	static public List<Integer> getBeastPartAttributeIds(Beast beast, ConfigDatabase cd)
	{
		return new ArrayList<Integer>();
	}

	static public List<Integer> getBeastPartAttributeIds(DBProtocolsForServer.BeastDB beast, ConfigDatabase cd)
	{
		return new ArrayList<Integer>();
	}

	static private void updateBeast(int playerId, Beast beast)
	{
		String sql = "replace into beast_info (player_id,guid,resource_id,level,breakthought_level) VALUES (?,?,?,?,?)";
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql, playerId,
				beast.getGuid().toString(), beast.getResourceId(), beast.getLevel(), beast.getBreakthoughtLevel());
	}
}
