/*
 * Stores player freeze records in the manager database's gm_freeze table and loads them back.
 * Writes turn epoch-millisecond times into strings in the configured game time zone and are handed
 * off asynchronously, so the caller is not told when they land or whether they failed. The load
 * parses the strings back into milliseconds and keeps only rows whose end time is still ahead of
 * the clock. FreezeMgr calls these methods to mirror its in-memory map.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.freeze;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;

import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// 管理封号数据

public class FreezeDB
{
	private static final Logger logger = LoggerFactory.getLogger(FreezeDB.class);
	
	public static void updateFreezeData(int playerId, FreezeData data)
	{
		// Both times use the TimeZoneData zone, the same zone selectAllFreeze uses to parse them
		// back.
		String freezeStartTime = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), data.getFreezeStartTime(), 1);
		String freezeEndTime = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), data.getFreezeEndTime(), 1);
		// "replace into" inserts the row, or overwrites any existing row that clashes on a unique
		// key of the table.
		String sqlCommand = String.format(
				"replace into " + "gm_freeze" + "(player_id, freeze_start_time, freeze_end_time) values(%d, '%s', '%s')",
				playerId, freezeStartTime, freezeEndTime);
		
		// Nothing is returned, so a failed write does not reach the caller from here.
		ServerDataGS.dbCluster.getManagerDbClient().executeAsynchronousUpdate(0, sqlCommand);
	}
	
	public static void deleteFreeze(int playerId)
	{
		String sql = String.format("delete from " + "gm_freeze" + " where player_id = %d", playerId);
		ServerDataGS.dbCluster.getManagerDbClient().executeAsynchronousUpdate(0, sql);
	}
	
	public static ConcurrentHashMap<Integer, FreezeData> selectAllFreeze()
	{
		ConcurrentHashMap<Integer, FreezeData> datas = new ConcurrentHashMap<>();
		
		String sql = "select * from " + "gm_freeze";
		
		CachedRowSet rs = null;
		try
		{
			rs = ServerDataGS.dbCluster.getManagerDbClient().executeQuery(sql);
			while (rs.next())
			{
				long freezeEndTime = ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(), rs.getString("freeze_end_time"));
				// Expired rows are skipped but not deleted. For example, a row whose end time was
				// an hour ago fails this test, so that player is simply absent from the map.
				if (freezeEndTime > System.currentTimeMillis())
				{
					long freezeStartTime = ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(), rs.getString("freeze_start_time"));
					FreezeData data = new FreezeData();
					data.setFreezeStartTime(freezeStartTime);
					data.setFreezeEndTime(freezeEndTime);
					datas.put(rs.getInt("player_id"), data);
				}
			}
		}
		catch (SQLException e)
		{
			// On a query error the partly filled map is still returned, possibly empty, and init
			// reports success anyway.
			logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
		}
		finally
		{
			// rs stays null if executeQuery threw, and then there is nothing to close.
			if (rs != null)
			{
				try
				{
					rs.close();
				}
				catch (SQLException e)
				{
					logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
				}
			}
		}
		
		return datas;
	}
}
