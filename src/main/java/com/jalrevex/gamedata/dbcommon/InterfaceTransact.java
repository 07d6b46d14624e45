/*
 * Contract for a unit of database work: doProc runs statements on a given connection and parks
 * them in arrays the caller supplies, and getName labels the unit.
 */
package com.jalrevex.gamedata.dbcommon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public interface InterfaceTransact
{
	abstract public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException;
	abstract public String getName();
}
