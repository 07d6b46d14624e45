/*
 * Writes a player's master position id to the player table through an asynchronous update keyed by
 * the player id and the constant 121.
 */
package com.jalrevex.corgi.server.gameserver.position.db;

import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;

public class PositionMasterDB
{
	/**
	 * 根据玩家主岗位数据
	 * @param playerId 玩家id
	 * @param masterPositionId 主力岗位id
	 */
	public static void replaceMasterPosition(int playerId, int masterPositionId)
	{
		// Updates only the existing player row. No row is created when the player id is absent.
		String sqlCommand = String.format("update player set master_position_id = %d where player_id = %d", 
			masterPositionId, playerId); 
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 121), playerId, sqlCommand); 
	}
	
}
