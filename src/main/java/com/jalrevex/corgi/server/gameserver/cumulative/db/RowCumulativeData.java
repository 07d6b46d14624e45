/*
 * Loads the stored cumulative rows into a shared map keyed by player id, reading the table in
 * pages of 5000 through the caller's statement and row-set arrays at slot queryIndex. Each row's
 * bytes are deserialized into a CumulativeData, and entries with neither cost nor purchase records
 * are left out of the map.
 */
package com.jalrevex.corgi.server.gameserver.cumulative.db;

import com.jalrevex.corgi.server.gameserver.cumulative.data.CumulativeData;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowCumulativeData
{
	private static final Logger logger = LoggerFactory.getLogger(RowCumulativeData.class);
	
	public static void selectPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, 
			 ConcurrentHashMap<Integer, CumulativeData> playerId_cumulatives) throws SQLException
	{
		String sql;

		long totalNum = 0;
		int startIndex = 0;
		int wantNum = 5000;
		while(true)
		{
			// Load the table page by page
			sql = "SELECT * FROM cumulative LIMIT " + startIndex + "," + wantNum;
			// Any statement left in this slot by the previous page is closed before it is
			// replaced.
			if (vps[queryIndex] != null)
				vps[queryIndex].close();
			vps[queryIndex] = con.prepareStatement(sql);
			DBEasy.closeRowSet(vrs, queryIndex);
			vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, null);
			if (vrs[queryIndex] != null)
			{
				CachedRowSet rs = vrs[queryIndex];
				
				int curLoadNum = 0;
				// The counters also advance for rows skipped by continue or with null bytes, so
				// totalNum counts rows read, not rows stored.
				for (; rs.next(); totalNum++, curLoadNum++)
				{
					byte[] cumulativeBytes = rs.getBytes("cumulative");
					if (cumulativeBytes != null)
					{
						CumulativeData cumulativeData = new CumulativeData();
						cumulativeData.fromBytes(cumulativeBytes);
						
						if(cumulativeData.getCost().size() == 0 && cumulativeData.getPurchase().size() == 0)
							continue;
						
						playerId_cumulatives.put(rs.getInt("player_id"), cumulativeData);
					}
				}
				
				logger.debug("===server cumulative[recharge/consume] step=== loading...total={}", totalNum);
				// Paging stops on the first empty page; for example, 12000 rows are read at
				// offsets 0, 5000 and 10000, and the page at 15000 returns none.
				if (curLoadNum == 0)
				{
					logger.debug("===server cumulative[recharge/consume] step=== total={}", totalNum);
					break;
				}
				else
				{
					startIndex += wantNum;
				}
			}
			else
			{
				logger.debug("===server cumulative[recharge/consume] step=== total={}", totalNum);
				break;
			}
		}
	}
}
