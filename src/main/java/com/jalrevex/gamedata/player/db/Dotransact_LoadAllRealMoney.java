/*
 * Implements the transaction interface; doProc runs no statements on the connection, and getName
 * reports the simple class name.
 */
package com.jalrevex.gamedata.player.db;

import com.jalrevex.gamedata.dbcommon.InterfaceTransact;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class Dotransact_LoadAllRealMoney implements InterfaceTransact
{

	@Override
	public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
	{

	}

	@Override
	public String getName()
	{
		return this.getClass().getSimpleName();
	}

}
