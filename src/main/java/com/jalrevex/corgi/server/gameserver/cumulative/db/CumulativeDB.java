/*
 * Saves one player's cumulative data by serializing it to bytes, hex-encoding them into a REPLACE
 * statement and queueing that as an asynchronous update on the game database client.
 */
package com.jalrevex.corgi.server.gameserver.cumulative.db;

import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.cumulative.data.CumulativeData;

public class CumulativeDB
{
	public static void updateCumulativeData(int playerId, CumulativeData cumulativeData)
	{
		StringBuilder builder = new StringBuilder(300);
		builder.append(String.format("REPLACE INTO cumulative VALUES(%d, %s)", playerId, ServerUtil.toHexString(cumulativeData.toBytes())));
		
		// The update is only queued, so this method returns before the row is written.
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 4000), playerId, builder.toString());
	}
}
