/*
 * Saves a player's guild-related state into that player's guild_player row. This covers guild
 * money, boss and move counts, message limits, viewed positions in news and chat, shops, tasks,
 * construction and contributions. Each method formats one UPDATE keyed by player id and passes it
 * to the game database client's asynchronous update. Most methods pass a key from
 * TableChangeEvent.getKey, built from the player id and a code that differs per method, followed
 * by the player id. The free-challenge, item-challenge and receive-box counts and the stage
 * refresh time pass only the player id.
 */
package com.jalrevex.corgi.server.gameserver.guild.db;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayer;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayerConstruct;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayerExchangeShop;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayerPrivateShop;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayerTaskInfo;

public class GuildPlayerDB
{
	public static void updatePlayerGuildMoney(int playerId, int guildMoney)
	{
		// The new value is passed in directly rather than read from a GuildPlayer.
		String sqlCommand = String.format("update guild_player set guild_money = %d where player_id = %d",
				guildMoney, playerId);
		// The key combines the player id with this method's code; no two methods here share a
		// code, so each column group gets its own key.
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 3500), playerId,
				sqlCommand);
	}

	public static void updatePlayerGuildBossCount(int playerId, int guildBossCount)
	{
		String sqlCommand = String.format("update guild_player set guild_boss_count = %d where player_id = %d",
				guildBossCount, playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 3501), playerId,
				sqlCommand);
	}

	public static void updatePlayerGuildMoveCount(int playerId, int guildMoveCount)
	{
		String sqlCommand = String.format("update guild_player set guild_move_count = %d where player_id = %d",
				guildMoveCount, playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 3502), playerId,
				sqlCommand);
	}

	public static void updateGuildPlayerMsg(int playerId, GuildPlayer guildPlayer)
	{
		// The refresh time is converted to a time string in the configured zone before formatting.
		String strTime = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), guildPlayer.getGuildMsgCountLastRefreshTime(), 1);
		// Message day, count, refresh time and viewed index are written in one statement, so they
		// change together.
		String sql = String.format("UPDATE guild_player SET "
				+ "guild_msg_day = %d, "
				+ "guild_msg_count = %d, "
				+ "guild_msg_count_last_refresh_time='%s', "
				+ "guild_msg_idx_viewed = %d "
				+ "WHERE player_id = %d",
				guildPlayer.getGuildMsgDay(), guildPlayer.getGuildMsgCount(), strTime, guildPlayer.getGuildMsgIdxViewed(), playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 3606), playerId, sql);
	}

	public static void updateGuildPlayerFreeChallengeCount(int playerId, GuildPlayer guildPlayer)
	{
		String sql = String.format("UPDATE guild_player SET free_challenge_count = %d WHERE player_id = %d", guildPlayer.getFreeChallengeCount(), playerId);
		// Uses the two-argument form keyed by player id alone, like the item-challenge,
		// receive-box and stage-refresh updates.
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql);
	}

	public static void updateGuildPlayerItemChallengeCount(int playerId, GuildPlayer guildPlayer)
	{
		String sql = String.format("UPDATE guild_player SET item_challenge_count = %d WHERE player_id = %d", guildPlayer.getItemChallengeCount(), playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql);
	}

	public static void updateGuildPlayerReceiveBoxCount(int playerId, GuildPlayer guildPlayer)
	{
		String sql = String.format("UPDATE guild_player SET receive_box_count = %d WHERE player_id = %d", guildPlayer.getReceiveBoxCount(), playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql);
	}

	public static void updateGuildPlayerStageLastRefreshTime(int playerId, GuildPlayer guildPlayer)
	{
		// Unlike the other times in this package, the stage refresh time is written as a number
		// with %d, not as a time string.
		String sql = String.format("UPDATE guild_player SET stage_last_refresh_time = %d WHERE player_id = %d", guildPlayer.getGuildStageLastRefreshTime(), playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql);
	}

	public static void updateGuildPlayerNews(int playerId, GuildPlayer guildPlayer)
	{
		String sql = String.format("UPDATE guild_player SET guild_news_idx_viewed = %d WHERE player_id = %d", guildPlayer.getGuildNewsIdxViewed(), playerId);
		// Stores only the index of the last viewed news entry; chat has its own column and key
		// below.
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 3607), playerId, sql);
	}

	public static void updateGuildPlayerChat(int playerId, GuildPlayer guildPlayer)
	{
		String sql = String.format("UPDATE guild_player SET guild_chat_idx_viewed = %d WHERE player_id = %d", guildPlayer.getGuildChatIdxViewed(), playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 3608), playerId, sql);
	}

	public static void updateGuildPlayerPrivateShop(int playerId, GuildPlayerPrivateShop shop)
	{
		// The private shop is serialized with toBytes and written unquoted as hex text into the
		// goods column.
		String sql = String.format("UPDATE guild_player SET goods = %s WHERE player_id = %d", ServerUtil.toHexString(shop.toBytes()), playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 3603), playerId, sql);
	}

	public static void updateGuildPlayerExchangeShop(int playerId, GuildPlayerExchangeShop shop)
	{
		// The exchange shop is serialized with toBytesDb rather than toBytes before the hex
		// conversion.
		String sql = String.format("UPDATE guild_player SET exchange_goods = %s WHERE player_id = %d", ServerUtil.toHexString(shop.toBytesDb()), playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 3601), playerId, sql);
	}

	public static void updateGuildPlayerTaskInfo(int playerId, GuildPlayerTaskInfo info)
	{
		// Task info is also serialized with toBytesDb and written as hex text.
		String sql = String.format("UPDATE guild_player SET task_info = %s WHERE player_id = %d", ServerUtil.toHexString(info.toBytesDb()), playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 3602), playerId, sql);
	}

	public static void updateGuildPlayerConstruct(int playerId, GuildPlayerConstruct construct)
	{
		// The player's construct data uses toBytes, like the private shop.
		String sql = String.format("UPDATE guild_player SET guild_construct = %s WHERE player_id = %d", ServerUtil.toHexString(construct.toBytes()), playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 3604), playerId, sql);
	}

	public static void updateGuildPlayerContribution(int playerId, GuildPlayer guildPlayer)
	{
		// The total and the latest contributions are written together, the latter as quoted text
		// from contributionsToString.
		String sql = String.format("UPDATE guild_player SET total_contribution = %d, latest_contributions = '%s' WHERE player_id = %d", guildPlayer.getTotalContribution(), guildPlayer.contributionsToString(), playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 3605), playerId, sql);
	}
}
