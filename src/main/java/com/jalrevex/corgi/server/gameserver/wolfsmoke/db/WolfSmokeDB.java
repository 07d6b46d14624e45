/*
 * Saves a player's whole wolf smoke state as one wolf_smoke row. updateWolfSmoke formats every
 * field of WolfSmokeData into a single REPLACE statement and hands it to the game database client
 * for asynchronous execution. RowWolfSmoke reads the same columns back.
 */
package com.jalrevex.corgi.server.gameserver.wolfsmoke.db;

import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.WolfSmokeData;
import com.jalrevex.gamedata.player.PlayerNode;

public class WolfSmokeDB
{
	public static void updateWolfSmoke(PlayerNode playerNode)
	{
		WolfSmokeData wolfSmokeData = playerNode.getPlayerInfo().getWolfSmokeData();
		// REPLACE writes the whole row, so every column must be listed on each save; a column left
		// out would fall back to its default. Text columns are single-quoted, while the protobuf
		// blobs go in unquoted as the output of ServerUtil.toHexString. The arguments must match
		// the column list and format codes one by one. The additions and battle location strings
		// must use the & and | separators, and the stage lists the commas, that RowWolfSmoke
		// splits on.
		String sqlCommand = String.format(
				"replace into wolf_smoke " +
						"(player_id, stage_id, failed_times,reset_times,last_system_reset_time," +
						"last_position_id,isJoin,additions,battle_locations," +
						"this_time_pass_stageIds,pass_stageIds,wolf_smoke_player,robot_id," +
						"enemy_player,goods_info,wolf_avatar,wolf_illusion,enemy_illusion,left_hp_version) " +
						"VALUES (%d,%d,%d,%d,%d,%d,%d,'%s','%s','%s','%s',%s,%d,%s,%s,%s,%s,%s,%d)",
				playerNode.getPlayerId(),
				wolfSmokeData.getStageId(),
				wolfSmokeData.getFailedTimes(),
				wolfSmokeData.getResetTimes(),
				wolfSmokeData.getLastSystemResetTime(),
				wolfSmokeData.getLastPositionId(),
				wolfSmokeData.getIsJoin(),
				wolfSmokeData.getAdditionsString(),
				wolfSmokeData.getBattleLocationsString(),
				ServerUtil.listToString(wolfSmokeData.getThisTimePassStageIds()),
				ServerUtil.listToString(wolfSmokeData.getPassStageIds()),
				ServerUtil.toHexString(wolfSmokeData.getWolfPlayer().getWolfPlayer().toByteArray()),
				wolfSmokeData.getEnemyPlayer().getRobotId(),
				ServerUtil.toHexString(wolfSmokeData.getEnemyPlayer().getWolfPlayer().toByteArray()),
				ServerUtil.toHexString(wolfSmokeData.getGoodsDBProtoBuff().toByteArray()),
				ServerUtil.toHexString(wolfSmokeData.getWolfAvatarsDBProtoBuff().toByteArray()),
				ServerUtil.toHexString(wolfSmokeData.getWolfIllusionDB().toByteArray()),
				ServerUtil.toHexString(wolfSmokeData.getEnemyIllusionDB().toByteArray()),
				wolfSmokeData.getHpVersion());

		// The values are already fixed into the SQL text at this point. Changes made to
		// WolfSmokeData after this call are only saved by the next call.
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
				TableChangeEvent.getKey(playerNode.getPlayerId(), 2301), playerNode.getPlayerId(), sqlCommand);
	}
}
