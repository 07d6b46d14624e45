/*
 * SQL helpers for the account_local table. Each helper stores its statement in vps[context] and
 * any result set in vrs[context], so the caller's slots hold them afterwards. A device's
 * quick-login row has a null email; updatePrivateAccount binds it by setting email and password,
 * after which the udid lookups no longer find it. account_idx links each row to the public account
 * row.
 */
package com.jalrevex.gamedata.account.db;

import com.jalrevex.corgi.protocol.AuthProtocolsForClient;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

/**
 * Rows of account_local: a device's quick-login account (email still null) or an account with an
 * email and password, each linked to its public account.
 */
public class RowAccount_Local
{
	/**
	 * Closes the slot's previous row set before querying, and on true leaves the cursor on the
	 * first row so callers can read account_idx from vrs[context].
	 */
	private static boolean exists(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String sql, Object... params) throws SQLException
	{
		vps[context] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, context);
		vrs[context] = DBEasy.doPrivateQuery(vps[context], sql, params);
		return vrs[context] != null && vrs[context].next();
	}

	/**
	 * Returns whatever DBEasy.doPrivateUpdate reports; the two insert helpers below discard it.
	 */
	private static boolean update(int context, Connection con, PreparedStatement[] vps, String sql, Object... params) throws SQLException
	{
		vps[context] = con.prepareStatement(sql);
		return DBEasy.doPrivateUpdate(vps[context], sql, params);
	}

	// 该设备是否有可绑定（还没有邮箱）的账号
	public static boolean selectPrivateCountByUDID(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String udid) throws SQLException
	{
		// Once a row has an email, it is no longer counted for its device.
		return exists(context, con, vps, vrs, "select account_idx from account_local where udid = ? and email is null", udid);
	}

	public static boolean selectPrivateCountByEmail(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String email) throws SQLException
	{
		// Matches on email alone, whatever the password.
		return exists(context, con, vps, vrs, "select account_idx from account_local where email = ?", email);
	}

	public static boolean selectPrivateCountByEmailAndPassword(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String email, String password)
			throws SQLException
	{
		// The password is compared by SQL equality, so the caller must pass it in the same form it
		// was stored in.
		return exists(context, con, vps, vrs, "select account_idx from account_local where email = ? and password = ?", email, password);
	}

	public static boolean selectPrivateAuthAccount(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String email, String password,
			AuthProtocolsForClient.AC_LoginRes.Builder ac_LoginResBuilder) throws SQLException
	{
		// LIMIT 1: with several matching rows, the account comes from whichever row the database
		// returns first.
		if (!exists(context, con, vps, vrs, "select account_idx from account_local where email = ? and password = ? LIMIT 1", email, password))
			return false;
		ac_LoginResBuilder.setAccountID(vrs[context].getInt("account_idx"));
		return true;
	}

	// 设备的快速登录账号
	public static boolean selectPrivateAuthAccount(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String udid,
			AuthProtocolsForClient.AC_LoginRes.Builder ac_LoginResBuilder) throws SQLException
	{
		// Same lookup as selectPrivateCountByUDID, but also reports the account id.
		if (!exists(context, con, vps, vrs, "select account_idx from account_local where udid = ? and email is null LIMIT 1", udid))
			return false;
		ac_LoginResBuilder.setAccountID(vrs[context].getInt("account_idx"));
		return true;
	}

	public static void insertPrivateAccount(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String email, String password, int accountId, String udid)
			throws SQLException
	{
		update(context, con, vps, "insert into account_local (email, password, account_idx, udid) values (?, ?, ?, ?)", email, password, accountId, udid);
	}

	public static void insertPrivateQuickLogin(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, CommonProtocols.DeviceInfo deviceInfo, int accountId)
			throws SQLException
	{
		// deviceInfo must be non-null here, unlike in RowAccount.insertPrivateAccount; email and
		// password are not set by this insert.
		update(context, con, vps, "insert into account_local (account_idx, udid) values (?, ?)", accountId, deviceInfo.getUDID());
	}

	// 给设备的快速登录账号设上邮箱和密码
	public static boolean updatePrivateAccount(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String email, String password, String udid)
			throws SQLException
	{
		// Only rows still without an email change. Every such row of the device gets the same
		// email and password, and a device that is already bound matches no row.
		return update(context, con, vps, "update account_local set email = ?, password = ? where udid = ? and email is null", email, password, udid);
	}

	public static boolean updatePrivateResetPassword(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String email, String oldPassword,
			String newPassword) throws SQLException
	{
		// A wrong old password matches no row, so nothing changes.
		return update(context, con, vps, "update account_local set password = ? where email = ? and password = ?", newPassword, email, oldPassword);
	}
}
