/*
 * Joins a player's claimed level-reward values into one pipe-separated string and queues an
 * asynchronous SQL update that stores it in the level_reward column of that player's row.
 */
package com.jalrevex.corgi.server.gameserver.levelreward.db;

import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;

import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LevelRewardDB
{
	private static final Logger logger = LoggerFactory.getLogger(LevelRewardDB.class);

	public static void updateLevelReward(int playerId, HashSet<Integer> levelRewardtemp)
	{
		logger.debug("levelRewardtemp size = {}", levelRewardtemp.size());
		String levelReward = "";
		if (levelRewardtemp != null && levelRewardtemp.size() > 0)
		{
			int index = 0;
			for(Integer id : levelRewardtemp)
			{
				if (id == null)
				{
					continue;
				}

				// The index counts only the ids actually written, so a skipped null never leaves a
				// leading separator; for example, the elements 3, null and 7 give "3|7", though
				// the HashSet decides the order.
				if (index == 0)
				{
					levelReward += id;
				}
				else
				{
					levelReward += "|"+id;
				}
				logger.debug("levelReward = {}", levelReward);
				++index;
			}
		}

		// If the set is empty, the column is overwritten with an empty string, which clears every
		// recorded claim.
		String sqlCommand = String.format("update player set level_reward = '%s' where player_id = %d",
				levelReward, playerId);
		// The update is only queued, so this method returns before the database row changes.
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
				TableChangeEvent.getKey(playerId, 129),
				playerId, sqlCommand);
	}
}
