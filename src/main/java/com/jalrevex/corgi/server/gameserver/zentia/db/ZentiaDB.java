/*
 * Writes a player's whole ZentiaData back to the zentia table as one replace statement handed to
 * the game DB client, using the same columns that RowZentia.selectPrivate reads.
 */
package com.jalrevex.corgi.server.gameserver.zentia.db;

import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.zentia.data.ZentiaData;
import com.jalrevex.gamedata.player.PlayerNode;

public class ZentiaDB
{
	public static void updateZentia(PlayerNode playerNode)
	{
		ZentiaData zentiaData = playerNode.getPlayerInfo().getZentiaData();

		// Values are formatted straight into the SQL text: the two protobuf blobs become
		// ServerUtil.toHexString output inserted without quotes, and the reward id string goes
		// inside quotes. Replace into overwrites a row with the same key, so every column is
		// written each time.
		String sql = String.format(
				"replace into zentia (player_id, activity_num, last_refresh_time, counter_last_reset_time, total_zentia_point, zentia_exchanges, counter_group, server_reward_level_ids) VALUES (%d,%d,%d,%d,%d,%s,%s,'%s')",
				playerNode.getPlayerId(), zentiaData.getActivityNum(), zentiaData.getLastRefreshTime(), zentiaData.getCounterLastResetTime(),
				zentiaData.getTotalZentiaPoint(), ServerUtil.toHexString(zentiaData.toZentiaExchangeDBBuffer().toByteArray()),
				ServerUtil.toHexString(zentiaData.getCounterGroup().toDBBuffer().toByteArray()), zentiaData.toServerRewardIdString());
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerNode.getPlayerId(), 3300),
				playerNode.getPlayerId(), sql);
	}
}
