package com.jalrevex.gamedata.account.db;

import com.jalrevex.corgi.protocol.AuthProtocolsForClient;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.rowset.CachedRowSet;

/**
 * The public account row every login kind links to: its id, the device it was made on, its
 * account type and channel.
 */
public class RowAccount
{
	// 返回新账号的id, 失败时为0
	public static int insertPrivateAccount(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String mobile, CommonProtocols.DeviceInfo deviceInfo,
			int accountType, int channelId) throws SQLException
	{
		String sql = "insert into account (udid, mobile, account_type, channel_id, create_time) values (?, ?, ?, ?, now())";
		vps[context] = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		return DBEasy.doPrivateUpdateReturnValue(vps[context], sql, new Object[] { deviceInfo == null ? null : deviceInfo.getUDID(), mobile, accountType, channelId });
	}

	/**
	 * False when the account has no row; otherwise its id goes into the builder.
	 */
	public static boolean selectAccountMessage(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int accountId,
			AuthProtocolsForClient.AC_LoginRes.Builder ac_LoginResBuilder) throws SQLException
	{
		String sql = "select account_idx from account where account_idx = ?";
		vps[context] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, context);
		vrs[context] = DBEasy.doPrivateQuery(vps[context], sql, accountId);
		if (vrs[context] != null && vrs[context].next())
		{
			ac_LoginResBuilder.setAccountID(vrs[context].getInt("account_idx"));
			return true;
		}
		return false;
	}
}
