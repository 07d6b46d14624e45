/*
 * Reads the daily sign-in rewards from the root element: flat lists of daily rewards, remedy
 * rewards and remedy costs, plus a few scalar settings. It also reads a per-month table in which
 * each month holds steps, and each step pairs a sign-in count with its rewards. load reads the
 * month list and then indexes it by month, so GetMonthRewardByMonth answers by lookup rather than
 * by scanning.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;
import system.Collections.Generic.List_1;

public class DailySignInConfig extends Configuration
{
	/**
	 * One step of a month: the rewards tied to a signInCount, kept as read without sorting.
	 */
	public static class StepReward
	{
		private int signInCount;
		private List_1<Reward> rewards = new List_1<Reward>();

		public static StepReward read(Element e)
		{
			StepReward o = new StepReward();
			o.signInCount = getInt(e, "signInCount");
			// The "rewards" children are looked up inside this step's own element, so they nest
			// under each stepRewards element, not under the root.
			o.rewards = readList(e, "rewards", Reward::read);
			return o;
		}

		public int get_signInCount()
		{
			return signInCount;
		}

		public Reward Get_rewardsByIndex(int index)
		{
			return rewards.get_Item(index);
		}

		public int Get_rewardsCount()
		{
			return rewards.get_Count();
		}
	}

	public static class MonthReward
	{
		/**
		 * The key under which load files this entry in monthRewardsMap. No getter exposes it.
		 */
		private int month;
		private List_1<StepReward> stepRewards = new List_1<StepReward>();

		public static MonthReward read(Element e)
		{
			MonthReward o = new MonthReward();
			o.month = getInt(e, "month");
			o.stepRewards = readList(e, "stepRewards", StepReward::read);
			return o;
		}

		public StepReward Get_stepRewardsByIndex(int index)
		{
			return stepRewards.get_Item(index);
		}

		public int Get_stepRewardsCount()
		{
			return stepRewards.get_Count();
		}
	}

	private List_1<Reward> dailyRewards = new List_1<Reward>();
	private List_1<Reward> remedyRewards = new List_1<Reward>();
	private List_1<Cost> remedySignInCosts = new List_1<Cost>();
	private int remedySignInCostDelta;
	private int freeRemedySignInTimes;
	private boolean remedySignStatus;
	private List_1<MonthReward> monthRewards = new List_1<MonthReward>();
	/**
	 * Keyed by month and filled only in load. If two entries share a month, the later one in the
	 * file replaces the earlier in the map, while the list keeps both.
	 */
	private HashMap<Integer, MonthReward> monthRewardsMap = new HashMap<Integer, MonthReward>();

	@Override
	public void load(Element e)
	{
		dailyRewards = readList(e, "dailyRewards", Reward::read);
		remedyRewards = readList(e, "remedyRewards", Reward::read);
		remedySignInCosts = readList(e, "remedySignInCosts", Cost::read);
		remedySignInCostDelta = getInt(e, "remedySignInCostDelta");
		freeRemedySignInTimes = getInt(e, "freeRemedySignInTimes");
		// Boolean.parseBoolean gives true only for "true" in any letter case. A missing attribute
		// or any other text gives false.
		remedySignStatus = getBool(e, "remedySignStatus");
		monthRewards = readList(e, "monthRewards", MonthReward::read);
		// Must run after monthRewards is read. The map is what GetMonthRewardByMonth reads, and
		// the list has no index getter of its own.
		for (MonthReward item : monthRewards)
		{
			monthRewardsMap.put(item.month, item);
		}
	}

	public Reward Get_dailyRewardsByIndex(int index)
	{
		return dailyRewards.get_Item(index);
	}

	public int Get_dailyRewardsCount()
	{
		return dailyRewards.get_Count();
	}

	public Reward Get_remedyRewardsByIndex(int index)
	{
		return remedyRewards.get_Item(index);
	}

	public int Get_remedyRewardsCount()
	{
		return remedyRewards.get_Count();
	}

	public Cost Get_remedySignInCostsByIndex(int index)
	{
		return remedySignInCosts.get_Item(index);
	}

	public int Get_remedySignInCostsCount()
	{
		return remedySignInCosts.get_Count();
	}

	public int get_remedySignInCostDelta()
	{
		return remedySignInCostDelta;
	}

	public int get_freeRemedySignInTimes()
	{
		return freeRemedySignInTimes;
	}

	public boolean get_remedySignStatus()
	{
		return remedySignStatus;
	}

	/**
	 * The parameter is a month value, not an entry id. An unconfigured month, for example 13 when
	 * only 1 to 12 are listed, returns null.
	 */
	public MonthReward GetMonthRewardByMonth(int id)
	{
		return monthRewardsMap.get(id);
	}
}
