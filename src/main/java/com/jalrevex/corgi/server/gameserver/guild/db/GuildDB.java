/*
 * Persists changes to a guild's own row and to its message, news and chat tables. Each method
 * builds SQL text with String.format and hands it to the game database client's asynchronous
 * update, always with 0 as the first argument. Values are read from the Guild (or the passed
 * message) at call time, so the in-memory object must already hold the new value when the method
 * is called. The methods return nothing, so callers get no result back. Times are stored as
 * strings in the configured time zone, and byte blobs and message texts as hex text.
 */
package com.jalrevex.corgi.server.gameserver.guild.db;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMsgMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildNewsMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuildDB
{
	private static final Logger logger = LoggerFactory.getLogger(GuildDB.class);

	// Escapes a value for use inside a single-quoted SQL string literal
	private static String escapeSqlString(String value)
	{
		// Doubling backslashes and single quotes keeps the value inside its literal: it's\x
		// becomes it''s\\x.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	public static void updateGuildLevel(Guild guild)
	{
		// Only the level changes here; updateGuildConstruct also rewrites guild_level alongside
		// the construct fields.
		String sql = String.format("UPDATE guild SET guild_level = %d WHERE guild_id = %d", guild.getGuildLevel(), guild.getGuildId());
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(0, sql);
	}

	public static void updateGuildAnnouncement(Guild guild)
	{
		// The format string has a bare %s, so the quotes around the escaped announcement are added
		// here rather than in the SQL template.
		String sql = String.format("UPDATE guild SET guild_announcement = %s WHERE guild_id = %d",
				guild.getGuildAnnouncement() != null ? "'" + escapeSqlString(guild.getGuildAnnouncement()) + "'" : "", guild.getGuildId());
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(0, sql);
	}

	public static void updateGuildDeclaration(Guild guild)
	{
		// Built the same way as the announcement: escaped text wrapped in single quotes before
		// formatting.
		String sql = String.format("UPDATE guild SET guild_declaration = %s WHERE guild_id = %d",
				guild.getGuildDeclaration() != null ? "'" + escapeSqlString(guild.getGuildDeclaration()) + "'" : "", guild.getGuildId());
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(0, sql);
	}

	public static void updateGuildAllowAutoEnter(Guild guild)
	{
		// The flag is stored as 1 or 0; RowGuild.selectPrivateList treats any non-zero value as
		// true when loading.
		String sql = String.format("UPDATE guild SET guild_allow_auto_enter = %d WHERE guild_id = %d",
				guild.isGuildAllowAutoEnter() ? 1 : 0, guild.getGuildId());
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(0, sql);
	}

	public static void updateGuildPublicShop(Guild guild)
	{
		// The shop is serialized with toBytes and placed unquoted as hex text;
		// RowGuild.selectPrivateList reads the column back with fromBytes.
		String sql = String.format("UPDATE guild SET guild_public_shop = %s WHERE guild_id = %d", ServerUtil.toHexString(guild.getGuildPublicShop().toBytes()),
				guild.getGuildId());
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(0, sql);
	}

	public static void updateGuildConstruct(Guild guild)
	{
		// The construct time becomes a time string in the configured zone, the same form RowGuild
		// parses back with convertTimeStringWithTimezoneToLong.
		String strTime = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), guild.getGuildConstructTime(), 1);
		// Level, construct value and construct time go out in one statement, so all three change
		// together.
		String sql = String.format("UPDATE guild SET guild_level = %d, guild_construct = %d, guild_construct_time='%s' WHERE guild_id = %d",
				guild.getGuildLevel(), guild.getGuildConstruct(), strTime, guild.getGuildId());
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(0, sql);
	}

	public static void insertGuildMsg(int guildId, GuildMsgMgr.GuildMsg msg)
	{
		// The message text is encoded with the platform default charset by getBytes() and then
		// turned into hex text.
		String content = ServerUtil.toHexString(msg.getMsg().getBytes());
		// When toHexString gives null, the method returns and no row is written.
		if (content == null)
			return;
		String strTime = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), msg.getTime(), 1);
		// VALUES has no column list, so the five values must follow the table's column order;
		// REPLACE removes any row with the same unique key before inserting, so writing a message
		// again overwrites it.
		String sql = String.format("REPLACE INTO guild_msg VALUES(%d, %d, %d, '%s', %s)", guildId, msg.getId(), msg.getPlayerId(), strTime, content);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(0, sql);
	}

	public static void insertGuildNews(int guildId, GuildNewsMgr.GuildNews news)
	{
		String content = ServerUtil.toHexString(news.getNews().getBytes());
		if (content == null)
			return;
		String strTime = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), news.getTime(), 1);
		// Same pattern as insertGuildMsg, but with four columns and no player id.
		String sql = String.format("REPLACE INTO guild_news VALUES(%d, %d, '%s', %s)", guildId, news.getId(), strTime, content);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(0, sql);
	}

	public static void insertGuildChat(int guildId, CommonProtocols.ChatMessage.Builder chat)
	{
		String content = ServerUtil.toHexString(chat.getContent().getBytes());
		if (content == null)
			return;
		String strTime = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), chat.getTime(), 1);
		// The message id and sender id come from the chat builder; the content is stored as hex
		// text like messages and news.
		String sql = String.format("REPLACE INTO guild_chat VALUES(%d, %d, %d, '%s', %s)", guildId, chat.getMessageId(), chat.getSenderId(), strTime,
				content);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(0, sql);
	}

	public static void updateGuildActiveList(Guild guild)
	{
		// The active list is stored as quoted text from toDBString; RowGuild parses it with
		// fromDBString.
		String sql = String.format("UPDATE guild SET guild_active_list = '%s' WHERE guild_id = %d", guild.getGuildActiveList().toDBString(), guild.getGuildId());
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(0, sql);
	}

	public static void updateGuildConstructCount(Guild guild)
	{
		String timeStr = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), guild.getGuildConstructLastRefreshTime(), 1);

		// The accomplished count and its last refresh time are written together in one statement.
		String sql = String.format("UPDATE guild SET " + "guild_accomplish_construct_count = %d, " + "guild_construct_last_refresh_time = '%s' "
				+ "WHERE guild_id = %d",
				guild.getGuildAccomplishConstructCount(), timeStr, guild.getGuildId());

		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(0, sql);
	}

	public static void deleteGuild(int guildId)
	{
		// This statement touches only the guild table; member rows are removed through
		// GuildMemberDB.deleteGuildMember.
		String sql = String.format("DELETE FROM `guild` where guild_id=%d", guildId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(0, sql);
	}
}
