/*
 * Checks and claims activation codes in activate_state, all inside the caller's transaction slots.
 * Each method puts its statement in vps[context], and queries also fill vrs[context], so the index
 * the caller picks decides which slots are reused and later closed by DBEasy.doTransact. The
 * existence checks share one helper that reports whether any row came back. Claiming a code is a
 * conditional update that only matches rows whose account_idx is still 0.
 */
package com.jalrevex.gamedata.account.db;

import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

/**
 * Rows of activate_state: an activation code and the account that used it (0 while unused).
 */
public class RowActivateState
{
	/**
	 * Closes any row set still in the slot before replacing it. Returns true when the query gave
	 * at least one row, and false when it gave no rows or a null row set.
	 */
	private static boolean exists(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String sql, Object param) throws SQLException
	{
		vps[context] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, context);
		vrs[context] = DBEasy.doPrivateQuery(vps[context], sql, param);
		return vrs[context] != null && vrs[context].next();
	}

	public static boolean activateCodeExist(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String activationCode) throws SQLException
	{
		return exists(context, con, vps, vrs, "select account_idx from activate_state where activation_code = ?", activationCode);
	}

	public static boolean activateCodeUsed(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String activationCode) throws SQLException
	{
		// Unlike activateCodeExist, a code that is present but still unclaimed (account_idx 0)
		// gives false here.
		return exists(context, con, vps, vrs, "select account_idx from activate_state where activation_code = ? and account_idx <> 0", activationCode);
	}

	public static boolean hasActivated(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int accountId) throws SQLException
	{
		return exists(context, con, vps, vrs, "select activation_code from activate_state where account_idx = ?", accountId);
	}

	// 只改仍未使用的激活码
	public static boolean updateActivateState(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int accountId, String activationCode) throws SQLException
	{
		// A code already bound to an account matches no row, so the method returns false instead
		// of moving the code to another account.
		String sql = "update activate_state set account_idx = ? where activation_code = ? and account_idx = 0";
		vps[context] = con.prepareStatement(sql);
		return DBEasy.doPrivateUpdate(vps[context], sql, accountId, activationCode);
	}
}
