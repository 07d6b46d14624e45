/*
 * Reads and raises, in the manager database, how many codes of one batch an account has used, each
 * call using slot index of vps and vrs and calling DBEasy.closeRowSet on it first. A caller reads
 * the count, then inserts a first row or increments the existing one. The update changes no row
 * when the account has none for the batch, so the insert is needed for its first code.
 */
package com.jalrevex.corgi.server.gameserver.exchangeCode.db;

import com.jalrevex.corgi.server.gameserver.exchangeCode.data.ExchangeCode;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

/**
 * Table exchange_code_used_count of the manager database: how many codes of a batch each account
 * has used.
 */
public class ExchangeCodeUsedCountDB
{
	// 0 when the account has no row for the code's batch
	public static int getUsedExchangeCodeCount(int index, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int accountId, ExchangeCode code) throws SQLException
	{
		String sql = "select used_count from exchange_code_used_count where account_id = ? and config_id = ?";
		vps[index] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, index);
		vrs[index] = DBEasy.doPrivateQuery(vps[index], sql, accountId, code.getConfigId());
		if (vrs[index] != null && vrs[index].next())
			return vrs[index].getInt("used_count");
		return 0;
	}

	public static void addUsedExchangeCodeCount(int index, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int accountId, ExchangeCode code) throws SQLException
	{
		// Adds one in SQL rather than writing back the value read earlier, so the stored count is
		// the base.
		String sql = "update exchange_code_used_count set used_count = used_count + 1 where account_id = ? and config_id = ?";
		vps[index] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, index);
		DBEasy.doPrivateUpdate(vps[index], sql, accountId, code.getConfigId());
	}

	public static void insertUsedExchangeCodeCount(int index, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int accountId, ExchangeCode code) throws SQLException
	{
		// Starts at 1 because the row is created by the account's first code of the batch.
		String sql = "insert into exchange_code_used_count(account_id, config_id, used_count) values(?, ?, 1)";
		vps[index] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, index);
		DBEasy.doPrivateUpdate(vps[index], sql, accountId, code.getConfigId());
	}
}
