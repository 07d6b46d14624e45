/*
 * Holds each arena grade's ranking as an ordered list of player ids, plus a reverse map from
 * player to grade. Both are loaded from the stored rows at init, and a grade's whole list is
 * written back, serialized, after each change. The ranking methods are synchronized on the single
 * instance, so reads and additions see a consistent list; the per-minute grade-point task works on
 * copies from getArenaGradesCopy. A player sits in at most one grade, because adding him is
 * skipped once playerGrades holds him. A rank is the list position plus one, and getSpeed derives
 * hourly grade points from it.
 */
package com.jalrevex.corgi.server.gameserver.arena.data;

import ClientServerCommon.ArenaConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.RobotConfig;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.friendcampaign.util.FCProtoUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The rankings of all arena grades (table arena_grade, one row per grade) and the grade of each
 * ranked player. Robots (ids of RobotConfig) are ranked like players.
 */
public class ArenaManager
{
	private static final Logger logger = LoggerFactory.getLogger(ArenaManager.class);
	private static final Logger bpLogger = LoggerFactory.getLogger(BPUtil.class);

	private static ArenaManager instance = new ArenaManager();

	private ConcurrentHashMap<Integer, ArenaGradeRankData> arenaGrades = new ConcurrentHashMap<Integer, ArenaGradeRankData>();
	// playerId - arenaGradeId
	private ConcurrentHashMap<Integer, Integer> playerGrades = new ConcurrentHashMap<Integer, Integer>();

	public static ArenaManager getInstance()
	{
		return instance;
	}

	/**
	 * Loads the stored rankings; every configured grade gets a ranking, empty when none is stored.
	 */
	public synchronized boolean init()
	{
		try
		{
			// Each row holds one grade's ranking as a serialized list of player ids in rank order.
			// A null column leaves that grade with an empty ranking.
			CachedRowSet rs = ServerDataGS.dbCluster.getGameDBClient().executeQuery("select arena_grade_id, arena_grade_rank from arena_grade");
			while (rs.next())
			{
				ArenaGradeRankData data = getGrade(rs.getInt("arena_grade_id"));
				byte[] bytes = rs.getBytes("arena_grade_rank");
				if (bytes == null)
					continue;
				for (int playerId : DBProtocolsForServer.ArenaGradeRank.parseFrom(bytes).getPlayerIdsList())
				{
					data.getAllRank().add(playerId);
					// Each listed player is mapped back to this row's grade.
					playerGrades.put(playerId, rs.getInt("arena_grade_id"));
				}
			}
		}
		catch (Exception e)
		{
			logger.error("load arena_grade failed", e);
			// On any read or parse failure init returns false before the configured grades are
			// added, keeping whatever rows were loaded up to then.
			return false;
		}
		// Configured grades with no stored row still get an empty ranking, so getArenaGradesList
		// lists them.
		for (int arenaGradeId : configGradeIds(CfgDB.getDefautConfig()))
			getGrade(arenaGradeId);
		return true;
	}

	// 配置中的竞技场等级id, 从小到大
	private static List<Integer> configGradeIds(ConfigDatabase cd)
	{
		List<Integer> ids = new ArrayList<Integer>(cd.get_ArenaConfig().GetArenaGradeIds());
		Collections.sort(ids);
		return ids;
	}

	private ArenaGradeRankData getGrade(int arenaGradeId)
	{
		// Creates the ranking on first use; computeIfAbsent on the concurrent map gives two
		// callers the same object.
		return arenaGrades.computeIfAbsent(arenaGradeId, id -> new ArenaGradeRankData());
	}

	public List<Integer> getArenaGradesList()
	{
		// A copy of the keys, in no set order.
		return new ArrayList<Integer>(arenaGrades.keySet());
	}

	/**
	 * 0 when the player is in no grade.
	 */
	public int getArenaGradeIdByPlayerId(int playerId)
	{
		Integer arenaGradeId = playerGrades.get(playerId);
		return arenaGradeId == null ? 0 : arenaGradeId;
	}

	/**
	 * 0 when the grade has no one at that rank.
	 */
	public synchronized int getPlayerIdByRank(int arenaGradeId, int rank)
	{
		ArenaGradeRankData data = arenaGrades.get(arenaGradeId);
		// Ranks count from 1, so rank 1 reads index 0. A rank of 0, a negative rank, or one past
		// the list size returns 0.
		if (data == null || rank <= 0 || rank > data.getAllRank().size())
			return 0;
		return data.getAllRank().get(rank - 1);
	}

	/**
	 * -1 when the player is not ranked in that grade.
	 */
	public synchronized int getPlayerRank(int playerId, int arenaGradeId)
	{
		ArenaGradeRankData data = arenaGrades.get(arenaGradeId);
		if (data == null)
			return -1;
		// A linear search: for example, a player at index 2 is rank 3.
		int index = data.getAllRank().indexOf(playerId);
		return index < 0 ? -1 : index + 1;
	}

	/**
	 * Puts the player last in the grade unless he is already ranked in a grade, and stores the
	 * ranking.
	 */
	public synchronized void addPlayerAndRank(int arenaGradeId, int playerId)
	{
		if (playerGrades.containsKey(playerId))
			return;
		ArenaGradeRankData data = getGrade(arenaGradeId);
		// New players join at the bottom: with three already ranked, the newcomer is rank 4.
		data.getAllRank().add(playerId);
		playerGrades.put(playerId, arenaGradeId);
		// The grade's whole list is rewritten on each addition.
		save(arenaGradeId, data);
	}

