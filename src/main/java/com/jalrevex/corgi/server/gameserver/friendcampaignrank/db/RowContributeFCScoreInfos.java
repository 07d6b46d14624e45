/*
 * Reads the whole of fc_rank_info in one query. For each player in memory it loads the row into
 * FCScoreData, moves those points forward to the cycle that holds now, then puts the current and
 * the previous points into FCRankMgr's two ranks. Returns false only when the read fails.
 */
package com.jalrevex.corgi.server.gameserver.friendcampaignrank.db;

import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.data.FCRankMgr;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.data.FCScoreData;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads every fc_rank_info row into the player's FCScoreData and the server's ranks. Players that
 * are not in memory are skipped.
 */
public class RowContributeFCScoreInfos
{
	private static final Logger logger = LoggerFactory.getLogger(RowContributeFCScoreInfos.class);

	public static boolean init()
	{
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		Connection con = null;
		try
		{
			con = dbClient.getConnection();
			String sql = "select * from fc_rank_info";
			try (PreparedStatement ps = con.prepareStatement(sql))
			{
				CachedRowSet rs = DBEasy.doPrivateQuery(ps, sql);
				// One now serves every row, so all players are moved to the same cycle.
				long now = System.currentTimeMillis();
				while (rs.next())
				{
					int playerId = rs.getInt("player_id");
					PlayerNode playerNode = ServerDataGS.playerManager.getMemoryPlayerNode(playerId);
					// The rows of these players stay in the table untouched and never reach the
					// ranks.
					if (playerNode == null || playerNode.getGamePlayer() == null)
					{
						continue;
					}
					FCScoreData fcScoreData = playerNode.getGamePlayer().getFcScoreData();
					fcScoreData.load(rs.getInt("self_point"), rs.getString("friend_points"), rs.getInt("last_point"), rs.getLong("update_time"),
							rs.getLong("last_update_time"), rs.getLong("cycle_end_time"), rs.getInt("reward_picked") != 0);
					// The refresh has to follow load. A row saved in the cycle just before now's,
					// where cycleEndTime equals the next refresh time minus 86400000, moves its
					// points to last. An older row drops them, so stale points never enter the
					// current rank.
					fcScoreData.refreshContributeFCScoreInfos(now, playerNode.getGamePlayer().getVipLevel());
					// addRank drops entries of 0 points or less, so only players with points
					// appear; type 1 is the current cycle and type 2 the previous one.
					FCRankMgr.getInstance().addRank(fcScoreData.getCurrentSimpleFCScoreInfo(playerId), 1);
					FCRankMgr.getInstance().addRank(fcScoreData.getLastSimpleFCScoreInfo(playerId), 2);
				}
			}
			// True once every row has been read, however many were skipped.
			return true;
		}
		catch (SQLException e)
		{
			logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
			return false;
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
					logger.warn("{}", e.getMessage());
				}
			}
		}
	}
}
