/*
 * Loads the friend campaign configuration from a dom4j element: the helper limit and refresh
 * times, an optional rank rule, optional random-enemy ranges, rank reward bands and the stage
 * list. load reads the scalars first, then the optional children, then the lists, and indexes the
 * stages by StageId last. Stages can be reached by index, by id through that map, or as the first
 * in file order, and random ranges are looked up by stage id inside RandomEnemys. Rank rewards
 * have no lookup of their own, so callers scan them with the count and index methods.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;
import system.Collections.Generic.List_1;
import system.DateTime;

public class FriendCampaignConfig extends Configuration
{
	/**
	 * A rank capacity plus three display strings; the strings start as empty strings until read
	 * replaces them.
	 */
	public static class FcRankRule
	{
		private int RankMaxCapacity;
		private String CurrentRankDesc = "";
		private String LastRankDesc = "";
		private String RankRewardDesc = "";

		public static FcRankRule read(Element e)
		{
			FcRankRule o = new FcRankRule();
			o.RankMaxCapacity = getInt(e, "RankMaxCapacity");
			o.CurrentRankDesc = getStr(e, "CurrentRankDesc");
			o.LastRankDesc = getStr(e, "LastRankDesc");
			o.RankRewardDesc = getStr(e, "RankRewardDesc");
			return o;
		}

		public int get_RankMaxCapacity()
		{
			return RankMaxCapacity;
		}

		public String get_CurrentRankDesc()
		{
			return CurrentRankDesc;
		}

		public String get_LastRankDesc()
		{
			return LastRankDesc;
		}

		public String get_RankRewardDesc()
		{
			return RankRewardDesc;
		}
	}

	/**
	 * One band of ranks from RankFrom to RankTo with its rewards; the bands are kept in file
	 * order.
	 */
	public static class RankReward
	{
		private int RankFrom;
		private int RankTo;
		private List_1<Reward> Rewards = new List_1<Reward>();

		public static RankReward read(Element e)
		{
			RankReward o = new RankReward();
			o.RankFrom = getInt(e, "RankFrom");
			o.RankTo = getInt(e, "RankTo");
			o.Rewards = readList(e, "Rewards", Reward::read);
			return o;
		}

		public int get_RankFrom()
		{
			return RankFrom;
		}

		public int get_RankTo()
		{
			return RankTo;
		}

		public Reward Get_RewardsByIndex(int index)
		{
			return Rewards.get_Item(index);
		}

		public int Get_RewardsCount()
		{
			return Rewards.get_Count();
		}
	}

	/**
	 * A lower and an upper float limit for one stage, keyed by StageId inside RandomEnemys.
	 */
	public static class RandomRange
	{
		private int StageId;
		private float UpLimit;
		private float LowLimit;

		public static RandomRange read(Element e)
		{
			RandomRange o = new RandomRange();
			o.StageId = getInt(e, "StageId");
			o.UpLimit = getFloat(e, "UpLimit");
			o.LowLimit = getFloat(e, "LowLimit");
			return o;
		}

		public float get_UpLimit()
		{
			return UpLimit;
		}

		public float get_LowLimit()
		{
			return LowLimit;
		}
	}

	public static class RandomEnemys
	{
		private int MaxNum;
		private List_1<RandomRange> RandomRanges = new List_1<RandomRange>();
		private HashMap<Integer, RandomRange> RandomRangesMap = new HashMap<Integer, RandomRange>();

		public static RandomEnemys read(Element e)
		{
			RandomEnemys o = new RandomEnemys();
			o.MaxNum = getInt(e, "MaxNum");
			o.RandomRanges = readList(e, "RandomRanges", RandomRange::read);
			// When a stage id repeats, only the last range stays in the map;
			// GetRandomRangeByStageId returns null for a stage without a range.
			for (RandomRange item : o.RandomRanges)
			{
				o.RandomRangesMap.put(item.StageId, item);
			}
			return o;
		}

		public int get_MaxNum()
		{
			return MaxNum;
		}

		public RandomRange GetRandomRangeByStageId(int id)
		{
			return RandomRangesMap.get(id);
		}
	}

	public static class Stage
	{
		private int StageId;
		private boolean IsUseRobot;
		private int RobotId;
		private String RobotName = "";
		private int SceneId;
		private int MaxRound;
		private int MaxRoundWhoWin;
		/**
		 * Null unless the stage element has an EnemyAddition child.
		 */
		private EmBattleAttribute EnemyAddition;

		public static Stage read(Element e)
		{
			Stage o = new Stage();
			o.StageId = getInt(e, "StageId");
			o.IsUseRobot = getBool(e, "IsUseRobot");
			o.RobotId = getInt(e, "RobotId");
			o.RobotName = getStr(e, "RobotName");
			o.SceneId = getInt(e, "SceneId");
			o.MaxRound = getInt(e, "MaxRound");
			o.MaxRoundWhoWin = getInt(e, "MaxRoundWhoWin");
			if (e.element("EnemyAddition") != null)
			{
				o.EnemyAddition = EmBattleAttribute.read(e.element("EnemyAddition"));
			}
			return o;
		}

		public int get_StageId()
		{
			return StageId;
		}

		public boolean get_IsUseRobot()
		{
			return IsUseRobot;
		}

		public int get_RobotId()
		{
			return RobotId;
		}

		public String get_RobotName()
		{
			return RobotName;
		}

		public int get_SceneId()
		{
			return SceneId;
		}

		public int get_MaxRound()
		{
			return MaxRound;
		}

		public int get_MaxRoundWhoWin()
		{
			return MaxRoundWhoWin;
		}

		public EmBattleAttribute get_EnemyAddition()
		{
			return EnemyAddition;
		}
	}

	private int MaxHelpFriendCount;
	private DateTime RefreshTimeDateTime = new DateTime(0);
	private DateTime FCRankRefreshDateTime = new DateTime(0);
	private FcRankRule fcRankRule;
	private RandomEnemys randomEnemys;
	private List_1<RankReward> RankRewards = new List_1<RankReward>();
	private List_1<Stage> Stages = new List_1<Stage>();
	private HashMap<Integer, Stage> StagesMap = new HashMap<Integer, Stage>();

	@Override
	public void load(Element e)
	{
		MaxHelpFriendCount = getInt(e, "MaxHelpFriendCount");
		RefreshTimeDateTime = getDateTime(e, "RefreshTimeDateTime");
		FCRankRefreshDateTime = getDateTime(e, "FCRankRefreshDateTime");
		// FcRankRule and RandomEnemys are optional children; when one is missing, its field stays
		// null and its getter returns null.
		if (e.element("FcRankRule") != null)
		{
			fcRankRule = FcRankRule.read(e.element("FcRankRule"));
		}
		if (e.element("RandomEnemys") != null)
		{
			randomEnemys = RandomEnemys.read(e.element("RandomEnemys"));
		}
		RankRewards = readList(e, "RankRewards", RankReward::read);
		Stages = readList(e, "Stages", Stage::read);
		// Indexes stages by StageId for GetStageById; the list keeps file order and duplicates,
		// and the map keeps the last stage for each id.
		for (Stage item : Stages)
		{
			StagesMap.put(item.StageId, item);
		}
	}

	public int get_MaxHelpFriendCount()
	{
		return MaxHelpFriendCount;
	}

	public DateTime get_RefreshTimeDateTime()
	{
		return RefreshTimeDateTime;
	}

	public DateTime get_FCRankRefreshDateTime()
	{
		return FCRankRefreshDateTime;
	}

	public FcRankRule get_FcRankRule()
	{
		return fcRankRule;
	}

	public RandomEnemys get_RandomEnemys()
	{
		return randomEnemys;
	}

	public RankReward Get_RankRewardsByIndex(int index)
	{
		return RankRewards.get_Item(index);
	}

	public int Get_RankRewardsCount()
	{
		return RankRewards.get_Count();
	}

	public Stage Get_StagesByIndex(int index)
	{
		return Stages.get_Item(index);
	}

	public int Get_StagesCount()
	{
		return Stages.get_Count();
	}

	public Stage GetStageById(int id)
	{
		return StagesMap.get(id);
	}

	/**
	 * First stage in file order, or null when the list is empty; the count is checked before
	 * indexing.
	 */
	public Stage GetFirstStage()
	{
		return Stages.get_Count() > 0 ? Stages.get_Item(0) : null;
	}
}
