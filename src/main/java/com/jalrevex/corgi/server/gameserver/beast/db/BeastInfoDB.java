/*
 * Saves all of a player's beasts to beast_info, with one replace per beast that holds its guid,
 * resource id, level and breakthrough level.
 */
package com.jalrevex.corgi.server.gameserver.beast.db;

import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.beast.data.Beast;
import com.jalrevex.gamedata.player.PlayerNode;

public class BeastInfoDB
{
	/**
	 * Writes every beast the player holds, one beast_info row per beast.
	 */
	public static void updateBeastInfo(PlayerNode playerNode)
	{
		int playerId = playerNode.getPlayerId();
		String sql = "replace into beast_info (player_id,guid,resource_id,level,breakthought_level) VALUES (?,?,?,?,?)";
		for (Beast beast : playerNode.getPlayerInfo().getBeastData().getBeasts().values())
		{
			// Writes are queued asynchronously under the player id and not awaited. An empty beast
			// map writes nothing.
			ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql, playerId, beast.getGuid().toString(),
					beast.getResourceId(), beast.getLevel(), beast.getBreakthoughtLevel());
		}
	}
}
