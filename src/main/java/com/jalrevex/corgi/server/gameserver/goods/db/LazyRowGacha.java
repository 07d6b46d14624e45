package com.jalrevex.corgi.server.gameserver.goods.db;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.goods.data.GachaSpecialMultiPartData;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the gacha row of a player on first use rather than with the player.
 */
public class LazyRowGacha
{
	private static final Logger logger = LoggerFactory.getLogger(LazyRowGacha.class);

	/**
	 * A player without a row gets the config's parts with zero counters. Returns null when the
	 * read fails, so the next call tries again.
	 */
	public static GachaSpecialMultiPartData getSpecialMultiPartData(int playerId, ConfigDatabase cd)
	{
		String sql = "select special_multi_part_data from gacha where player_id=?";
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		Connection con = null;
		try
		{
			con = dbClient.getConnection();
			DBProtocolsForServer.GachaSpecialMultiPartData proto = DBProtocolsForServer.GachaSpecialMultiPartData.getDefaultInstance();
			try (PreparedStatement ps = con.prepareStatement(sql); CachedRowSet rs = DBEasy.doPrivateQuery(ps, sql, playerId))
			{
				if (rs.next() && rs.getBytes("special_multi_part_data") != null)
				{
					proto = DBProtocolsForServer.GachaSpecialMultiPartData.parseFrom(rs.getBytes("special_multi_part_data"));
				}
			}
			GachaSpecialMultiPartData data = new GachaSpecialMultiPartData();
			data.fromProtoBuf(proto, cd);
			return data;
		}
		catch (Exception e)
		{
			logger.error("load gacha failed, playerId = {}", playerId, e);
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
				catch (Exception e)
				{
					logger.warn("return connection failed: {}", e.getMessage());
				}
			}
		}
	}
}