	/**
	 * True when the player is ranked afterwards: a player with the arena open and no grade is put
	 * into the first grade.
	 */
	public synchronized boolean checkAddPlayerAndRank(PlayerNode playerNode, ConfigDatabase cd)
	{
		if (playerGrades.containsKey(playerNode.getPlayerId()))
			return true;
		// Sorted ascending, so ids.get(0) is the smallest configured grade id.
		List<Integer> ids = configGradeIds(cd);
		if (ids.isEmpty() || !FunctionOpenUtil.isFunctionOpen(cd, playerNode, 18))
			return false;
		// Calls the synchronized addPlayerAndRank while holding the same lock, which Java's
		// reentrant monitors allow.
		addPlayerAndRank(ids.get(0), playerNode.getPlayerId());
		return true;
	}

	private void save(int arenaGradeId, ArenaGradeRankData data)
	{
		byte[] bytes = DBProtocolsForServer.ArenaGradeRank.newBuilder().addAllPlayerIds(data.getAllRank()).build().toByteArray();
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(0,
			"replace into arena_grade(arena_grade_id, arena_grade_rank) values(?, ?)", arenaGradeId, bytes);
	}

	public synchronized ConcurrentHashMap<Integer, ArenaGradeRankData> getArenaGradesCopy()
	{
		// Each list is copied, so callers can iterate without the lock while the rankings change.
		ConcurrentHashMap<Integer, ArenaGradeRankData> copy = new ConcurrentHashMap<Integer, ArenaGradeRankData>();
		for (Map.Entry<Integer, ArenaGradeRankData> entry : arenaGrades.entrySet())
		{
			ArenaGradeRankData data = new ArenaGradeRankData();
			data.getAllRank().addAll(entry.getValue().getAllRank());
			copy.put(entry.getKey(), data);
		}
		return copy;
	}

	/**
	 * playerId - rank of the first count ranks, best first.
	 */
	public synchronized LinkedHashMap<Integer, Integer> topFew(int arenaGradeId, int count)
	{
		LinkedHashMap<Integer, Integer> top = new LinkedHashMap<Integer, Integer>();
		ArenaGradeRankData data = arenaGrades.get(arenaGradeId);
		if (data != null)
		{
			// Stops at the list size, so a count past it returns every rank and a count of 0
			// returns an empty map.
			for (int i = 0; i < count && i < data.getAllRank().size(); i++)
				top.put(data.getAllRank().get(i), i + 1);
		}
		return top;
	}

	public static boolean isRobot(int playerId)
	{
		// Checks the default config, not a per-player one.
		return CfgDB.getDefautConfig().get_RobotConfig().getRobotByRobotId(playerId) != null;
	}

	/**
	 * Grade points a player gains per hour: the grade's first place gains topFew, each place below
	 * one less; places below topFew gain none.
	 */
	public static int getSpeed(int playerId, int arenaGradeId, ConfigDatabase cd)
	{
		ArenaConfig.ArenaGrade arenaGrade = cd.get_ArenaConfig().GetArenaGradeById(arenaGradeId);
		int rank = getInstance().getPlayerRank(playerId, arenaGradeId);
		// Example: with topFew 10, rank 3 gives 10 - 3 + 1 = 8 points per hour and rank 10 gives
		// 1. Rank 11 gives 0, and so does an unranked player (rank -1) or an unknown grade.
		if (arenaGrade == null || rank <= 0 || rank > arenaGrade.get_topFew())
			return 0;
		return arenaGrade.get_topFew() - rank + 1;
	}

	public static void genPlayerProtoByRobot(ConfigDatabase cd, RobotConfig.Robot robot, GameProtocolsForClient.GC_QueryArenaPlayerInfoRes.Builder builder)
	{
		builder.setPlayer(FCProtoUtil.genPlayerProtoByRobot(cd, robot));
	}

	public static CommonProtocols.PlayerRecord genPlayerRecordProbufFromRobot(ConfigDatabase cd, int robotId, int speed, int rank)
	{
		String name = ServerDataGS.nameMgr.findRobPlayerNameById(robotId);
		// A robot with no registered name gets an empty name instead of null, which the protobuf
		// setter would reject.
		return CommonProtocols.PlayerRecord.newBuilder().setPlayerId(robotId).setPlayerName(name == null ? "" : name).setSpeed(speed)
			.setRank(rank).build();
	}

	public static CommonProtocols.PlayerRecord genPlayerRecordProbufFromPlayerNode(PlayerNode playerNode, int speed, int rank)
	{
		return CommonProtocols.PlayerRecord.newBuilder().setPlayerId(playerNode.getPlayerId()).setPlayerName(playerNode.getGamePlayer().getFixName())
			.setSpeed(speed).setRank(rank).build();
	}

	// BPLog 冠军赛排名: 每个等级的前列名次
	public static void bpRank()
	{
		ConfigDatabase cd = CfgDB.getDefautConfig();
		for (int arenaGradeId : getInstance().getArenaGradesList())
		{
			ArenaConfig.ArenaGrade arenaGrade = cd.get_ArenaConfig().GetArenaGradeById(arenaGradeId);
			if (arenaGrade == null)
				continue;
			// Logs one line for each ranked place up to the grade's topFew, giving grade id, rank
			// and player id separated by bars. Grades missing from the config are skipped.
			for (Map.Entry<Integer, Integer> entry : getInstance().topFew(arenaGradeId, arenaGrade.get_topFew()).entrySet())
				bpLogger.info("arenaRank|" + arenaGradeId + "|" + entry.getValue() + "|" + entry.getKey());
		}
	}
}
