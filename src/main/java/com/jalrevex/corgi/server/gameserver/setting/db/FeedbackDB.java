/*
 * Writes and reads player feedback rows in the feedback_info table through the manager database
 * client. Both insert methods build SQL with String.format, pass the content through
 * escapeSqlString and stamp the current time formatted in the configured time zone. They then
 * queue the statement as an asynchronous update, so they return before the row is written.
 * queryFeedbackList runs a blocking query and turns each row into a Feedback protobuf message.
 */
package com.jalrevex.corgi.server.gameserver.setting.db;

import com.jalrevex.corgi.gameconfiguration.AreaData;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeedbackDB
{
	private static final Logger logger = LoggerFactory.getLogger(FeedbackDB.class);

	public static void insertFeedback(int accountId, int playerId, int type, String content)
	{
		String sendTimeStr = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), System.currentTimeMillis(), 1);

		// A top-level entry fills the second value with the account id and leaves the third and
		// fifth at 0, while insertFeedbackReply fills the third and fifth and leaves the second at
		// 0.
		String sql = String
				.format("insert into feedback_info values(0,%d,0,%d,0,%d,'%s','%s')",
						accountId,
						AreaData.getAreaId(),
						type,
						escapeSqlString(content),
						sendTimeStr);
		ServerDataGS.dbCluster.getManagerDbClient().executeAsynchronousUpdate(playerId, sql);
	}

	/**
	 * Doubles every backslash, then every single quote: it's becomes it''s, and a\b becomes a\\b.
	 * On null it returns null, which %s then writes as the text null between the quotes.
	 */
	private static String escapeSqlString(String value)
	{
		if (value == null)
		{
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	public static void insertFeedbackReply(int replyPlayerId, int parentInfoId, int type, String content)
	{
		String sendTimeStr = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), System.currentTimeMillis(), 1);

		String sql = String
				.format("insert into feedback_info values(0,0,%d,%d,%d,%d,'%s','%s')",
						replyPlayerId,
						AreaData.getAreaId(),
						parentInfoId,
						type,
						escapeSqlString(content), sendTimeStr);
		ServerDataGS.dbCluster.getManagerDbClient().executeAsynchronousUpdate(0, sql);
	}

	/**
	 * Matches rows where the given id is either the author or the reply author, newest info_id
	 * first, at most size rows. On SQLException it logs the error and returns whatever rows were
	 * already read, possibly none, instead of throwing.
	 */
	public static ArrayList<CommonProtocols.Feedback> queryFeedbackList(int playerId, int size)
	{
		ArrayList<CommonProtocols.Feedback> Feedbacks = new ArrayList<CommonProtocols.Feedback>();
		String sql = String.format("select * from feedback_info where player_id=%d or reply_player_id=%d  order by info_id desc limit %d", playerId, playerId, size);
		CachedRowSet rs = null;
		try
		{
			rs = ServerDataGS.dbCluster.getManagerDbClient().executeQuery(sql);
			while (rs.next())
			{
				CommonProtocols.Feedback.Builder f = CommonProtocols.Feedback.newBuilder();
				f.setInfoId(rs.getInt("info_id"));
				f.setPlayerId(rs.getInt("player_id"));
				f.setParentInfoId(rs.getInt("parent_info_id"));
				// The reply_player_id column fills the message's parent-info player field.
				f.setParentInfoPlayerId(rs.getInt("reply_player_id"));
				f.setArea(rs.getInt("area"));
				f.setType(rs.getInt("type"));
				f.setContent(rs.getString("content"));
				// The send time is sent to the client as epoch milliseconds.
				f.setSendTime(rs.getDate("send_time").getTime());
				Feedbacks.add(f.build());
			}
		} catch (SQLException e)
		{
			logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));

		} finally
		{
			// rs stays null when executeQuery throws, so there is nothing to close.
			if (rs != null)
			{
				try
				{
					rs.close();
				} catch (SQLException e)
				{
					logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
				}
			}
		}
		return Feedbacks;
	}

}
