/*
 * Persists a player's gacha special multi-part draw data by serializing it to protobuf bytes,
 * hex-encoding them and queuing an asynchronous replace into the gacha table keyed by player ID.
 */
package com.jalrevex.corgi.server.gameserver.goods.db;

import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.goods.data.GachaSpecialMultiPartData;

public class GachaDB
{
	public static void updateSpecialMultiPart(int playerID, GachaSpecialMultiPartData specialMultiPartData)
	{
		// 抽卡特殊多次抽取
		String sqlCommand = String.format("replace into gacha (player_id, special_multi_part_data) VALUES (%d,%s)", playerID, ServerUtil.toHexString(specialMultiPartData.toPorotBuf().toByteArray()));
		// The write is queued rather than run inline, under a change key that pairs the player ID
		// with this table's code.
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerID, 1101), playerID, sqlCommand);
	}
}
