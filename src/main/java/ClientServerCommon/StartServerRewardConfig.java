/*
 * Parses a reset time and a list of start-server rewards, each with an id, a day and its own
 * reward list. load sets the reset time, reads the list, then indexes it by id. Entries can be
 * reached by list position or by id, and an unknown id gives null.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.DateTime;
import system.Collections.Generic.List_1;

public class StartServerRewardConfig extends Configuration
{
	/**
	 * Holds DateTime(0) only until load assigns whatever getDateTime returns; that assignment runs
	 * without any check.
	 */
	private DateTime resetDateTime = new DateTime(0);
	private List_1<StartServerReward> startServerRewards = new List_1<StartServerReward>();
	private HashMap<Integer, StartServerReward> startServerRewardsById = new HashMap<Integer, StartServerReward>();

	public static class StartServerReward
	{
		private int id;
		/**
		 * Stored as read; nothing here orders, groups or checks entries by day.
		 */
		private int day;
		private List_1<Reward> rewards = new List_1<Reward>();

		public int get_id()
		{
			return id;
		}

		public int get_day()
		{
			return day;
		}

		public int Get_rewardsCount()
		{
			return rewards.size();
		}

		public Reward Get_rewardsByIndex(int index)
		{
			return rewards.get(index);
		}

		public static StartServerReward read(Element e)
		{
			StartServerReward item = new StartServerReward();
			item.id = getInt(e, "id");
			item.day = getInt(e, "day");
			item.rewards = readList(e, "rewards", Reward::read);
			return item;
		}
	}

	public DateTime get_resetDateTime()
	{
		return resetDateTime;
	}

	public int Get_startServerRewardsCount()
	{
		return startServerRewards.size();
	}

	public StartServerReward Get_startServerRewardsByIndex(int index)
	{
		return startServerRewards.get(index);
	}

	public StartServerReward GetStartServerRewardByID(int key)
	{
		return startServerRewardsById.get(key);
	}

	@Override
	public void load(Element root)
	{
		this.resetDateTime = getDateTime(root, "resetDateTime");
		this.startServerRewards = readList(root, "startServerRewards", StartServerReward::read);
		for (StartServerReward entry : this.startServerRewards)
		{
			// A repeated id keeps the last reward in the map while both remain reachable by index.
			this.startServerRewardsById.put(entry.id, entry);
		}
	}
}
