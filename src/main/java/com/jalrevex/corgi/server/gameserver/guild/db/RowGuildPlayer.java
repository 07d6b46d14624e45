/*
 * Reads and writes the guild_player table, with one row per player keyed by player_id. Each method
 * takes the caller's connection plus parallel statement and row-set arrays, and works only in the
 * slot given by queryIndex, storing its new statement there. One read fills a single player's
 * serialized construction, private shop, exchange shop and task data. Another read pages through
 * the whole table and copies scalar columns into the GuildPlayer of players already in the given
 * map. The update writes scalar columns back for one player, and the insert creates a row of
 * default values while leaving an existing row as it is.
 */
package com.jalrevex.corgi.server.gameserver.guild.db;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.gameserver.guild.data.GuildData;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayer;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.GamePlayer;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowGuildPlayer
{
	private static final Logger logger = LoggerFactory.getLogger(RowGuildPlayer.class);
	
	/**
	 * 读取 军团个人数据_建设数据_商店数据_任务数据
	 * 
	 * @return 是否读到数据
	 * @throws SQLException
	 */
	public static boolean selectPrivateForGuildData(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs,
			PlayerNode playerNode, ConfigDatabase cd) throws SQLException
	{
		String sql = "select * from guild_player where player_id=?";
		vps[queryIndex] = con.prepareStatement(sql);
		// The slot's previous row set goes to DBEasy.closeRowSet before the new query result
		// replaces it in vrs[queryIndex].
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[]
		{ playerNode.getPlayerId() });
		// A null row set and a result with no rows both return false and leave the player's
		// GuildData untouched.
		if (vrs[queryIndex] != null)
		{
			CachedRowSet rs = vrs[queryIndex];
			if (rs.next())
			{
				GuildData data = playerNode.getPlayerInfo().getGuildData();

				// The construction and private shop blobs are decoded and then passed through
				// fixedByConfig with the player's current config. The exchange shop and task blobs
				// use fromBytesDb and get no config step.
				data.getGuildPlayerConstruct().fromBytes(rs.getBytes("guild_construct"));
				data.getGuildPlayerConstruct().getCounterGroup().fixedByConfig(cd.get_GuildConfig().get_Construction());

				data.getGuildPlayerPrivateShop().fromBytes(rs.getBytes("goods"));
				data.getGuildPlayerPrivateShop().fixedByConfig(cd.get_GuildPrivateShopConfig());

				data.getGuildPlayerExchangeShop().fromBytesDb(rs.getBytes("exchange_goods"));

				data.getGuildPlayerTaskInfo().fromBytesDb(rs.getBytes("task_info"));

				return true;
			}
		}

		return false;
	}

	/**
	 * 读取 军团玩家数据列表
	 * 
	 * @throws SQLException
	 */
	public static void selectPrivateListForGuildPlayer(int queryIndex, Connection con, PreparedStatement[] vps,
			CachedRowSet[] vrs, ConcurrentHashMap<Integer, PlayerNode> hashPlayerNodes) throws SQLException
	{
		int startIndex = 0;
		// Reads pages of 20000 rows with LIMIT offset,count. For example, 45000 rows give pages at
		// offsets 0, 20000 and 40000 (the last has 5000 rows), and the query at 60000 returns none
		// and ends the loop.
		int wantNum = 20000;
		while (true)
		{
			String sql = "select * from guild_player LIMIT " + startIndex + "," + wantNum;

			// The statement from the previous page is closed before the slot is reused for the
			// next page.
			if (vps[queryIndex] != null)
			{
				vps[queryIndex].close();
			}

			vps[queryIndex] = con.prepareStatement(sql);
			DBEasy.closeRowSet(vrs, queryIndex);
			vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, null);
			// A null row set stops paging at once, so no later pages are read.
			if (vrs[queryIndex] == null)
			{
				break;
			}

			CachedRowSet rs = vrs[queryIndex];
			int curLoadNum = 0;
			while (rs.next())
			{
				// The row is counted before the map lookup, so rows for players not loaded in
				// hashPlayerNodes still keep the paging going.
				curLoadNum++;

				int playerId = rs.getInt("player_id");
				PlayerNode playerNode = hashPlayerNodes.get(playerId);
				if (playerNode != null)
				{
					GamePlayer gamePlayer = playerNode.getGamePlayer();
					if (gamePlayer != null)
					{
						GuildPlayer guildPlayer = gamePlayer.getGuildPlayer();

						guildPlayer.setGuildMoney(rs.getInt("guild_money"));
						guildPlayer.setGuildBossCount(rs.getInt("guild_boss_count"));
						guildPlayer.setFreeChallengeCount(rs.getInt("free_challenge_count"));
						guildPlayer.setItemChallengeCount(rs.getInt("item_challenge_count"));
						guildPlayer.setReceiveBoxCount(rs.getInt("receive_box_count"));
						guildPlayer.setGuildStageLastRefreshTime(rs.getLong("stage_last_refresh_time"));
						guildPlayer.setGuildMsgDay(rs.getInt("guild_msg_day"));
						guildPlayer.setGuildMsgCount(rs.getInt("guild_msg_count"));
						// A null date leaves the player's existing refresh time unchanged;
						// otherwise the date is stored as epoch milliseconds.
						if (rs.getDate("guild_msg_count_last_refresh_time") != null)
						{
							guildPlayer.setGuildMsgCountLastRefreshTime(rs.getDate("guild_msg_count_last_refresh_time").getTime());
						}
						guildPlayer.setGuildMsgIdxViewed(rs.getInt("guild_msg_idx_viewed"));
						guildPlayer.setGuildNewsIdxViewed(rs.getInt("guild_news_idx_viewed"));
						guildPlayer.setGuildChatIdxViewed(rs.getInt("guild_chat_idx_viewed"));
						guildPlayer.setTotalContribution(rs.getInt("total_contribution"));
						guildPlayer.contributionsFromString(rs.getString("latest_contributions"));
					}
				}
			}

			// 如果数据全部读取完，跳出
			if (curLoadNum == 0)
			{
				break;
			}

			startIndex += wantNum;
		}
	}

	/**
	 * 更新 军团玩家表里面的 军团个人信息
	 * 
	 * @return 是否更新成功
	 * @throws SQLException
	 */
	public static boolean updateGuildLeaderPlayer(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int playerId, GuildPlayer guildPlayer) throws SQLException
	{
		// The SET and WHERE placeholders are bound in objList order: twelve SET values in this
		// column order, then playerId last for the WHERE clause.
		String sql = "UPDATE guild_player SET guild_money=?,guild_boss_count=?,guild_msg_day=?,guild_msg_count=?,"
				+ "guild_msg_idx_viewed=?,guild_news_idx_viewed=?,total_contribution=?,latest_contributions =?,"
				+ "free_challenge_count =?,item_challenge_count =?,receive_box_count =?,stage_last_refresh_time =? "
				+ "WHERE player_id = ?";

		vps[queryIndex] = con.prepareStatement(sql);

		Object[] objList =
		{ guildPlayer.getGuildMoney(), guildPlayer.getGuildBossCount(), guildPlayer.getGuildMsgDay(), guildPlayer.getGuildMsgCount(),
				guildPlayer.getGuildMsgIdxViewed(), guildPlayer.getGuildNewsIdxViewed(),
				guildPlayer.getTotalContribution(), guildPlayer.contributionsToString(),
				guildPlayer.getFreeChallengeCount(), guildPlayer.getItemChallengeCount(),
				guildPlayer.getReceiveBoxCount(), guildPlayer.getGuildStageLastRefreshTime(),
				playerId };

		// Returns DBEasy's success flag. An UPDATE never creates a missing row;
		// insertDefaultGuildPlayer is what creates rows.
		boolean ret = DBEasy.doPrivateUpdate(vps[queryIndex], sql, objList);
		return ret;
	}

	/**
	 * 插入默认军团人员数据，已有数据时忽略
	 * 
	 * @return 是否执行成功
	 * @throws SQLException
	 */
	public static boolean insertDefaultGuildPlayer(int queryIndex, Connection con, PreparedStatement[] vps,
			CachedRowSet[] vrs, int playerId) throws SQLException
	{
		// Freshly constructed GuildPlayer and GuildData objects supply both the default scalar
		// values and the serialized default blobs.
		GuildPlayer defaultPlayer = new GuildPlayer();
		GuildData defaultGuildData = new GuildData();

		// INSERT IGNORE makes MySQL skip a row that collides with an existing unique key instead
		// of failing. The 17 columns match the 17 placeholders and the 17 values below, in the
		// same order.
		String sql = "INSERT IGNORE INTO guild_player (" + "player_id,guild_money,guild_boss_count,guild_msg_day,guild_msg_count,"
				+ "guild_msg_idx_viewed,guild_news_idx_viewed,total_contribution,latest_contributions,"
				+ "guild_construct,goods,exchange_goods,task_info," + "free_challenge_count,"
				+ "item_challenge_count,receive_box_count,stage_last_refresh_time"
				+ ") VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?,"
				+ "   ?, ?, ?, ?, ?, ?, ?, ? )";

		vps[queryIndex] = con.prepareStatement(sql);

		Object[] objList =
		{ playerId, defaultPlayer.getGuildMoney(), defaultPlayer.getGuildBossCount(), defaultPlayer.getGuildMsgDay(), defaultPlayer.getGuildMsgCount(),
				defaultPlayer.getGuildMsgIdxViewed(), defaultPlayer.getGuildNewsIdxViewed(),
				defaultPlayer.getTotalContribution(), defaultPlayer.contributionsToString(),
				defaultGuildData.getGuildPlayerConstruct().toBytes(), defaultGuildData.getGuildPlayerPrivateShop().toBytes(),
				defaultGuildData.getGuildPlayerExchangeShop().toBytesDb(), defaultGuildData.getGuildPlayerTaskInfo().toBytesDb(),
				defaultPlayer.getFreeChallengeCount(), defaultPlayer.getItemChallengeCount(),
				defaultPlayer.getReceiveBoxCount(), defaultPlayer.getGuildStageLastRefreshTime() };

		boolean ret = DBEasy.doPrivateUpdate(vps[queryIndex], sql, objList);
		return ret;
	}
}
