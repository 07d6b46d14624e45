/*
 * Builds Reward objects from reward configuration, either by merging a plain list of configured
 * rewards or by rolling a reward set looked up in the ConfigDatabase. A set is split on its
 * dropAll flag: drop-all rolls each group on its own against its possibility, while drop-one picks
 * a single group through ValueRandomer. Each chosen group draws how many rewards to give, then
 * draws that many entries. Partial results are combined with megerReward, and a missing set yields
 * an empty Reward.
 */
package com.jalrevex.gamedata.player.costandreward;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.RewardGroup;
import ClientServerCommon.RewardSet;
import ClientServerCommon.RewardTypeCount;

import com.jalrevex.common.ValueRandomer;

import java.util.Random;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import system.Collections.Generic.List_1;

public class RewardGen
{

	private static final Logger logger = LoggerFactory.getLogger(RewardGen.class);

	/**
	 * A null list gives an empty Reward; otherwise each entry becomes its own Reward and is merged
	 * in, so repeated entries add up through megerReward.
	 */
	public static Reward getRewardFromCfgRewardList(List_1 rewards)
	{
		Reward reward = new Reward();
		if (null != rewards)
		{
			for (int i = 0; i < rewards.get_Count(); i++)
			{
				ClientServerCommon.Reward rewardCfg = (ClientServerCommon.Reward) rewards.get_Item(i);
				Reward temp = new Reward();
				temp.fromClientServerCommon(rewardCfg);

				reward.megerReward(temp);
			}
		}
		return reward;
	}

	public static Reward getRewardFromRewardSetId(int rewardSetId, ConfigDatabase cd)
	{
		Reward reward = new Reward();
		RewardSet rewardSetCfg = cd.get_RewardConfig().GetRewardSetById(rewardSetId);
		if (null == rewardSetCfg)
		{
			// A missing set still returns the empty Reward; id 0 is logged as a warning and any
			// other id as an error, both with the current call stack.
			if (rewardSetId == 0)
			{
				logger.warn("getRewardFromRewardSet rewardSet == null rewardSetId={} \n{}", rewardSetId, ExceptionUtils.getStackTrace(new Throwable()));
			} else
			{
				logger.error("getRewardFromRewardSet rewardSet == null rewardSetId={} \n{}", rewardSetId, ExceptionUtils.getStackTrace(new Throwable()));
			}
		} else
		{
			reward = genRewardFromRewardSetCfg(rewardSetCfg);
		}

		return reward;
	}

	private static Reward genRewardFromRewardSetCfg(RewardSet rewardSetCfg)
	{
		Reward reward = new Reward();

		boolean dropAll = rewardSetCfg.get_dropAll();

		if (dropAll)
		{
			reward = getRewardDropAll(rewardSetCfg);
		} else if (false == dropAll)
		{
			reward = getRewardDropOne(rewardSetCfg);
		}

		return reward;
	}

	private static Reward getRewardDropAll(RewardSet rewardSetCfg)
	{
		Reward reward = new Reward();

		Random random = new Random();

		for (int i = 0; i < rewardSetCfg.Get_rewardGroupsCount(); i++)
		{
			RewardGroup rewardGroupCfg = rewardSetCfg.Get_rewardGroupsByIndex(i);
			if (null != rewardGroupCfg)
			{
				// nextFloat lies in [0,1), so a group with possibility 0.3 drops on roughly 30% of
				// rolls, one at 1 or above always drops, and one at 0 or below never does.
				float possibility = random.nextFloat();
				if (possibility < rewardGroupCfg.get_possibility())
				{
					reward.megerReward(getRewardFromRewardGroup(rewardGroupCfg));
				}
			}

		}

		return reward;
	}

	private static Reward getRewardDropOne(RewardSet rewardSetCfg)
	{
		ValueRandomer valueRandomer = new ValueRandomer();
		Reward reward = new Reward();

		if (rewardSetCfg.Get_rewardGroupsCount() > 0)
		{
			for (int i = 0; i < rewardSetCfg.Get_rewardGroupsCount(); i++)
			{
				RewardGroup rewardGroupCfg = rewardSetCfg.Get_rewardGroupsByIndex(i);
				valueRandomer.addValue(rewardGroupCfg.get_possibility(), rewardGroupCfg);
			}
			// The total is set once, after every group is registered and before the single draw.
			valueRandomer.SetTotalValue();
			int idx = valueRandomer.Random();
			RewardGroup rewardGroupCfg = (RewardGroup) valueRandomer.GetData(idx);
			if (rewardGroupCfg != null)
			{
				reward = getRewardFromRewardGroup(rewardGroupCfg);
			}

		}

		return reward;
	}

	private static Reward getRewardFromRewardGroup(RewardGroup rewardGroupCfg)
	{
		Reward reward = new Reward();
		ValueRandomer valueRandomer = new ValueRandomer();

		if (rewardGroupCfg.Get_rewardsCount() > 0)
		{
			for (int i = 0; i < rewardGroupCfg.Get_rewardsCount(); i++)
			{
				ClientServerCommon.Reward rewardCfg = rewardGroupCfg.Get_rewardsByIndex(i);
				valueRandomer.addValue(rewardCfg.get_possibility(), rewardCfg);
			}

			// amount is 0 when the group has no type-count entries, and then the Reward stays
			// empty.
			int amount = getRewardCount(rewardGroupCfg);

			for (int i = 0; i < amount; i++)
			{
				// The total is reset on every pass because removeValue takes out the previous
				// pick, so one reward is not drawn twice within a group.
				valueRandomer.SetTotalValue();
				int idx = valueRandomer.Random();
				ClientServerCommon.Reward rewardCfg = (ClientServerCommon.Reward) valueRandomer.GetData(idx);
				// 这里也可以继续随机奖励数量，但是暂时不需要，真的需要的话，再加了吧
				Reward temp = new Reward();
				temp.fromClientServerCommon(rewardCfg);
				reward.megerReward(temp);
				valueRandomer.removeValue(idx);
			}
		}

		return reward;
	}

	/**
	 * Draws one RewardTypeCount through ValueRandomer over their possibility values and returns
	 * its count, or 0 when none are configured.
	 */
	private static int getRewardCount(RewardGroup rewardGroupCfg)
	{
		ValueRandomer random = new ValueRandomer();
		int count = 0;
		if (rewardGroupCfg.Get_rewardTypeCountsCount() > 0)
		{
			for (int i = 0; i < rewardGroupCfg.Get_rewardTypeCountsCount(); i++)
			{
				RewardTypeCount rewardTypeCountCfg = rewardGroupCfg.Get_rewardTypeCountsByIndex(i);
				random.addValue(rewardTypeCountCfg.get_possibility(), rewardTypeCountCfg);
			}
			random.SetTotalValue();
			int idx = random.Random();
			RewardTypeCount rewardTypeCountCfg = (RewardTypeCount) random.GetData(idx);

			count = rewardTypeCountCfg.get_count();
		}
		return count;
	}

}
