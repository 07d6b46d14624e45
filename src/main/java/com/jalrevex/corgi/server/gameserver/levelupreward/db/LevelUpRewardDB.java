/*
 * Writes a player's claimed reward level to that player's row by building an update statement from
 * the two integers and queueing it on the game database client, without waiting for it to run.
 */
package com.jalrevex.corgi.server.gameserver.levelupreward.db;

import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;

public class LevelUpRewardDB
{
	public static void updatePickedLevel(int playerId, int pickedLevel)
	{
		String sql = "update player set current_picked_level= " + pickedLevel + "  " + "where player_id = " + playerId;

		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 126),
																		   playerId, 
																		   sql);
													
	}
}
