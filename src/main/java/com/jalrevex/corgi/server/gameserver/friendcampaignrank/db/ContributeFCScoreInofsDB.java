/*
 * Saves a player's FCScoreData at once, not asynchronously. Each field goes into its own
 * fc_rank_info column: the friend points as the comma-separated id:points text from
 * friendPointsToString, and the reward flag as 1 or 0. RowContributeFCScoreInfos reads the same
 * columns back through FCScoreData.load.
 */
package com.jalrevex.corgi.server.gameserver.friendcampaignrank.db;

import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.data.FCScoreData;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes a player's friend campaign points as the player's one fc_rank_info row.
 */
public class ContributeFCScoreInofsDB
{
	private static final Logger logger = LoggerFactory.getLogger(ContributeFCScoreInofsDB.class);

	public static boolean replaceCurrentFCRankData(int playerId, FCScoreData fcScoreData)
	{
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		Connection con = null;
		try
		{
			con = dbClient.getConnection();
			String sql = "replace into fc_rank_info (player_id,self_point,friend_points,last_point,update_time,last_update_time,cycle_end_time,reward_picked) values (?,?,?,?,?,?,?,?)";
			try (PreparedStatement ps = con.prepareStatement(sql))
			{
				// The result of doPrivateUpdate is returned as it is; try-with-resources closes
				// the statement before finally returns the connection.
				return DBEasy.doPrivateUpdate(ps, sql, playerId, fcScoreData.getSelfPoint(), fcScoreData.friendPointsToString(),
						fcScoreData.getLastPoint(), fcScoreData.getUpdateTime(), fcScoreData.getLastUpdateTime(), fcScoreData.getCycleEndTime(),
						fcScoreData.isRewardPicked() ? 1 : 0);
			}
		}
		catch (SQLException e)
		{
			// Any SQL failure, whether getting the connection, preparing or updating, is logged
			// with its stack trace and reported as false.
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
