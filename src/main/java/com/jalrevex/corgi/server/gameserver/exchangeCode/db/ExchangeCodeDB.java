package com.jalrevex.corgi.server.gameserver.exchangeCode.db;

import com.jalrevex.corgi.server.gameserver.exchangeCode.data.ExchangeCode;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

/**
 * Table exchange_code of the manager database, read and written by DoTransact_UseExchangeCode.
 */
public class ExchangeCodeDB
{
	// null when the code is not stored
	public static ExchangeCode getExchangeCode(int index, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int accountId, String codeStr) throws SQLException
	{
		String sql = "select * from exchange_code where code = ?";
		vps[index] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, index);
		vrs[index] = DBEasy.doPrivateQuery(vps[index], sql, codeStr);
		if (vrs[index] != null && vrs[index].next())
			return new ExchangeCode(vrs[index].getString("code"), vrs[index].getInt("config_id"), vrs[index].getInt("player_used_num"));
		return null;
	}

	// a code that was not stored yet (Des) is stored with its use
	public static void updateExchangeCode(int index, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int accountId, ExchangeCode code) throws SQLException
	{
		String sql = "insert into exchange_code(code, config_id, player_used_num) values(?, ?, ?) on duplicate key update player_used_num = ?";
		vps[index] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, index);
		DBEasy.doPrivateUpdate(vps[index], sql, code.getCode(), code.getConfigId(), code.getPlayerUsedNum(), code.getPlayerUsedNum());
	}
}
