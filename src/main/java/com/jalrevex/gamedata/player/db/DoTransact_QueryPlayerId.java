/*
 * Transaction that looks up a player id by name through RowPlayerNameId and keeps it for
 * getPlayerId; getSafePlayerId separately parses an id string.
 */
package com.jalrevex.gamedata.player.db;

import com.jalrevex.corgi.server.gameserver.playername.db.RowPlayerNameId;
import com.jalrevex.gamedata.dbcommon.InterfaceTransact;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class DoTransact_QueryPlayerId implements InterfaceTransact
{

	private String	playerName;
	private int			playerId;

	@Override
	public String getName()
	{
		return this.getClass().getSimpleName();
	}

	public DoTransact_QueryPlayerId(String playerName)
	{
		this.playerName = playerName;
	}

	/**
	 * Holds 0 until doProc has run.
	 */
	public int getPlayerId()
	{
		return playerId;
	}

	/**
	 * Integer.valueOf throws NumberFormatException for null or non-numeric input, which is caught,
	 * so "42" gives 42 while "abc" gives 0.
	 */
	public static int getSafePlayerId(String strId)
	{
		try
		{
			Integer id = Integer.valueOf(strId);

			if (id == null)
			{
				return 0;
			}
			else
			{
				return id;
			}
		} catch (Exception e)
		{
			return 0;
		}
	}

	@Override
	public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
	{
		int queryIndex = -1;

		queryIndex++;
		playerId = RowPlayerNameId.queryPlayerIdByName(queryIndex, con, vps, vrs, playerName);
	}

}
