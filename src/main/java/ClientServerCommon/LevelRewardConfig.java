/*
 * Loads an activity id and a list of upgrade rewards, each tied to a level. After the list is
 * read, load indexes the rewards by their id. An entry can be read by position or looked up by id.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class LevelRewardConfig extends Configuration
{
	private int activityId;
	private List_1<UpgradeReward> upgradeRewards = new List_1<UpgradeReward>();
	/**
	 * Keyed by UpgradeReward.id, not by level, so finding the reward for a given level means
	 * scanning the list. If an id is repeated, the map keeps the later entry.
	 */
	private HashMap<Integer, UpgradeReward> upgradeRewardsById = new HashMap<Integer, UpgradeReward>();

	public static class UpgradeReward
	{
		private int id;
		private int level;
		private List_1<Reward> rewards = new List_1<Reward>();

		public int get_id()
		{
			return id;
		}

		public int get_level()
		{
			return level;
		}

		public List_1<Reward> get_rewards()
		{
			return rewards;
		}

		public static UpgradeReward read(Element e)
		{
			UpgradeReward item = new UpgradeReward();
			item.id = getInt(e, "id");
			item.level = getInt(e, "level");
			item.rewards = readList(e, "rewards", Reward::read);
			return item;
		}
	}

	public int get_activityId()
	{
		return activityId;
	}

	public int Get_upgradeRewardsCount()
	{
		return upgradeRewards.size();
	}

	public UpgradeReward Get_upgradeRewardsByIndex(int index)
	{
		return upgradeRewards.get(index);
	}

	public UpgradeReward GetLevelRewardById(int key)
	{
		// Returns null for an unknown id.
		return upgradeRewardsById.get(key);
	}

	@Override
	public void load(Element root)
	{
		this.activityId = getInt(root, "activityId");
		this.upgradeRewards = readList(root, "upgradeRewards", UpgradeReward::read);
		for (UpgradeReward entry : this.upgradeRewards)
		{
			this.upgradeRewardsById.put(entry.id, entry);
		}
	}
}
