/*
 * Loads a player's mystery shop row into the player's in-memory MysteryerData. The statement and
 * row set are stored in the caller's arrays at queryIndex, and any row set already held there is
 * closed first. Goods and counter blobs are gathered into protobuf builders and turned into the
 * data object only after all rows are read.
 */
package com.jalrevex.corgi.server.gameserver.mysteryer.db;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.mysteryer.data.MysteryerData;
import com.jalrevex.corgi.server.gameserver.mysteryer.util.MysteryerProtoUtil;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowMysteryer
{
	private static final Logger logger = LoggerFactory.getLogger(RowMysteryer.class);

	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode) throws SQLException
	{
		String sql = "select * from mysteryer where player_id=?";
		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] {playerNode.getPlayerId()});

		MysteryerData myData = null;
		// If no row set comes back, the player's data is left as it was; an empty result still
		// runs the conversions below, with empty messages.
		if (null != vrs[queryIndex])
		{
			CachedRowSet rs = vrs[queryIndex];

			myData = playerNode.getPlayerInfo().getMysteryerData();
			DBProtocolsForServer.MysteryerGoods.Builder goodsBuilder = DBProtocolsForServer.MysteryerGoods.newBuilder();
			DBProtocolsForServer.MysteryerCounters.Builder counterBuilder = DBProtocolsForServer.MysteryerCounters.newBuilder();

			// Each row overwrites the scalar fields, so the last row wins, while mergeFrom merges
			// every row's blob into the same builder.
			while (rs.next())
			{
				myData.setActivityNum(rs.getInt("activity_num"));
				myData.setLastDeleteActivityNum(rs.getInt("last_delete_activity_num"));
				myData.setLastRefreshTime(rs.getLong("last_refresh_time"));

				byte[] goods_info = rs.getBytes("goods_info");
				if (null != goods_info)
				{
					try
					{
						goodsBuilder.mergeFrom(goods_info);
					}
					catch (InvalidProtocolBufferException e)
					{
						logger.error("load mysteryerData goods_info failed.");
					}
				}

				byte[] counter_info = rs.getBytes("counter_info");
				if (counter_info != null)
				{
					try
					{
						counterBuilder.mergeFrom(counter_info);
					}
					catch (InvalidProtocolBufferException e)
					{
						logger.error("load mysteryerData counter_info failed.");
					}
				}
			}

			MysteryerProtoUtil.fromGoodsDBProtoBuf(myData, goodsBuilder.build());

			MysteryerProtoUtil.fromCounterGroupDBProtoBuf(myData, counterBuilder.build());
		}
	}

}
