/*
 * Saves and reloads a player's counter group for one refresh id in the mystery_counter table.
 * Saving turns the group's counters into a protobuf message, hex-encodes it into a replace
 * statement and queues it on the game database client's asynchronous update path. The write
 * therefore completes after the call returns. Loading runs a synchronous query, parses the stored
 * bytes back into a protobuf builder and rebuilds a Counter for each entry. It returns null when
 * the query yields no row set or no row.
 */
package com.jalrevex.corgi.server.gameserver.mysteryShop.db;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.mysteryShop.data.struct.Counter;
import com.jalrevex.corgi.server.gameserver.mysteryShop.data.struct.CounterGroup;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MysteryCounterDB{
	private static final Logger logger = LoggerFactory.getLogger(MysteryCounterDB.class);

	/**
	 * Uses replace into, which overwrites any row that clashes on a unique key of the table. The
	 * change-event key is built from the player id, the constant 1501 and the refresh id, and is
	 * passed to executeAsynchronousUpdate together with the player id.
	 */
	public static void updateCounterInfo(final int playerId, final CounterGroup counterGroup){
		String sql = String.format("replace into mystery_counter(player_id,refresh_id,counterInfo) values(%d,%d,%s)", 
				playerId, counterGroup.getRefreshId(), ServerUtil.toHexString(counterGroup.genCountersInfoForDB().toByteArray()));
		
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 1501, counterGroup.getRefreshId()), playerId, sql);
	}

	/**
	 * Only the first matching row is read. A missing row set and an empty result both end with
	 * null: the first returns directly, the second falls through to the final return with cg still
	 * null.
	 */
	public static CounterGroup loadCounterGroup(int playerId, int refreshId){
		String sql = String.format("select counterInfo from mystery_counter where player_id=%d and refresh_id=%d", playerId, refreshId);
		CachedRowSet rs = null;
		// may be returned partially filled if a read fails after creation
		CounterGroup cg = null;
		try{
			rs = ServerDataGS.dbCluster.getGameDBClient().executeQuery(sql);
			if (rs != null){
				if (rs.next()){					
					cg = new CounterGroup(refreshId);
					DBProtocolsForServer.MysteryShopCounters.Builder builder = DBProtocolsForServer.MysteryShopCounters.newBuilder();
					try{
						// A null column leaves the builder empty, so the group comes back with no
						// counters. A blob that fails to parse is logged, and loading goes on with
						// whatever the builder holds.
						if(rs.getBytes("counterInfo") != null)
							builder.mergeFrom(rs.getBytes("counterInfo"));
					}catch(InvalidProtocolBufferException e){
						logger.error("load player mystery shop counter infomation failed.{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
					}
					
					ArrayList<Counter> counters = new ArrayList<Counter>();
					// Copies each stored counter field by field into a fresh Counter. The whole
					// list is handed to the group in a single addCounters call after the loop.
					for(DBProtocolsForServer.MysteryShopCounters.Counter c : builder.getCountersList()){
						Counter counter = new Counter();
						counter.setCounterId(c.getCounterId());
						counter.setRefreshTimes(c.getRefreshTimes());
						counter.setActivateTimes(c.getActivateTimes());
						counters.add(counter);
					}
					cg.addCounters(counters);
					
					return cg;
				}
			}else{
				return null;
			}		
		}catch (SQLException e){
			logger.error("load player mystery shop counter infomation failed.{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
		}finally{
			// Runs on every exit, including the early returns inside the try, so the row set is
			// always closed once it was obtained.
			if (rs != null){
				try{
					rs.close();
				}catch (SQLException e){
					logger.error("load player mystery shop counter infomation failed.{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
				}
			}
		}
		return cg;
	}

}
