/*
 * Wraps the deletion of one player's account as a transaction for DBEasy.doTransact. The caller
 * sets playerId before handing the object over.
 */
package com.jalrevex.gamedata.player.db.accountclear;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.gamedata.dbcommon.InterfaceTransact;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class DoTransact_AccountClear implements InterfaceTransact{
	
	private int playerId;

	@Override
	public String getName()
	{
		return getClass().getSimpleName();
	}

	public int getPlayerId()
	{
		return playerId;
	}

	public void setPlayerId(int playerId)
	{
		this.playerId = playerId;
	}
	@Override
	public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs)
			throws SQLException {
		
		ConfigDatabase cd = CfgDB.getDefautConfig();

		// Starts at -1 and increments to 0, so deleteAccout fills vps and vrs from slot 0 upward.
		int queryIndex = -1;

		queryIndex++;
		AccountClearUtil.deleteAccout(queryIndex, con, vps, vrs, cd, playerId);
	}

}
