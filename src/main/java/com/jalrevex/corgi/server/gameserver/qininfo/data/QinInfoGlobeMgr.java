/*
 * Keeps the server-wide qin info leaderboard as a single eagerly created instance. updateRank
 * refreshes one player's entry from his QinInfoData and then calls genRanks. genRanks sorts every
 * entry, numbers them from 1, and builds a new map plus a protobuf list of the top 50. Writers are
 * synchronized on the instance. Readers get whichever map or list reference was last installed,
 * and the rank numbers are written into the shared entry objects.
 */
package com.jalrevex.corgi.server.gameserver.qininfo.data;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.gameserver.qininfo.data.struct.QinInfoRank;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class QinInfoGlobeMgr
{
	/**
	 * This list holds at most 50 entries, as snapshots converted by toProtocolBuf when they were
	 * built.
	 */
	private List<CommonProtocols.QinInfoRank>							ranksList_proto = new CopyOnWriteArrayList<CommonProtocols.QinInfoRank>();
	private Map<Integer, QinInfoRank>									ranksMap = new ConcurrentHashMap<Integer, QinInfoRank>();
	public QinInfoRank getRankByPlayerId(int playerId)
	{
		return ranksMap.get(playerId);
	}

	/**
	 * Orders entries by higher best streak first, then earlier achieveTime, then lower player id.
	 * For example, streak 7 against streak 5 gives 5 - 7 = -2, so the streak of 7 comes first.
	 */
	public static class QinInfoRankComparator implements Comparator<QinInfoRank>
	{
		@Override
		public int compare(QinInfoRank o1, QinInfoRank o2)
		{
			int result = o2.getMaxContinueRightCount() - o1.getMaxContinueRightCount();
			if(result == 0)
			{
				// The long difference is reduced to 1 or -1 rather than cast to int, so large time
				// gaps keep their sign.
				long r = o1.getAchieveTime() - o2.getAchieveTime();
				if (r != 0)
					result = (r > 0 ? 1 : -1);
				else
					result = o1.getPlayerId() - o2.getPlayerId();
			}
			return result;
		}
	}
	
	public synchronized void genRanks()
	{
		List<QinInfoRank> ranksList_tmp = new CopyOnWriteArrayList<QinInfoRank>();
		List<CommonProtocols.QinInfoRank> ranksList_proto_tmp = new CopyOnWriteArrayList<CommonProtocols.QinInfoRank>();
		Map<Integer, QinInfoRank> ranksMap_tmp = new ConcurrentHashMap<Integer, QinInfoRank>();
		
		// The map values are copied into a list so they can be sorted.
		List<QinInfoRank> ranksList = new ArrayList<QinInfoRank>();
		ranksList.addAll(ranksMap.values());
		Collections.sort(ranksList, new QinInfoRankComparator());
		for (int i = 0; i < ranksList.size(); i++)
		{
			QinInfoRank qinInfoRank = ranksList.get(i);
			qinInfoRank.setRank(i+1);
			ranksMap_tmp.put(qinInfoRank.getPlayerId(), qinInfoRank);
		}
		
		// Only the first 50 sorted entries reach the protocol list, while the map keeps every
		// entry.
		for ( int i = 0; i < ranksList.size() && i < 50; i++)
		{
			ranksList_tmp.add(ranksList.get(i));
			ranksList_proto_tmp.add(ranksList.get(i).toProtocolBuf());
		}
		// New collections replace the fields instead of being changed in place.
		ranksMap = ranksMap_tmp;
		ranksList_proto = ranksList_proto_tmp;
	}

	/**
	 * Enters the player with his best right streak (achieved now when it grew) and name, and
	 * ranks everybody again; the player's entry is returned.
	 */
	public synchronized QinInfoRank updateRank(PlayerNode playerNode)
	{
		QinInfoData qinInfoData = playerNode.getPlayerInfo().getQinInfoData();
		QinInfoRank qinInfoRank = ranksMap.get(playerNode.getPlayerId());
		if (qinInfoRank == null)
		{
			qinInfoRank = new QinInfoRank();
			qinInfoRank.setPlayerId(playerNode.getPlayerId());
			// The new entry is stored before genRanks runs, so it gets a rank in this pass.
			ranksMap.put(playerNode.getPlayerId(), qinInfoRank);
		}
		// achieveTime changes only when the streak value changes, so in a tie the player who
		// reached that streak first keeps the better place.
		if (qinInfoRank.getMaxContinueRightCount() != qinInfoData.getMaxContinueRightCount())
		{
			qinInfoRank.setMaxContinueRightCount(qinInfoData.getMaxContinueRightCount());
			qinInfoRank.setAchieveTime(System.currentTimeMillis());
		}
		qinInfoRank.setPlayerName(playerNode.getGamePlayer().getFixName());
		genRanks();
		return qinInfoRank;
	}

	/**
	 * The instance is created when the class is loaded.
	 */
	private static QinInfoGlobeMgr qinInfoGlobeMgr = new QinInfoGlobeMgr();

	private QinInfoGlobeMgr()
	{

	}

	public static synchronized QinInfoGlobeMgr getInstance()
	{
		return qinInfoGlobeMgr;
	}
	/**
	 * Returns the live list, which the next genRanks replaces.
	 */
	public List<CommonProtocols.QinInfoRank> getRanksList_proto()
	{
		return ranksList_proto;
	}
}
