package com.jalrevex.corgi.server.gameserver.playername.db;

import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.dbcommon.InterfaceTransact;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The id_name table (player id and player name) on the game database.
 */
public class NameMgrDB
{
	private static final Logger logger = LoggerFactory.getLogger(NameMgrDB.class);

	/**
	 * Sets the name of a player that has none yet; false when the name is taken or the write fails.
	 */
	public static boolean updatePlayerName(PlayerNode playerNode, String name)
	{
		DoTransact_Update_PlayerName tt = new DoTransact_Update_PlayerName(name, playerNode);
		return doTransact(tt) && tt.getResult() == 1;
	}

	/**
	 * Renames a player; false when the name is taken or the write fails.
	 */
	public static boolean changePlayerName(PlayerNode playerNode, String name)
	{
		DoTransact_Change_PlayerName tt = new DoTransact_Change_PlayerName(name, playerNode);
		return doTransact(tt) && tt.getResult() == 1;
	}

	public static void insertPlayerNameIds(final int playerId, final String playerName)
	{
		doTransact(new InterfaceTransact()
		{
			@Override
			public String getName()
			{
				return "InsertPlayerNameIds";
			}

			@Override
			public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
			{
				RowPlayerNameId.insertPlayerNameIds(0, con, vps, playerId, playerName);
			}
		});
	}

	/**
	 * The ids of all players of this exact name.
	 */
	public static ArrayList<Integer> findPlayerNamesIds(String name)
	{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (String id : DBEasy.doQueryStringList(ServerDataGS.dbCluster.getGameDBClient(), "select player_id from id_name where player_name = ?", new Object[] { name }))
		{
			ids.add(Integer.parseInt(id));
		}
		return ids;
	}

	private static boolean doTransact(InterfaceTransact tt)
	{
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		Connection con = null;
		try
		{
			con = dbClient.getConnection();
			return DBEasy.doTransact(con, tt);
		}
		catch (SQLException e)
		{
			logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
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
					logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
				}
			}
		}
	}
}
