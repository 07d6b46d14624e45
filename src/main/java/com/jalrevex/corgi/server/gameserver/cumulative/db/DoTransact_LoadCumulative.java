/*
 * A database transaction that fills a caller-supplied map with every player's cumulative data
 * through RowCumulativeData, using query slot 0; the caller reads getResult afterwards to learn
 * whether the load finished.
 */
package com.jalrevex.corgi.server.gameserver.cumulative.db;

import com.jalrevex.corgi.server.gameserver.cumulative.data.CumulativeData;
import com.jalrevex.gamedata.dbcommon.InterfaceTransact;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.rowset.CachedRowSet;

/**
 * Loads the whole cumulative table into the given map; result is 1 once it is read.
 */
public class DoTransact_LoadCumulative implements InterfaceTransact
{
	@Override
	public String getName()
	{
		return this.getClass().getSimpleName();
	}

	private ConcurrentHashMap<Integer, CumulativeData> playerId_cumulatives;

	private int result = -1;

	public int getResult()
	{
		return result;
	}

	public DoTransact_LoadCumulative(ConcurrentHashMap<Integer, CumulativeData> playerId_cumulatives)
	{
		this.playerId_cumulatives = playerId_cumulatives;
	}

	@Override
	public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
	{
		// Reset to -1 first so a rerun that throws partway reports failure rather than an earlier
		// success.
		result = -1;
		RowCumulativeData.selectPrivateList(0, con, vps, vrs, playerId_cumulatives);
		result = 1;
	}
}
