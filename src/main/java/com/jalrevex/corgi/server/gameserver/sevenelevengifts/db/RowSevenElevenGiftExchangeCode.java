/*
 * Picks and uses up exchange codes from seven_eleven_gift_exchange_code, where is_convert marks
 * whether a code has been handed out. Both methods use the caller's connection and the given slot
 * in vps and vrs, closing the row set already held in that slot first.
 */
package com.jalrevex.corgi.server.gameserver.sevenelevengifts.db;

import com.jalrevex.corgi.server.gameserver.sevenelevengifts.data.SevenElevenGiftExchangeCode;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class RowSevenElevenGiftExchangeCode
{
	public static SevenElevenGiftExchangeCode selectPrivate(int index, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int convertNumber)throws SQLException
	{
		// Returns one unused code for the number, or null when none is left; the query does not
		// fix which row is chosen when several match.
		String sql = "select * from seven_eleven_gift_exchange_code where convert_number = ? and is_convert = 0 limit 1";
		vps[index] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, index);
		vrs[index] = DBEasy.doPrivateQuery(vps[index], sql, new Object[] {convertNumber});

		SevenElevenGiftExchangeCode exchangeCode = null;
		if(vrs[index] != null && vrs[index].next())
		{
			exchangeCode = new SevenElevenGiftExchangeCode();
			exchangeCode.setIdx(vrs[index].getInt("idx"));
			exchangeCode.setConvertNumber(vrs[index].getInt("convert_number"));
			exchangeCode.setExchangCode(vrs[index].getString("exchange_code"));
		}
		return exchangeCode;
	}
	
	public static void updatePrivate(int index, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int idx)throws SQLException
	{
		// Setting is_convert to 1 removes this code from later selectPrivate results.
		String sql = "update seven_eleven_gift_exchange_code set is_convert = 1 where idx = ?";
		vps[index] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, index);
		DBEasy.doPrivateUpdate(vps[index], sql, new Object[] {idx});
	}
}
