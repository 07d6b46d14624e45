/*
 * Stores and reads the link between an outside user id and a local account id for one login
 * channel. The lookup fills the response builder's account id, the insert-or-replace writes a new
 * link row, and the update changes the stored email. Every method places its prepared statement in
 * vps at the caller's context index and runs it through DBEasy.
 */
package com.jalrevex.gamedata.account.db;

import com.jalrevex.corgi.protocol.AuthProtocolsForClient;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class RowAccount_EFun
{
	public static boolean updatePrivateEmail(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String email, String x_userid)
			throws SQLException
	{
		// Changes the email on each row with this user id and returns DBEasy's boolean unchanged.
		String selectSql = "update account_efun set email = ? where userid = ?";
		vps[context] = con.prepareStatement(selectSql);
		boolean ret = DBEasy.doPrivateUpdate(vps[context], selectSql, new Object[]{email, x_userid});
		return ret;
	}

	public static boolean insertPrivateAccount(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String email, String password,
			String x_userid, int x_account_idx) throws SQLException
	{
		// The value array is ordered email, password, account_idx, userid to match the SQL
		// columns, not the method's arguments.
		String selectSql = "replace into account_efun(email, password, account_idx ,userid) values(?, ?, ?, ?)";
		vps[context] = con.prepareStatement(selectSql);
		boolean ret = DBEasy.doPrivateUpdate(vps[context], selectSql, new Object[]{email, password, x_account_idx, x_userid});
		return ret;
	}

	public static boolean selectPrivateAuthAccount(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String x_userid,
			AuthProtocolsForClient.AC_LoginRes.Builder ac_LoginResBuilder) throws SQLException
	{
		// LIMIT 1 means only the first matching account id is read.
		String selectSql = "select  account_idx from account_efun where userid = ? LIMIT 1";
		vps[context] = con.prepareStatement(selectSql);
		// The row set already held in this slot is closed before a new one is stored there.
		DBEasy.closeRowSet(vrs, context);
		vrs[context] = DBEasy.doPrivateQuery(vps[context], selectSql, new Object[]{x_userid});

		if (vrs[context] != null)
		{
			CachedRowSet rs = vrs[context];

			// Only when a row exists is its account_idx copied to the builder and true returned;
			// otherwise the builder is untouched and false comes back.
			if (rs.next())
			{
				ac_LoginResBuilder.setAccountID(rs.getInt("account_idx"));
				return true;
			}
		}

		return false;
	}


}
