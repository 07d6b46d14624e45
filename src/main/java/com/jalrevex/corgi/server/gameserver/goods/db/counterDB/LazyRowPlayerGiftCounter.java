package com.jalrevex.corgi.server.gameserver.goods.db.counterDB;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the gift counter row of a player on first use rather than with the player.
 */
public class LazyRowPlayerGiftCounter
{
	private static final Logger logger = LoggerFactory.getLogger(LazyRowPlayerGiftCounter.class);

	/**
	 * Fills the player's gift counter data from the stored blob; a player without a row gets
	 * empty counters. When the read fails the data stays unloaded, so the next use tries again.
	 */
	public static void getPlayerGiftCounterData(PlayerNode playerNode)
	{
		String sql = "select player_gift_counter_data from player_gift_counter where player_id=?";
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		Connection con = null;
		try
		{
			con = dbClient.getConnection();
			DBProtocolsForServer.PlayerGiftCounterDB proto = DBProtocolsForServer.PlayerGiftCounterDB.getDefaultInstance();
			try (PreparedStatement ps = con.prepareStatement(sql); CachedRowSet rs = DBEasy.doPrivateQuery(ps, sql, playerNode.getPlayerId()))
			{
				if (rs.next() && rs.getBytes("player_gift_counter_data") != null)
				{
					proto = DBProtocolsForServer.PlayerGiftCounterDB.parseFrom(rs.getBytes("player_gift_counter_data"));
				}
			}
			playerNode.getPlayerInfo().getPlayerGiftCounterData().fromProtoBuff(proto);
		}
		catch (Exception e)
		{
			logger.error("load player_gift_counter failed, playerId = {}", playerNode.getPlayerId(), e);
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
