/*
 * Loads one player's meridian data during player loading. selectPrivateList prepares a one-row
 * query in the caller's statement and row-set slot at queryIndex and installs a new MeridianData
 * on the player. It then fills that data from the stored protobuf blob when a row with a non-null
 * blob exists. A missing row, a null column or an unreadable blob all leave the player with an
 * empty MeridianData.
 */
package com.jalrevex.corgi.server.gameserver.meridian.db;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.meridian.data.MeridianData;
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
 * Loads the meridian row that MeridianDB writes (one protobuf blob per player).
 */
public class RowMeridian
{
	private static final Logger	logger	= LoggerFactory.getLogger(RowMeridian.class);

	public static void selectPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
		throws SQLException
	{
		String sql = "select meridian_info from meridian where player_id=? limit 1";
		vps[queryIndex] = con.prepareStatement(sql);
		// Whatever row set this slot held is passed to closeRowSet before the slot is overwritten
		// with the new query's result.
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		// fromDBProtoBuf fills the player's MeridianData, so the new one is set first
		MeridianData meridianData = new MeridianData();
		playerNode.getPlayerInfo().setMeridianData(meridianData);
		if (vrs[queryIndex] != null && vrs[queryIndex].next())
		{
			byte[] meridianInfo = vrs[queryIndex].getBytes("meridian_info");
			if (null != meridianInfo)
			{
				try
				{
					meridianData.fromDBProtoBuf(playerNode, DBProtocolsForServer.MeridianInfo.parseFrom(meridianInfo));
				}
				catch (InvalidProtocolBufferException e)
				{
					// parseFrom throws before fromDBProtoBuf runs, so a corrupt blob leaves the
					// newly installed MeridianData empty and loading carries on.
					logger.error(ExceptionUtils.getStackTrace(e));
				}
			}
		}
	}
}
