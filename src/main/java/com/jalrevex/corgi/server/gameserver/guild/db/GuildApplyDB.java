/*
 * Writes guild join applications to the guild_apply table by building SQL text and handing it to
 * the game database client for asynchronous execution. Three operations exist: add or replace one
 * application, remove one guild's application from one player, and remove all of a player's
 * applications.
 */
package com.jalrevex.corgi.server.gameserver.guild.db;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuildApplyDB
{
	/**
	 * logger
	 */
	private static final Logger			logger	= LoggerFactory.getLogger(GuildApplyDB.class);

	/**
	 * 添加入会申请
	 * @param guildId
	 * @param playerId
	 * @param applyTime
	 */
	public static void insertGuildApply(int guildId,int playerId,long applyTime)
	{
		// The apply time is stored as a time string formatted for the configured time zone, not as
		// epoch milliseconds.
		String applyTimeStr = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(),applyTime, 1);
		// REPLACE INTO replaces any existing row that shares a unique key with the new one instead
		// of failing on it.
		String sql = String.format("REPLACE INTO guild_apply (guild_id,player_id,apply_time) VALUES (%d,%d,'%s')", guildId, playerId, applyTimeStr);
		// Runs asynchronously, so the caller continues before the write lands; here the first
		// argument is the player id, while deleteGuildApply passes 0.
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql);
	}

	/**
	 * 删除入会申请
	 * @param guildId
	 * @param playerId
	 */
	public static void deleteGuildApply(int guildId,int playerId)
	{
		String sql = String.format("delete from guild_apply where guild_id=%d AND player_id=%d", guildId, playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(0, sql);
	}

	/**
	 * 删除此玩家申请列表中的所有申请
	 * @param playerId
	 */
	public static void deleteGuildApplyAllThisPlayer(int playerId)
	{
		// Removes the player's applications to every guild, not just one.
		String sql = String.format("delete from guild_apply where player_id=%d", playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql);
	}
}
