/*
 * Loads, creates and updates player rows in the game database through the game DB client held by
 * ServerDataGS.dbCluster. The load and query methods borrow a connection, run one DoTransact
 * object on it through DBEasy.doTransact, read the result from that object and hand the connection
 * back in a finally block. The update methods build the SQL text with String.format.
 * updatePlayerRealMoneyAndVip and updatePlayerName run it synchronously and report success as a
 * boolean. The others queue it with executeAsynchronousUpdate and return nothing. The class keeps
 * no state of its own beyond the static logger.
 */
package com.jalrevex.gamedata.player;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.CorgiUID;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.MelaleucaFloorData;
import com.jalrevex.corgi.server.gameserver.playername.db.DoTransact_QueryFuzzyName;
import com.jalrevex.corgi.server.gameserver.qininfo.data.struct.QinInfoAnswerCount;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.db.RowSevenElevenGift;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.db.DoTransact_InsertAndLoadPlayerIdx;
import com.jalrevex.gamedata.player.db.DoTransact_InsertAndLoadPlayerNode;
import com.jalrevex.gamedata.player.db.DoTransact_LoadAllGamePlayer;
import com.jalrevex.gamedata.player.db.DoTransact_QueryPlayerId;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.perf4j.StopWatch;
import org.perf4j.slf4j.Slf4JStopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerDB
{
	private static final Logger logger = LoggerFactory.getLogger(PlayerDB.class);
	
	/**
	 * Returns null when no connection can be obtained. Otherwise it returns the map filled by the
	 * load transaction, so callers must tell a null result apart from an empty map.
	 */
	public static ConcurrentHashMap<Integer, PlayerNode> loadAllGamePlayer()
	{
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		Connection con = null;
		try
		{
			// A failure here is only logged, and con stays null, so the null check below decides
			// the outcome instead of an exception.
			con = dbClient.getConnection();
		}
		catch (SQLException e)
		{
			logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
		}
		
		// The finally block gives the connection back on the normal return and on any exception
		// thrown out of doTransact, so a borrowed connection is always returned to the client.
		try
		{
			if (con != null)
			{
				DoTransact_LoadAllGamePlayer tt = new DoTransact_LoadAllGamePlayer();
				DBEasy.doTransact(con, tt);
				return tt.getPlayers();
			}
			return null;
		}
		finally
		{
			if (con != null)
			{
				try
				{
					// A failure to return the connection is only logged and does not replace the
					// value already being returned.
					dbClient.returnConnection(con);
				}
				catch (SQLException e)
				{
					logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
				}
			}
		}
	}
	
	/**
	 * Returns null when no connection is obtained, when the index step yields -1 or when no player
	 * is loaded or created. Otherwise it returns the node after the seven-eleven gift row has been
	 * applied to it.
	 */
	public static PlayerNode InsertAndLoadPlayer(int playerId, CorgiUID corgiUID)
	{
		logger.debug("InsertAndLoadPlayerNode playerId={} ... ", playerId);
		// Watch c1 covers the config lookup and the connection request only; it is stopped before
		// either transaction runs.
		StopWatch watch_c1 = new Slf4JStopWatch("c1");
		// The config is looked up before a connection is requested and is passed unchanged into
		// the node transaction.
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		Connection con = null;
		try
		{
			con = dbClient.getConnection();
		}
		catch (SQLException e)
		{
			logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
		}
		watch_c1.stop();
		
		try
		{
			if (con != null)
			{
				// The index transaction must run before the node transaction. A result of -1 ends
				// the call before any node row is inserted or loaded.
				DoTransact_InsertAndLoadPlayerIdx transactPlayerIdx = new DoTransact_InsertAndLoadPlayerIdx(playerId);
				DBEasy.doTransact(con, transactPlayerIdx);
				int playerIdx = transactPlayerIdx.getPlayerIdx();
				
				if (playerIdx == -1)
				{
					logger.warn("playerIdx==-1 playerId={} ... ", playerId);
					return null;
				}
				// Watch c21 is created only after the index check passes, so it times just the
				// node transaction and is never started on the -1 path.
				StopWatch watch_c2 = new Slf4JStopWatch("c21");
				DoTransact_InsertAndLoadPlayerNode tt = new DoTransact_InsertAndLoadPlayerNode(playerId, cd, corgiUID);
				// Both transactions run on the same borrowed connection, one after the other.
				DBEasy.doTransact(con, tt);
				watch_c2.stop();
				
				// The gift row is applied only to a non-null node, so a failed load skips it and
				// the method returns null.
				if (tt.getPlayerNode() != null) RowSevenElevenGift.rowSevenElevenGift(tt.getPlayerNode());
				
				return tt.getPlayerNode();
			}
			return null;
		}
		finally
		{
			if (con != null)
			{
				try
				{
					dbClient.returnConnection(con);
				}
				catch (SQLException e)
				{
					logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
				}
			}
			// This log line sits in finally, so it appears on every exit, including the null
			// returns.
			logger.debug("InsertAndLoadPlayerNode playerId={} done", playerId);
		}
	}
	
	// 更新玩家真实金额
	public static boolean updatePlayerRealMoneyAndVip(int playerId, int realMoney, int vipLevel)
	{
		// All three values go through %d, so only digits and a leading minus sign enter the
		// statement. For example, 600, 3 and 10001 give real_money = 600 ,vip_level = 3 where
		// player_id = 10001.
		String sqlCommand = String.format(
			"update id_realmoneyvip set real_money = %d ,vip_level = %d " + " where player_id = %d ", realMoney,
			vipLevel, playerId);
		try
		{
			// Runs synchronously, so the caller knows the outcome from the boolean when this
			// returns.
			ServerDataGS.dbCluster.getGameDBClient().executeUpdate(sqlCommand);
		}
		catch (SQLException ex)
		{
			// Only the message is logged here, without the stack trace that the other handlers
			// add, and the method then returns false.
			logger.error(ex.getMessage());
			return false;
		}
		return true;
	}
	
	public static boolean updatePlayerName(int playerId, String name)
	{
		// escape the name before placing it inside the quoted SQL literal
		String safeName = name == null ? null : name.replace("\\", "\\\\").replace("'", "''");
		// For example, O'Neil becomes O''Neil inside the quotes, and a backslash is doubled. A
		// null name stays null, and %s formats it as the text null.
		String sqlCommand = String.format("update id_name set player_name = '%s' where player_id = %d", safeName, playerId);
		try
		{
			// Like the money update, this runs synchronously and returns false after logging when
			// the client throws SQLException.
			ServerDataGS.dbCluster.getGameDBClient().executeUpdate(sqlCommand);
		}
		catch (SQLException ex)
		{
			logger.error("{}\n{}", ex.getMessage(), ExceptionUtils.getStackTrace(ex));
			return false;
		}
		return true;
	}
	
	public static void updateChatCount(int playerId, int currentChatCount, long lastChatTime)
	{
		// The chat time is turned into a time string in the configured time zone and quoted in the
		// statement. The grade-point, login and logout times below are instead written as raw
		// numbers with %d.
		String lastChatTimeStr = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), lastChatTime, 1);
		String sqlCommand = String.format(
			"update player set current_chat_count = %d, last_chat_time = '%s' where player_id = %d", currentChatCount,
			lastChatTimeStr, playerId);
		// The update is only queued, so this method returns before the row changes and no outcome
		// reaches the caller. The key is built from the player id and a number that differs for
		// each update method in this class.
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 108), playerId,
			sqlCommand);
	}
	
	public static void updateThreeToken(int playerId, int tokenCount)
	{
		// Overwrites the column with the given count rather than adding to it. The same holds for
		// every setter below.
		String sqlCommand = String.format("update player set three_token = %d  where player_id = %d", tokenCount,
			playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 117), playerId,
			sqlCommand);
	}
	
	public static void updateTrialStamp(int playerId, int trialStamp)
		
	{
		String sqlCommand = String.format("update player set trial_stamp = %d  where player_id = %d", trialStamp,
			playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 118), playerId,
			sqlCommand);
	}
	
	public static void updateSoul(int playerId, int soulCount)
	{
		String sqlCommand = String.format("update player set soul_count = %d  where player_id = %d", soulCount,
			playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 114), playerId,
			sqlCommand);
	}
	
	public static void updateIron(int playerId, int iron)
	{
		String sqlCommand = String.format("update player set iron = %d  where player_id = %d", iron, playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 111), playerId,
			sqlCommand);
	}
	
	public static void updateSpirit(int playerId, int spirit)
	{
		String sqlCommand = String.format("update player set spirit = %d  where player_id = %d", spirit, playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 115), playerId,
			sqlCommand);
	}
	
	public static void updateGradePoint(int playerId, long gradePoint, long lastUpdateTime)
	{
		// Both values are long and formatted with %d, so large millisecond-style values pass
		// through without truncation.
		String sqlCommand = String.format(
			"update player set grade_point = %d, last_update_grade_point_time=%d where player_id = %d", gradePoint,
			lastUpdateTime, playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 109), playerId,
			sqlCommand);
	}
	
	public static void updateStamina(int playerId, Stamina stamina)
	{
		// Both stamina fields are read when the string is built, so the stored values are those of
		// the object at this call. A null stamina throws NullPointerException here.
		String sqlCommand = String.format(
			"update player set stamina = %d,last_interval_time = %d where player_id = %d", stamina.getStamina(),
			stamina.getLastIntervalTime(), playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 116), playerId,
			sqlCommand);
	}
	
	public static void updateEnergy(int playerId, Energy energy)
	{
		// Writes the energy value and its interval time together in one statement, so the two
		// columns stay consistent with each other.
		String sqlCommand = String.format(
			"update player set energy = %d,energy_last_interval_time = %d where player_id = %d", energy.getEnergy(),
			energy.getEnergyLastIntervalTime(), playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 132), playerId,
			sqlCommand);
	}
	
	public static void updateEnergyLimit(int playerId, Energy energy)
	{
		// The purchase count and its reset time are written as a pair, separate from updateEnergy,
		// which has its own key.
		String sqlCommand = String.format(
			"update player set buy_energy_count = %d , buy_energy_count_last_reset_time = %d  " + " where player_id = %d",
			energy.getBuyEnergyCount(), energy.getBuyEnergyCountLastResetTime(), playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 135), playerId,
			sqlCommand);
	}
	
	public static void updateQinInfoAnswerCount(int playerId, QinInfoAnswerCount answerCount)
	{
		// A null answerCount throws NullPointerException before anything is queued.
		String sqlCommand = String.format(
			"update player set qin_info_answer_count = %d,qin_info_answer_count_recover_time = %d where player_id = %d",
			answerCount.getAnswerCount(), answerCount.getAnswerCountRecoverTime(), playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 130),
			playerId, sqlCommand);
	}
	
	public static void updateStaminaLimit(int playerId, Stamina stamina)
	{
		String sqlCommand = String.format(
			"update player set buy_stamina_count = %d , buy_stamina_count_last_reset_time =%d  where player_id = %d",
			stamina.getBuyStaminaCount(), stamina.getBuyStaminaCountLastResetTime(), playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 134), playerId,
			sqlCommand);
	}
	
	public static void updateChallengePoint(int playerId, int challengePointCount, long resetChallengePointTime)
	{
		String sqlCommand = String.format(
			"update player set challenge_point = %d , reset_challenge_point_time =%d  where player_id = %d",
			challengePointCount, resetChallengePointTime, playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 107), playerId,
			sqlCommand);
	}
	
	public static void updatePlayerLevelAndExp(GamePlayer gamePlayer)
	{
		// The player id is read from the node three times, so getPlayerNode must return a non-null
		// node.
		String sqlCommand = String.format("update player set player_level = %d , player_experience = %d where player_id = %d", gamePlayer.getLevel(), gamePlayer.getExperience(), gamePlayer.getPlayerNode().getPlayerId());
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
		                                                                   TableChangeEvent.getKey(gamePlayer.getPlayerNode().getPlayerId(), 113), gamePlayer.getPlayerNode().getPlayerId(),
		                                                                   sqlCommand);
	}
	
	public static void updateBadge(int playerId, int badge)
	{
		// These single-column setters fetch the client into a local first; they behave the same as
		// the chained form above.
		String sqlCommand = String.format("update player set  badge = %d where player_id=%d", badge, playerId);
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		dbClient.executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 101), playerId,
			sqlCommand);
	}
	
	public static void updateMedals(int playerId, int medals)
	{
		String sqlCommand = String.format("update player set  medals = %d where player_id=%d", medals, playerId);
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		dbClient.executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 105), playerId,
			sqlCommand);
	}
	
	public static void updateWineSoul(int playerId, int wineSoul)
	{
		String sqlCommand = String.format("update player set  wine_soul = %d where player_id=%d", wineSoul, playerId);
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		dbClient.executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 133), playerId,
			sqlCommand);
	}
	
	public static void updateZentia(int playerId, int zentia)
	{
		String sqlCommand = String.format("update player set  zentia = %d where player_id=%d", zentia, playerId);
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		dbClient.executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 136), playerId,
			sqlCommand);
	}
	
	/**
	 * Writes the last_get_time column from the given long value.
	 */
	public static void updateFixTimeActivty(int playerId, long last_get_time)
	{
		String sqlCommand = String.format("update player set  last_get_time = %d where player_id=%d", last_get_time,
			playerId);
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		dbClient.executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 103), playerId,
			sqlCommand);
	}
	
	public static void updateGameMoney(int playerId, int gameMoney)
	{
		String sqlCommand = String.format("update player set  game_money = %d where player_id=%d", gameMoney, playerId);
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		dbClient.executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 102), playerId,
			sqlCommand);
	}
	
	public static void updateLastLoginTime(int playerId, long lastLoginTime)
	{
		// Login and logout times are separate methods with different keys, so each can be queued
		// on its own.
		String sqlCommand = String.format("update player set  last_login_time = %d where player_id=%d", lastLoginTime,
			playerId);
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		dbClient.executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 104), playerId,
			sqlCommand);
	}
	
	public static void updateLastLogoutTime(int playerId, long lastLogoutTime)
	{
		String sqlCommand = String.format("update player set  last_logout_time = %d where player_id=%d", lastLogoutTime,
			playerId);
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		dbClient.executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 137),
			playerId, sqlCommand);
	}
	
	public static void updateNotice(int playerId, int notice_id, int notice_show_count)
	{
		String sqlCommand = String.format("update player set  notice_id = %d, notice_show_count=%d  where player_id=%d",
			notice_id, notice_show_count, playerId);
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		dbClient.executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 106), playerId,
			sqlCommand);
	}
	
	public static void updatePlayerMelaleucaFloorData(int playerId, MelaleucaFloorData melaleucaFloorData)
	{
		// The melaleuca floor fields are read from the data object when the string is built, so a
		// null object throws NullPointerException here.
		String sqlCommand = String.format(
			"update player set mf_max_pass_layer = %d , mf_get_reward_week = %d where player_id = %d",
			melaleucaFloorData.getMaxPassLayer(), melaleucaFloorData.getGetRewardWeek(), playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 112),
			playerId, sqlCommand);
	}
	
	public static void upldatePlayerPower(int playerId, int power)
	{
		String sqlCommand = String.format("update player set power = %d where player_id=%d", power, playerId);
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		dbClient.executeAsynchronousUpdate(
			TableChangeEvent.getKey(playerId, 138), playerId,
			sqlCommand);
	}
	
	/**
	 * Uses the overload without a TableChangeEvent key, as giveFiveEvaluate below also does.
	 */
	public static void updateFlag(int playerId, int status)
	{
		String sqlCommand = String.format("update player set  flag = %d where player_id=%d", status, playerId);
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		dbClient.executeAsynchronousUpdate(playerId, sqlCommand);
	}
	
	public static void giveFiveEvaluate(int playerId, boolean hasEvaluate, int cancelEvaluateLevel)
	{
		// The boolean is stored as 1 for true and 0 for false.
		String sqlCommand = String.format(
			"update player set has_evaluate = %d , cancel_evaluate_level = %d " + "where player_id = %d", hasEvaluate ? 1:0, cancelEvaluateLevel, playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sqlCommand);
	}
	
	/**
	 * Returns 0 when no connection is obtained. Otherwise it returns whatever id the query
	 * transaction reports.
	 */
	public static int queryPlayerId(String playerName)
	{
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		Connection con = null;
		try
		{
			con = dbClient.getConnection();
		}
		catch (SQLException e)
		{
			logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
		}
		
		try
		{
			if (con != null)
			{
				DoTransact_QueryPlayerId tt = new DoTransact_QueryPlayerId(playerName);
				DBEasy.doTransact(con, tt);
				return tt.getPlayerId();
			}
			// 0 is returned for a missing connection. Callers cannot tell it apart from a 0 the
			// transaction might report.
			return 0;
		}
		finally
		{
			if (con != null)
			{
				try
				{
					dbClient.returnConnection(con);
				}
				catch (SQLException e)
				{
					logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
				}
			}
		}
	}
	
	public static Map<Integer, String> fuzzyQueryPlayerName(String fuzzyName)
	{
		// The result starts as an empty map, so a missing connection yields an empty map rather
		// than the null that loadAllGamePlayer returns.
		Map<Integer, String> result = new HashMap<Integer, String>();
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		Connection con = null;
		try
		{
			con = dbClient.getConnection();
		}
		catch (SQLException e)
		{
			logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
		}
		
		try
		{
			if (con != null)
			{
				DoTransact_QueryFuzzyName tt = new DoTransact_QueryFuzzyName(fuzzyName);
				DBEasy.doTransact(con, tt);
				// The initial map is replaced by the transaction's own map, so the returned object
				// is the one the transaction built.
				result = tt.getResult();
			}
		}
		finally
		{
			if (con != null)
			{
				try
				{
					dbClient.returnConnection(con);
				}
				catch (SQLException e)
				{
					logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
				}
			}
		}
		// Returned after the finally block, so the connection has already been handed back when
		// the caller gets the map.
		return result;
	}
}
