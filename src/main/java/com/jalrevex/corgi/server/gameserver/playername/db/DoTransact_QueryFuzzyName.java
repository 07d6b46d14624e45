/*
 * Runs a substring search on player names inside a transaction and keeps the map of player id to
 * name for the caller to read.
 */
package com.jalrevex.corgi.server.gameserver.playername.db;

import com.jalrevex.gamedata.dbcommon.InterfaceTransact;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

public class DoTransact_QueryFuzzyName implements InterfaceTransact
{
	private String fuzzyName;
	private Map<Integer, String> result;

	public Map<Integer, String> getResult()
	{
		// This is null until doProc has run, and empty when no name matches.
		return result;
	}

	public DoTransact_QueryFuzzyName(String fuzzyName)
	{
		this.fuzzyName = fuzzyName;
	}

	@Override
	public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
	{
		int queryIndex = -1;
		queryIndex++;
		result = RowPlayerNameId.fuzzyQueryPlayerName(queryIndex, con, vps, vrs, fuzzyName);
	}

	@Override
	public String getName()
	{
		return getClass().getSimpleName();
	}
}
