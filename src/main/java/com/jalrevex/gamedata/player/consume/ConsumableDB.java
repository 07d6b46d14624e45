/*
 * Builds SQL for a player's rows in the consumable table and hands each statement to the game DB
 * client with the player id.
 */
package com.jalrevex.gamedata.player.consume;

import com.jalrevex.corgi.server.gameserver.ServerDataGS;

/**
 *@Description 操作DB中的consumable表
 */
public class ConsumableDB
{
	
	/**
	 * 更新DB消耗品
	 * @param consumableId
	 * @param amount
	 */
	static void updateConsumableId(int playerId,int consumableId,int amount)
	{
		// "replace into" inserts or overwrites the row for this player and consumable pair, so one
		// call covers both new and existing items.
		String sqlCommand = String.format("replace into consumable(player_id, consumable_id, amount) values(%d, %d, %d)",
				playerId,
				consumableId,
				amount
				);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sqlCommand);	
	}
	
	/**
	 * 删除消耗品
	 * @param consumableId
	 */
	static void removeConsumableId(int playerId,int consumableId)
	{
		String sqlCommand = String.format("delete from consumable where player_id=%d AND consumable_id=%d",
								playerId,
								consumableId);
				
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sqlCommand);	
	}
}
