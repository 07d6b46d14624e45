/*
 * Saves a player's tavern state. Each method serializes the given data objects to protobuf bytes,
 * hex-encodes them into an SQL update on that player's tavern row, and hands the statement to the
 * game database client to run asynchronously.
 */
package com.jalrevex.corgi.server.gameserver.tavern.db;

import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.tavern.data.SpecialExtraPartData;
import com.jalrevex.corgi.server.gameserver.tavern.data.SpecialMultiPartData;
import com.jalrevex.corgi.server.gameserver.tavern.data.TavernData;

public class TavernDB
{
	public static void updateTavernData(int playerId, TavernData tavernData)
	{
		String sql = String.format(" update tavern set tavern_data = %s where player_id = %d"
						, ServerUtil.toHexString(tavernData.toPorotBuf().toByteArray())
						, playerId);
		
		// The statement is queued under a key built from the player id and a numeric code. The two
		// methods pass different codes, matching the different columns each one writes.
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 302), playerId, sql);
	}
	
	public static void updateMultiAndExtraPart(int playerId, SpecialMultiPartData specialMultiPartData, SpecialExtraPartData specialExtraPartData)
	{
		String sql = String.format(" update tavern set special_multi_part_data = %s, special_extra_part_data = %s where player_id = %d"
						, ServerUtil.toHexString(specialMultiPartData.toPorotBuf().toByteArray())
						, ServerUtil.toHexString(specialExtraPartData.toPorotBuf().toByteArray())
						, playerId);
		
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 301), playerId, sql);
	}
	
}
