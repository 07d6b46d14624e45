/*
 * Loads an activity that draws numbers per position, in three lists. Each NumberPosition has a
 * required level and weighted numbers, each NumberConvert maps a number to a Reward, and each
 * RewardCounter holds, per position, an open flag, active times and a lucky-number interval. load
 * reads the activity id and the three lists, then fills one map per list, keyed by position type,
 * number and position. Lookups go through those maps and return null for missing keys.
 * isLuckyCounter takes a counter found by isCounterContainOfPosition together with a count the
 * caller keeps.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class SevenElevenGiftConfig extends Configuration
{
	private int ActivityId;
	private List_1<NumberPosition> NumberPositions = new List_1<NumberPosition>();
	private List_1<NumberConvert> NumberConverts = new List_1<NumberConvert>();
	private List_1<RewardCounter> RewardCounters = new List_1<RewardCounter>();
	private HashMap<Integer, NumberPosition> numberPositionsByNumberPositionType = new HashMap<Integer, NumberPosition>();
	private HashMap<Integer, NumberConvert> numberConvertsByNumber = new HashMap<Integer, NumberConvert>();
	private HashMap<Integer, RewardCounter> rewardCountersByPosition = new HashMap<Integer, RewardCounter>();

	public static class NumberPosition
	{
		private int NumberPositionType;
		private int NeedLevel;
		private List_1<NumberWeight> NumberWeights = new List_1<NumberWeight>();

		public int get_NumberPositionType()
		{
			return NumberPositionType;
		}

		public int get_NeedLevel()
		{
			return NeedLevel;
		}

		public List_1<NumberWeight> get_NumberWeights()
		{
			return NumberWeights;
		}

		public static NumberPosition read(Element e)
		{
			NumberPosition item = new NumberPosition();
			item.NumberPositionType = getInt(e, "NumberPositionType");
			item.NeedLevel = getInt(e, "NeedLevel");
			item.NumberWeights = readList(e, "NumberWeights", NumberWeight::read);
			return item;
		}
	}

	public static class NumberWeight
	{
		private int Number;
		private int Weight;

		public int get_Number()
		{
			return Number;
		}

		public int get_Weight()
		{
			return Weight;
		}

		public static NumberWeight read(Element e)
		{
			NumberWeight item = new NumberWeight();
			item.Number = getInt(e, "Number");
			item.Weight = getInt(e, "Weight");
			return item;
		}
	}

	public static class NumberConvert
	{
		private int Number;
		/**
		 * Defaults to a Reward with all fields zero. The default stays when the element has no
		 * Reward child, so a number that has a NumberConvert never yields a null reward.
		 */
		private Reward reward = new Reward();

		public Reward get_Reward()
		{
			return reward;
		}

		public static NumberConvert read(Element e)
		{
			NumberConvert item = new NumberConvert();
			item.Number = getInt(e, "Number");
			if (e.element("Reward") != null)
			{
				item.reward = Reward.read(e.element("Reward"));
			}
			return item;
		}
	}

	public static class RewardCounter
	{
		private int Position;
		private boolean FunctionOpen;
		private int ActiveTimes;
		private int Interval;
		private int LuckyNumber;

		public boolean get_FunctionOpen()
		{
			return FunctionOpen;
		}

		public int get_ActiveTimes()
		{
			return ActiveTimes;
		}

		public static RewardCounter read(Element e)
		{
			RewardCounter item = new RewardCounter();
			item.Position = getInt(e, "Position");
			item.FunctionOpen = getBool(e, "FunctionOpen");
			item.ActiveTimes = getInt(e, "ActiveTimes");
			item.Interval = getInt(e, "Interval");
			item.LuckyNumber = getInt(e, "LuckyNumber");
			return item;
		}
	}

	public int get_ActivityId()
	{
		return ActivityId;
	}

	public int Get_NumberPositionsCount()
	{
		return NumberPositions.size();
	}

	public NumberPosition Get_NumberPositionsByIndex(int index)
	{
		return NumberPositions.get(index);
	}

	/**
	 * The index follows XML order; there is no count getter for NumberConverts.
	 */
	public NumberConvert Get_NumberConvertsByIndex(int index)
	{
		return NumberConverts.get(index);
	}

	public NumberPosition GetnumberPositionByType(int key)
	{
		return numberPositionsByNumberPositionType.get(key);
	}

	public NumberConvert getNumberConvertByNumber(int key)
	{
		return numberConvertsByNumber.get(key);
	}

	/**
	 * Returns the counter configured for the position, or null when there is none, so callers must
	 * check for null before isLuckyCounter reads its fields.
	 */
	public RewardCounter isCounterContainOfPosition(int key)
	{
		return rewardCountersByPosition.get(key);
	}

	public Reward getRewardByConvertNumber(int number)
	{
		NumberConvert numberConvert = getNumberConvertByNumber(number);
		// Null only when the number has no NumberConvert entry.
		return numberConvert == null ? null : numberConvert.reward;
	}

	// Every Interval-th draw at the position gives the counter's lucky number; other draws give -1.
	public int isLuckyCounter(RewardCounter rewardCounter, int counter)
	{
		// Example: with Interval 5, counters 0, 5 and 10 give LuckyNumber and 7 gives -1. An
		// Interval of 0 or less always gives -1, and the > 0 check runs first so % never divides
		// by zero. A LuckyNumber of -1 cannot be told apart from a draw with no luck.
		return rewardCounter.Interval > 0 && counter % rewardCounter.Interval == 0 ? rewardCounter.LuckyNumber : -1;
	}

	@Override
	public void load(Element root)
	{
		this.ActivityId = getInt(root, "ActivityId");
		this.NumberPositions = readList(root, "NumberPositions", NumberPosition::read);
		this.NumberConverts = readList(root, "NumberConverts", NumberConvert::read);
		this.RewardCounters = readList(root, "RewardCounters", RewardCounter::read);
		// Each map keeps the last entry for a repeated key, while the lists keep every entry, so
		// Get_NumberPositionsByIndex can still reach an entry the map has replaced.
		for (NumberPosition entry : this.NumberPositions)
		{
			this.numberPositionsByNumberPositionType.put(entry.NumberPositionType, entry);
		}
		for (NumberConvert entry : this.NumberConverts)
		{
			this.numberConvertsByNumber.put(entry.Number, entry);
		}
		for (RewardCounter entry : this.RewardCounters)
		{
			this.rewardCountersByPosition.put(entry.Position, entry);
		}
	}
}
