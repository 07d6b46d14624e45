/*
 * Builds SQL updates on the player table and hands them to the game DB client as asynchronous
 * updates, keyed by player id and a table change id. One method stores the picked reward ids and
 * the other stores the login day count and its timestamp.
 */
package com.jalrevex.corgi.server.gameserver.startserverreward.db;

import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;

import java.util.HashSet;

public class StartServerRewardDB {
	public static void updateStartServerRewardState(int playerId, HashSet<Integer> rewardIds) {
		// The ids are joined with "|" in set iteration order, so {3, 7} may become "3|7". A null
		// or empty set writes an empty string. index counts only the ids written, so skipping a
		// null element never produces a leading separator.
		String temp = "";
		if (rewardIds != null && rewardIds.size() > 0) {
			int index = 0;
			for (Integer id : rewardIds) {
				if (id != null) {
					if (index == 0) {
						temp += id;
					} else {
						temp += "|" + id;
					}
					index++;
				}
			}
		}
		String sqlCommand = String.format("update player set already_pick_reward_id = '%s' where player_id = %d ", temp,
				playerId);

		// 122: table change id for the picked reward ids
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
				TableChangeEvent.getKey(playerId, 122), playerId, sqlCommand);
	}

	/**
	 * The day count and its timestamp are always written together, so the stored pair stays
	 * consistent for the next refresh.
	 */
	public static void updateStartServerReward(int playerId, int dayCount, long loginDayCountTime) {
		String sqlCommand = String.format(
				"update player set login_day_count=%d, login_day_count_time=%d  where player_id = %d", dayCount,
				loginDayCountTime, playerId);

		// 123: table change id for the login day count
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
				TableChangeEvent.getKey(playerId, 123), playerId,
				sqlCommand);
	}

}
