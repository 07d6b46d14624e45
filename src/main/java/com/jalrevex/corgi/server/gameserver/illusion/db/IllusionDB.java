/*
 * Saves a player's illusion data by serializing it to protobuf bytes, hex-encoding them into a
 * replace statement keyed by player id, and queuing that statement as an asynchronous update on
 * the game database client.
 */
package com.jalrevex.corgi.server.gameserver.illusion.db;

import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.illusion.data.IllusionData;
import com.jalrevex.gamedata.player.PlayerNode;

public class IllusionDB
{
	public static void updateIllusion(PlayerNode playerNode)
	{
		IllusionData illusionData = playerNode.getPlayerInfo().getIllusionData();
		// Replace-into overwrites the player's existing row, so each save stores the full current
		// state.
		String sqlCommand = String.format("replace into illusion (player_id, illusion_info) VALUES (%d,%s)", playerNode.getPlayerId(),
				ServerUtil.toHexString(illusionData.getIllusionDBProtoBuff().toByteArray()));
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
				TableChangeEvent.getKey(playerNode.getPlayerId(), 3000), playerNode.getPlayerId(), sqlCommand);
	}
}
