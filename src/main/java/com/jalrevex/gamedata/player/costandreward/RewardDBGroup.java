/*
 * Converts between config reward entries and the stored RewardDBGroup message. Entries with a
 * positive count are written field by field, and stored entries are expanded back into one Reward
 * through fromIdAndCount and megerReward.
 */
package com.jalrevex.gamedata.player.costandreward;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;

import java.util.List;

public class RewardDBGroup
{
	public static DBProtocolsForServer.RewardDBGroup genRewardDBGroup(List<ClientServerCommon.Reward> rewards)
	{
		// A null or empty list gives an empty group, not null.
		if(rewards != null && rewards.size() > 0)
		{
			DBProtocolsForServer.RewardDBGroup.Builder builder = DBProtocolsForServer.RewardDBGroup.newBuilder();
			for(ClientServerCommon.Reward reward : rewards)
			{
				// Entries with a count of zero or less are not stored.
				if(reward.get_count() > 0)
				{
					DBProtocolsForServer.RewardDB.Builder temp = DBProtocolsForServer.RewardDB.newBuilder();
					temp.setAttributeAlgorithmId(reward.get_attributeAlgorithmId());
					temp.setBreakthoughtLevel(reward.get_breakthoughtLevel());
					temp.setCount(reward.get_count());
					temp.setId(reward.get_id());
					temp.setLevel(reward.get_level());
					builder.addRewardDBs(temp.build());
				}
			}
			return builder.build();
		}
		return DBProtocolsForServer.RewardDBGroup.newBuilder().build();
	}
	
	public static Reward genReward(DBProtocolsForServer.RewardDBGroup rewardGroup)
	{
		if(rewardGroup != null && rewardGroup.getRewardDBsCount() > 0)
		{
			Reward reward = new Reward();
			for(int i = 0; i < rewardGroup.getRewardDBsCount(); i++)
			{
				DBProtocolsForServer.RewardDB rewardDB = rewardGroup.getRewardDBs(i);
				// Each stored entry becomes its own Reward and is merged in, so consumables with
				// the same id are combined and colliding guids are regenerated.
				if(rewardDB.getCount() > 0)
				{
					Reward temp = new Reward().fromIdAndCount(rewardDB.getId(), rewardDB.getCount(), rewardDB.getLevel(), rewardDB.getBreakthoughtLevel(), rewardDB.getAttributeAlgorithmId());
					reward.megerReward(temp);
				}
			}
			return reward;
		}
		// A null or empty group gives an empty Reward.
		return new Reward();
	}
}
