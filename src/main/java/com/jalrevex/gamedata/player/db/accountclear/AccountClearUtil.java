/*
 * Finds and deletes stale player accounts. getAllGuildLeaderIds and getAllVipPlayerIds collect the
 * ids that must be kept. getAllClearPlayerIds pages through the player table and picks low-level,
 * inactive, non-paying players who are not in those lists. deleteAccout or deleteAccoutNoTransact
 * then remove a player's rows across the game tables. accountClear and getClearPlayerIds borrow a
 * connection from the game DB client, run a transaction object through DBEasy.doTransact, and
 * return the connection in a finally block. The paging methods reuse the vps/vrs slot at
 * queryIndex, closing the slot's previous statement before each page.
 */
package com.jalrevex.gamedata.player.db.accountclear;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.common.TableSelect;
import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.commonconfig.CommonConfigMgr;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountClearUtil {
	private static final Logger logger = LoggerFactory.getLogger(AccountClearUtil.class);

	/**
	 * Deletes one player's data in a single DoTransact_AccountClear transaction. Returns playerId
	 * once doTransact returns, or 0 if no connection could be obtained. A playerId of 0 therefore
	 * looks the same as the no-connection result.
	 */
	public static int accountClear(int playerId) {
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		Connection con = null;
		try {
			// A failure here is only logged. con stays null, and the method falls through to
			// return 0.
			con = dbClient.getConnection();
		} catch (SQLException e) {
			logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));

		}
		try {

			if (con != null) {

				DoTransact_AccountClear tt = new DoTransact_AccountClear();
				tt.setPlayerId(playerId);
				DBEasy.doTransact(con, tt);

				return playerId;
			}

		} finally {
			// Runs on both paths, including after the return of playerId, so a borrowed connection
			// always goes back to the client.
			if (con != null) {
				try {
					dbClient.returnConnection(con);
				} catch (SQLException e) {
					logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
				}
			}
		}
		return 0;
	}

	/**
	 * Runs 61 parameterized deletes, each bound to playerId. queryIndex advances by one per
	 * statement, so vps needs at least queryIndex + 61 slots, and each statement keeps its own
	 * slot. The cd argument is not read.
	 */
	public static void deleteAccout(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs,
			ConfigDatabase cd, int playerId) throws SQLException {
		ArrayList<String> sqls = new ArrayList<String>();
		// TableSelect picks which avatar, equipment and skill tables hold this player's rows, so
		// the table names depend on playerId.
		sqls.add("delete from " + TableSelect.get_avatar(playerId) + " where  player_id= ?");
		sqls.add("delete from " + TableSelect.get_avatar_basic(playerId) + " where  player_id= ?");
		
		sqls.add("delete from " + TableSelect.get_equipment(playerId) + " where  player_id= ?");
		sqls.add("delete from " + TableSelect.get_equipment_basic(playerId) + " where  player_id= ?");
		
		sqls.add("delete from " + TableSelect.get_skill(playerId) + " where  player_id= ?");
		sqls.add("delete from " + TableSelect.get_skill_basic(playerId) + " where  player_id= ?");
		
		// The private chat, friend and invite_player tables are each cleared twice, so that rows
		// where the player appears in either id column are removed.
		sqls.add("delete from chat_private_message where  sender_player_id= ? ");
		sqls.add("delete from chat_private_message where  receiver_player_id=?");
		sqls.add("delete from chat_world_message where  player_id= ?");
		sqls.add("delete from consumable where  player_id= ?");
		sqls.add("delete from dan_home where  player_id= ?");
		sqls.add("delete from dan_info where  player_id= ?");
		sqls.add("delete from diner_info where  player_id= ?");
		sqls.add("delete from domineer where  player_id= ?");
		sqls.add("delete from dungeon where  player_id= ?");
		sqls.add("delete from email_player where  receiver_id= ?");
		sqls.add("delete from email_un_read where  player_id= ?");
		sqls.add("delete from exchange where  player_id= ?");
		sqls.add("delete from fc_rank_info where  player_id= ?");
		sqls.add("delete from first_purchase where  player_id= ?");
		sqls.add("delete from first_three_day where  player_id= ?");
		sqls.add("delete from friend where  player_id_small= ? ");
		sqls.add("delete from friend where  player_id_big =?");
		sqls.add("delete from friend_campaign where  player_id= ?");
		sqls.add("delete from friend_info where  player_id= ?");
		sqls.add("delete from gacha where  player_id= ?");
		sqls.add("delete from guild_apply where  player_id= ?");
		sqls.add("delete from guild_chat where  player_id= ?");
		sqls.add("delete from guild_member where  player_id= ?");
		sqls.add("delete from guild_msg where  player_id= ?");
		sqls.add("delete from guild_player where  player_id= ?");
		sqls.add("delete from guild_stage_player where  player_id= ?");
		sqls.add("delete from id_name where  player_id= ?");
		sqls.add("delete from id_realmoneyvip where  player_id= ?");
		sqls.add("delete from illusion where  player_id= ?");
		sqls.add("delete from invite where  player_id= ?");
		sqls.add("delete from invite_player where  player_id= ?");
		sqls.add("delete from invite_player where  invite_player_id= ?");
		sqls.add("delete from marvellous where  player_id= ?");
		sqls.add("delete from melaleuca_floor_rank where  player_id= ?");
		sqls.add("delete from meridian where  player_id= ?");
		sqls.add("delete from month_card where  player_id= ?");
		sqls.add("delete from mystery_counter where  player_id= ?");
		sqls.add("delete from mystery_shop where  player_id= ?");
		sqls.add("delete from mysteryer where  player_id= ?");
		sqls.add("delete from operation_activity where  player_id= ?");
		sqls.add("delete from partner_open where  player_id= ?");
		sqls.add("delete from player_gift_counter where  player_id= ?");
		sqls.add("delete from position where  player_id= ?");
		sqls.add("delete from position_avatars_on where  player_id= ?");
		// In purchase_history the player id is stored in the iRoleId column.
		sqls.add("delete from purchase_history where  iRoleId= ?");
		sqls.add("delete from qin_info where  player_id= ?");
		sqls.add("delete from quest where  player_id= ?");
		sqls.add("delete from tavern where  player_id= ?");
		sqls.add("delete from travel_trader where  player_id= ?");
		sqls.add("delete from treasurebowl where  player_id= ?");
		sqls.add("delete from unique_goods where  player_id= ?");
		sqls.add("delete from wolf_smoke where  player_id= ?");
		sqls.add("delete from zentia where  player_id= ?");
		// player_db_idx and player are deleted last. If an earlier statement throws, the player
		// row survives, and getAllClearPlayerIds will select the account again on a later scan.
		sqls.add("delete from player_db_idx where  player_id= ?");
		sqls.add("delete from player where  player_id= ?");

		for (String tmpSql : sqls) {

			vps[queryIndex] = con.prepareStatement(tmpSql);
			DBEasy.closeRowSet(vrs, queryIndex);
			DBEasy.doPrivateUpdate(vps[queryIndex], tmpSql, new Object[] { playerId });

			queryIndex++;
		}
	}
	
	/**
	 * Deletes accounts in batches of at most 100 ids, taken from the front of clearPlayerIds.
	 * Statements go straight to the game DB client, not through con, vps or vrs. The handled ids
	 * are then removed from the caller's list, so repeated calls drain it. Example: 250 ids take
	 * three calls, handling 100, 100 and 50.
	 */
	public static void deleteAccoutNoTransact(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs,
			ConfigDatabase cd, ArrayList<Integer> clearPlayerIds) throws SQLException {
		int maxClearCount = 100;		//每次最大清除数量
		ArrayList<Integer> thisTimeClearPlayerIds = new ArrayList<Integer>();
		ArrayList<String> sqls = new ArrayList<String>();
		for(int i=0;i<clearPlayerIds.size() &&i<maxClearCount;i++){
			int playerId = clearPlayerIds.get(i);
			thisTimeClearPlayerIds.add(playerId);
			sqls.clear();
			// Each id is written directly into the SQL text instead of bound. sqls is cleared and
			// rebuilt for every player.
			sqls.add("delete from " + TableSelect.get_avatar(playerId) + " where  player_id= " + playerId);
			sqls.add("delete from " + TableSelect.get_avatar_basic(playerId) + " where  player_id= " + playerId);
			
			sqls.add("delete from " + TableSelect.get_equipment(playerId) + " where  player_id= " + playerId);
			sqls.add("delete from " + TableSelect.get_equipment_basic(playerId) + " where  player_id= " + playerId);
			
			sqls.add("delete from " + TableSelect.get_skill(playerId) + " where  player_id= " + playerId);
			sqls.add("delete from " + TableSelect.get_skill_basic(playerId) + " where  player_id= " + playerId);

			sqls.add("delete from chat_private_message where  sender_player_id=  " + playerId);
			sqls.add("delete from chat_private_message where  receiver_player_id=" + playerId);
			sqls.add("delete from chat_world_message where  player_id= " + playerId);
			sqls.add("delete from consumable where  player_id= " + playerId);
			sqls.add("delete from dan_home where  player_id= " + playerId);
			sqls.add("delete from dan_info where  player_id= " + playerId);
			sqls.add("delete from diner_info where  player_id= " + playerId);
			sqls.add("delete from domineer where  player_id= " + playerId);
			sqls.add("delete from dungeon where  player_id= " + playerId);
			sqls.add("delete from email_player where  receiver_id= " + playerId);
			sqls.add("delete from email_un_read where  player_id= " + playerId);
			sqls.add("delete from exchange where  player_id= " + playerId);
			sqls.add("delete from fc_rank_info where  player_id= " + playerId);
			sqls.add("delete from first_purchase where  player_id= " + playerId);
			sqls.add("delete from first_three_day where  player_id= " + playerId);
			sqls.add("delete from friend where  player_id_small=  " + playerId);
			sqls.add("delete from friend where  player_id_big =" + playerId);
			sqls.add("delete from friend_campaign where  player_id= " + playerId);
			sqls.add("delete from friend_info where  player_id= " + playerId);
			sqls.add("delete from gacha where  player_id= " + playerId);
			sqls.add("delete from guild_apply where  player_id= " + playerId);
			sqls.add("delete from guild_chat where  player_id= " + playerId);
			sqls.add("delete from guild_member where  player_id= " + playerId);
			sqls.add("delete from guild_msg where  player_id= " + playerId);
			sqls.add("delete from guild_player where  player_id= " + playerId);
			sqls.add("delete from guild_stage_player where  player_id= " + playerId);
			sqls.add("delete from id_name where  player_id= " + playerId);
			sqls.add("delete from id_realmoneyvip where  player_id= " + playerId);
			sqls.add("delete from illusion where  player_id= " + playerId);
			sqls.add("delete from invite where  player_id= " + playerId);
			sqls.add("delete from invite_player where  player_id= " + playerId);
			sqls.add("delete from invite_player where  invite_player_id= " + playerId);
			sqls.add("delete from marvellous where  player_id= " + playerId);
			sqls.add("delete from melaleuca_floor_rank where  player_id= " + playerId);
			sqls.add("delete from meridian where  player_id= " + playerId);
			sqls.add("delete from month_card where  player_id= " + playerId);
			sqls.add("delete from mystery_counter where  player_id= " + playerId);
			sqls.add("delete from mystery_shop where  player_id= " + playerId);
			sqls.add("delete from mysteryer where  player_id= " + playerId);
			sqls.add("delete from operation_activity where  player_id= " + playerId);
			sqls.add("delete from partner_open where  player_id= " + playerId);
			sqls.add("delete from player_gift_counter where  player_id= " + playerId);
			sqls.add("delete from position where  player_id= " + playerId);
			sqls.add("delete from position_avatars_on where  player_id= " + playerId);
			sqls.add("delete from purchase_history where  iRoleId= " + playerId);
			sqls.add("delete from qin_info where  player_id= " + playerId);
			sqls.add("delete from quest where  player_id= " + playerId);
			sqls.add("delete from tavern where  player_id= " + playerId);
			sqls.add("delete from travel_trader where  player_id= " + playerId);
			sqls.add("delete from treasurebowl where  player_id= " + playerId);
			sqls.add("delete from unique_goods where  player_id= " + playerId);
			sqls.add("delete from wolf_smoke where  player_id= " + playerId);
			sqls.add("delete from zentia where  player_id= " + playerId);
			sqls.add("delete from player_db_idx where  player_id= " + playerId);
			sqls.add("delete from player where  player_id= " + playerId);
			for (String tmpSql : sqls) {
				ServerDataGS.dbCluster.getGameDBClient().executeUpdate(tmpSql);
			}
			long time = System.currentTimeMillis();
		}
		// removeAll drops every occurrence of a handled id, including duplicates further down the
		// list. If an exception escapes the loop, this line is not reached, and the list keeps
		// even the ids whose rows were already deleted.
		clearPlayerIds.removeAll(thisTimeClearPlayerIds);
	}

	/**
	 * Runs DoTransact_GetClearPlayerIds and returns the list it produced. If no connection can be
	 * obtained, it returns an empty list. The connection is returned in the finally block even
	 * after the early return.
	 */
	public static ArrayList<Integer> getClearPlayerIds() {

		ArrayList<Integer> list = new ArrayList<Integer>();
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		Connection con = null;
		try {
			con = dbClient.getConnection();
		} catch (SQLException e) {
			logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));

		}
		try {

			if (con != null) {

				DoTransact_GetClearPlayerIds tt = new DoTransact_GetClearPlayerIds();

				DBEasy.doTransact(con, tt);

				return tt.getClearPlayerIds();
			}

		} finally {
			if (con != null) {
				try {
					dbClient.returnConnection(con);
				} catch (SQLException e) {
					logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
				}
			}
		}

		return list;

	}
	
	/**
	 * Pages through the player table 5000 rows at a time until a page comes back empty, and
	 * collects ids eligible for deletion. SQLExceptions from preparing or closing statements
	 * propagate to the caller. The cd argument is not read.
	 */
	public static ArrayList<Integer> getAllClearPlayerIds(int queryIndex, Connection con, PreparedStatement[] vps,
			CachedRowSet[] vrs, ConfigDatabase cd, ArrayList<Integer> guildLeaderIds, ArrayList<Integer> vipPlayerIds) throws SQLException {
		
		long totalNum = 0;
		int startIndex = 0;
		int wantNum = 5000;
		
		ArrayList<Integer> clearPlayerIds = new ArrayList<Integer>();

		int clear_Level = CommonConfigMgr.getInstance().getCfg().getClearLevel();
		// The L suffixes keep the product in long arithmetic. Example: 30 days gives 30 ×
		// 86,400,000 = 2,592,000,000 ms, which is above the int maximum.
		long clear_Time = CommonConfigMgr.getInstance().getCfg().getClearTimeDays() * 24L * 60L * 60L * 1000L;

		long clear_Now = System.currentTimeMillis();
		while (true)
		{
			// There is no ORDER BY here, so page boundaries rely on the database returning rows in
			// the same order on each query.
			String sql = "select player_id,player_level,last_login_time,all_cost_RMB  from player LIMIT " + startIndex + "," + wantNum;

			if (vps[queryIndex] != null)
				vps[queryIndex].close();
			vps[queryIndex] = con.prepareStatement(sql);
			DBEasy.closeRowSet(vrs, queryIndex);
			vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, null);
			if (vrs[queryIndex] == null)
			{
				break;
			}
			CachedRowSet rs = vrs[queryIndex];
			int curLoadNum = 0;
			while (rs.next())
			{
				curLoadNum++;
				totalNum++;

				int playerId = rs.getInt("player_id");
				int level = rs.getInt("player_level");
				long lastLoginTime = rs.getLong("last_login_time");
				int allCostRMB = rs.getInt("all_cost_RMB");
				
				// Guild leaders, VIP players and anyone whose all_cost_RMB is positive are never
				// selected, whatever their level or login time.
				if(guildLeaderIds.contains(playerId) || vipPlayerIds.contains(playerId) || allCostRMB > 0){
					continue;
				}

				if (level <= clear_Level)
				{
					// A player is selected once the time since last login reaches clear_Time, or
					// when last_login_time is later than now, which makes the difference negative.
					// Example: with 30 days configured, a login 31 days ago qualifies and one 29
					// days ago does not.
					if ((clear_Now - lastLoginTime) >= clear_Time || (clear_Now - lastLoginTime) < 0)
					{
						clearPlayerIds.add(playerId);
					}
				}
			}

			logger.debug("===server RobPlayer step=== loading...total={}", totalNum);
			if (curLoadNum == 0)
			{
				logger.debug("===server RobPlayer step=== total={}", totalNum);
				// An empty page is the normal end. The return after the loop is reached only when
				// doPrivateQuery yields null.
				return clearPlayerIds;
			}
			startIndex += wantNum;
		}
		logger.debug("===server RobPlayer step=== total={}", totalNum);
		return clearPlayerIds;
	}
	
	/**
	 * Collects every player_id whose vip_level is above 0, paging 5000 rows at a time. Unlike
	 * loadAllPlayerRealMoney, any error is logged and rethrown as a RuntimeException, so the
	 * caller never receives a partial list.
	 */
	public static ArrayList<Integer> getAllVipPlayerIds(int queryIndex, Connection con, PreparedStatement[] vps,
			CachedRowSet[] vrs) {
		
		long totalNum = 0;
		int startIndex = 0;
		int wantNum = 5000;
		
		ArrayList<Integer> vipPlayerIds = new ArrayList<Integer>();
		
		while (true)
		{
			try
			{
				String sql = "select player_id, vip_level from id_realmoneyvip LIMIT " + startIndex + "," + wantNum;
				if (vps[queryIndex] != null)
					vps[queryIndex].close();
				vps[queryIndex] = con.prepareStatement(sql);

				DBEasy.closeRowSet(vrs, queryIndex);
				vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, null);
				if (vrs[queryIndex] == null)
				{
					break;
				}
				CachedRowSet rs = vrs[queryIndex];
				int curLoadNum = 0;
				while (rs.next())
				{
					curLoadNum++;
					totalNum++;

					int playerId = rs.getInt("player_id");
					int vipLevel = rs.getInt("vip_level");
					if (vipLevel > 0)
					{
						vipPlayerIds.add(playerId);
					}
				}

				logger.debug("===server id_realmoney step=== loading...total={}", totalNum);
				if (curLoadNum == 0)
				{
					break;
				}
				startIndex += wantNum;
			}
			catch (Exception e)
			{
				logger.error(ExceptionUtils.getFullStackTrace(e));
				throw new RuntimeException(e);
			}
		}
		logger.debug("===server id_realmoney step=== total={}", totalNum);
		return vipPlayerIds;
	}
	
	/**
	 * Collects guild leader ids from the guild table, paging 5000 rows at a time. Ids of 0 or
	 * below are skipped. Errors are logged and rethrown as a RuntimeException, as in
	 * getAllVipPlayerIds.
	 */
	public static ArrayList<Integer> getAllGuildLeaderIds(int queryIndex, Connection con, PreparedStatement[] vps,
			CachedRowSet[] vrs) {
		
		long totalNum = 0;
		int startIndex = 0;
		int wantNum = 5000;
		
		ArrayList<Integer> guildLeaderIds = new ArrayList<Integer>();
		
		while (true)
		{
			try
			{
				String sql = "select guild_leader_id from guild LIMIT " + startIndex + "," + wantNum;
				if (vps[queryIndex] != null)
					vps[queryIndex].close();
				vps[queryIndex] = con.prepareStatement(sql);

				DBEasy.closeRowSet(vrs, queryIndex);
				vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, null);
				if (vrs[queryIndex] == null)
				{
					break;
				}
				CachedRowSet rs = vrs[queryIndex];
				int curLoadNum = 0;
				while (rs.next())
				{
					curLoadNum++;
					totalNum++;

					int leaderId = rs.getInt("guild_leader_id");
					if (leaderId > 0)
					{
						guildLeaderIds.add(leaderId);
					}
				}

				logger.debug("===server guild step=== loading...total={}", totalNum);
				if (curLoadNum == 0)
				{
					break;
				}
				startIndex += wantNum;
			}
			catch (Exception e)
			{
				logger.error(ExceptionUtils.getFullStackTrace(e));
				throw new RuntimeException(e);
			}
		}
		logger.debug("===server guild step=== total={}", totalNum);
		return guildLeaderIds;
	}
	
}
