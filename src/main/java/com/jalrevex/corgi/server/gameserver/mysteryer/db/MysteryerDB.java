/*
 * Writes the player's whole mystery shop state as one row: the scalar fields as numbers, and the
 * goods and counter groups as protobuf bytes passed through ServerUtil.toHexString.
 */
package com.jalrevex.corgi.server.gameserver.mysteryer.db;

import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.mysteryer.data.MysteryerData;
import com.jalrevex.corgi.server.gameserver.mysteryer.util.MysteryerProtoUtil;
import com.jalrevex.gamedata.player.PlayerNode;

public class MysteryerDB
{
	public static void updateMysteryer(PlayerNode playerNode)
	{
		MysteryerData myData = playerNode.getPlayerInfo().getMysteryerData();
		// replace into overwrites any existing row that conflicts on a key, so each call stores a
		// full snapshot, not a partial update.
		String sql = String.format("replace into mysteryer (player_id, activity_num,last_delete_activity_num, last_refresh_time, goods_info, counter_info) VALUES (%d,%d,%d,%d,%s,%s)",
				playerNode.getPlayerId(),
				myData.getActivityNum(),
				myData.getLastDeleteActivityNum(),
				myData.getLastRefreshTime(),
				ServerUtil.toHexString(MysteryerProtoUtil.genGoodsForDB(myData).toByteArray()),
				ServerUtil.toHexString(MysteryerProtoUtil.genCounterGroupsForDB(myData).toByteArray()));

		// The update is queued asynchronously under a key built from the player id, so this method
		// returns before the row is written.
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerNode.getPlayerId(), 3100),
				playerNode.getPlayerId(), sql);
	}
}
