/*
 * Persists a player's first-three-day mail times: replaceToFirstThree writes both times held in
 * the player's in-memory FirstThreeData as one row of first_three_day, and RowFirstThreeDayPlayer
 * reads that row back when the player is loaded.
 */
package com.jalrevex.corgi.server.gameserver.firstthree.db;

import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.firstthree.data.FirstThreeData;
import com.jalrevex.gamedata.player.PlayerNode;

public class FirstThreeDayDB
{
	/**
	 * Replace overwrites the player's earlier row with both times held in memory.
	 */
	public static void replaceToFirstThree(PlayerNode playerNode)
	{
		FirstThreeData data = playerNode.getPlayerInfo().getFirstThreeData();
		String sql = "replace into first_three_day (player_id, ten_traven_activity, normal_traven_activity) VALUES (?,?,?)";
		// The parameters follow the column list in order: player id, then the ten-draw time, then
		// the normal time.
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerNode.getPlayerId(), sql,
				playerNode.getPlayerId(), data.getTenTravenActivity(), data.getNormalTravenActivity());
	}
}
