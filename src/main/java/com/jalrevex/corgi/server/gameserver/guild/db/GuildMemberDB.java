/*
 * Writes guild membership rows: a member's role, adding a member and removing one. Each statement
 * is formatted SQL sent through the game database client's asynchronous update with 0 as the first
 * argument, and rows are addressed by guild id and player id together.
 */
package com.jalrevex.corgi.server.gameserver.guild.db;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMemberMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuildMemberDB
{
	private static final Logger logger = LoggerFactory.getLogger(GuildMemberDB.class);

	public static void updateGuildMemberRoleId(int guildId, GuildMemberMgr.GuildMember guildMember)
	{
		// Role and player id are read from the member object when this is called.
		String sql = String.format("UPDATE guild_member SET role_id = %d WHERE guild_id = %d AND player_id=%d ", guildMember.getRoleId(), guildId,
				guildMember.getPlayerId());
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(0, sql);
	}

	public static void updateGuildMemberRoleId(int guildId, int playerId, int roleId)
	{
		// Same statement as the overload above, for callers that hold only the raw ids.
		String sql = String.format("UPDATE guild_member SET role_id = %d WHERE guild_id = %d AND player_id=%d ", roleId, guildId, playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(0, sql);
	}

	public static void insertGuildMember(int guildId, GuildMemberMgr.GuildMember guildMember, long lastOfflineTime)
	{
		// The columns are named explicitly and the join time is stored as a time string in the
		// configured zone; REPLACE overwrites any existing row with the same unique key, resetting
		// role and join time.
		String sql = String.format("REPLACE INTO `guild_member` (guild_id,player_id,role_id,enter_guild_time) VALUES (%d, %d, %d, '%s')", guildId,
				guildMember.getPlayerId(), guildMember.getRoleId(),
				ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), guildMember.getEnterGuildTime(), 1));
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(0, sql);
	}

	public static void deleteGuildMember(int guildId, int playerId)
	{
		// Removes one member row, matched on both guild id and player id.
		String sql = String.format("DELETE FROM `guild_member` where guild_id=%d AND player_id=%d", guildId, playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(0, sql);
	}
}
