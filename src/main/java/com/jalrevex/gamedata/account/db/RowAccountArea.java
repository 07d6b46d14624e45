/*
 * Reads and writes an account's per-area rows. One method stores an account/area pair, and the
 * other returns each area id of an account mapped to its status. Both prepare their SQL into the
 * caller's statement slot named by context and run it through DBEasy.
 */
package com.jalrevex.gamedata.account.db;

import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

import javax.sql.rowset.CachedRowSet;

public class RowAccountArea
{
	public static void insertPrivateAreaMessage(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int x_account_idx, int x_area_id) throws SQLException
	{
		// replace into inserts the pair or, where it collides with an existing unique key,
		// replaces that row instead of failing.
		String selectSql = "replace into account_area (account_idx,area_id) values (?, ?)";
		vps[context] = con.prepareStatement(selectSql);
		DBEasy.doPrivateUpdate(vps[context], selectSql, new Object[]{x_account_idx, x_area_id});
	}
	
	public static HashMap<Integer, Integer> getAreaList(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int x_account_idx) throws SQLException
	{
		String selectSql = "select  area_id, area_status from account_area where account_idx = ?";
		vps[context] = con.prepareStatement(selectSql);
		// Any earlier row set in this slot is closed before the new result is stored over it.
		DBEasy.closeRowSet(vrs, context);
		vrs[context] = DBEasy.doPrivateQuery(vps[context], selectSql, new Object[]{x_account_idx});

		if (vrs[context] != null)
		{
			HashMap<Integer, Integer> area_list = new HashMap<Integer, Integer>();
			CachedRowSet rs = vrs[context];
			int area_id = 0;
			int area_status = 0;

			// Each row's area id becomes a key, so if an id repeats the later row's status wins.
			// No rows gives an empty map, while a null row set returns null.
			while (rs.next())
			{
				area_id = rs.getInt("area_id");
				area_status = rs.getInt("area_status");
				
				area_list.put(area_id, area_status);
			}

			return area_list;
		}
		return null;
	}
}
