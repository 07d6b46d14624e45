/*
 * Checks and records, in the manager database, that an account has used a code: one method looks
 * for the account and code row, the other inserts it, both in slot index of vps and vrs.
 */
package com.jalrevex.corgi.server.gameserver.exchangeCode.db;

import com.jalrevex.corgi.server.gameserver.exchangeCode.data.ExchangeCode;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

/**
 * Table exchange_code_used of the manager database: the codes each account has used.
 */
public class ExchangeCodeUsedDB
{
	public static boolean isUsedBySamePlayer(int index, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int accountId, ExchangeCode code) throws SQLException
	{
		// Only tests that a row exists; no column is read.
		String sql = "select 1 from exchange_code_used where account_id = ? and code = ?";
		vps[index] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, index);
		vrs[index] = DBEasy.doPrivateQuery(vps[index], sql, accountId, code.getCode());
		// A null rowset counts as not used.
		return vrs[index] != null && vrs[index].next();
	}

	public static void addUsedExchangeCode(int index, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int accountId, ExchangeCode code) throws SQLException
	{
		String sql = "insert into exchange_code_used(account_id, code) values(?, ?)";
		vps[index] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, index);
		DBEasy.doPrivateUpdate(vps[index], sql, accountId, code.getCode());
	}
}
