/*
 * Parses the guild stage activity settings from one dom4j element tree and serves them to callers
 * as read-only objects. load reads the optional single sections BaseInfos, EventInfos and
 * LibraryInfos with their nested static read methods, and each repeated section with readList plus
 * a per-item read reference, so every nested class parses its own element and its children. Once
 * all lists are read, load fills lookup maps keyed by MapNum, reward id or ActivityNum. Other data
 * is reached only by list position or by a linear scan. Rank-based rewards are resolved by
 * findRankReward.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;
import system.Collections.Generic.List_1;
import system.DateTime;

public class GuildStageConfig extends Configuration
{
	/**
	 * A pair of integer bounds read from the child values Min and Max; read copies both as given
	 * and nothing here orders them.
	 */
	public static class ValueRange
	{
		private int Min;
		private int Max;

		public static ValueRange read(Element e)
		{
			ValueRange o = new ValueRange();
			o.Min = getInt(e, "Min");
			o.Max = getInt(e, "Max");
			return o;
		}

		public int get_Min()
		{
			return Min;
		}

		public int get_Max()
		{
			return Max;
		}
	}

	/**
	 * An id with an integer weight, used by Library.RandomWeights and EventGroup.EventWeights;
	 * this class only stores the pair and draws nothing.
	 */
	public static class RandomWeight
	{
		private int Id;
		private int Weight;

		public static RandomWeight read(Element e)
		{
			RandomWeight o = new RandomWeight();
			o.Id = getInt(e, "Id");
			o.Weight = getInt(e, "Weight");
			return o;
		}

		public int get_Id()
		{
			return Id;
		}

		public int get_Weight()
		{
			return Weight;
		}
	}

	public static class TalentValue
	{
		private int Level;

		public static TalentValue read(Element e)
		{
			TalentValue o = new TalentValue();
			o.Level = getInt(e, "Level");
			return o;
		}

		public int get_Level()
		{
			return Level;
		}
	}

	/**
	 * A talent is identified by the pair (BossType, TalentId), not by TalentId alone, which is why
	 * GetGuildTalentByTypeAndTalentId matches on both fields.
	 */
	public static class GuildTalent
	{
		private int TalentId;
		private int BossType;
		private int CostTalent;
		private List_1<TalentValue> TalentValues = new List_1<TalentValue>();

		public static GuildTalent read(Element e)
		{
			GuildTalent o = new GuildTalent();
			o.TalentId = getInt(e, "TalentId");
			o.BossType = getInt(e, "BossType");
			o.CostTalent = getInt(e, "CostTalent");
			// TalentValues keeps document order, and Get_TalentValuesByIndex addresses it by that
			// position.
			o.TalentValues = readList(e, "TalentValues", TalentValue::read);
			return o;
		}

		public int get_BossType()
		{
			return BossType;
		}

		public int get_CostTalent()
		{
			return CostTalent;
		}

		public TalentValue Get_TalentValuesByIndex(int index)
		{
			return TalentValues.get_Item(index);
		}

		public int Get_TalentValuesCount()
		{
			return TalentValues.get_Count();
		}

		/**
		 * Unlike the other getters this one returns a boxed Integer, so comparing two results with
		 * == compares references and can be false for equal ids outside the small-integer cache;
		 * use equals or unbox.
		 */
		public Integer get_TalentId()
		{
			return TalentId;
		}
	}

	/**
	 * One library entry; the two ValueRange fields have no initializer and stay null when their
	 * element is missing, while the int fields hold whatever getInt yields.
	 */
	public static class Library
	{
		private int LibraryNum;
		private int MapNum;
		private boolean IsUnresetRandom;
		private ValueRange BoxCountRange;
		private int BoxEventGroupId;
		private ValueRange HiddenEnemyCountRange;
		private int HiddenEnemyEventGroupId;
		private List_1<RandomWeight> RandomWeights = new List_1<RandomWeight>();

		public static Library read(Element e)
		{
			Library o = new Library();
			o.LibraryNum = getInt(e, "LibraryNum");
			o.MapNum = getInt(e, "MapNum");
			o.IsUnresetRandom = getBool(e, "IsUnresetRandom");
			// The presence check leaves BoxCountRange null instead of calling ValueRange.read on a
			// missing element, so callers of get_BoxCountRange must handle null.
			if (e.element("BoxCountRange") != null)
			{
				o.BoxCountRange = ValueRange.read(e.element("BoxCountRange"));
			}
			o.BoxEventGroupId = getInt(e, "BoxEventGroupId");
			// Same null-when-absent rule as BoxCountRange, here for the hidden enemy range.
			if (e.element("HiddenEnemyCountRange") != null)
			{
				o.HiddenEnemyCountRange = ValueRange.read(e.element("HiddenEnemyCountRange"));
			}
			o.HiddenEnemyEventGroupId = getInt(e, "HiddenEnemyEventGroupId");
			o.RandomWeights = readList(e, "RandomWeights", RandomWeight::read);
			return o;
		}

		public int get_LibraryNum()
		{
			return LibraryNum;
		}

		public int get_MapNum()
		{
			return MapNum;
		}

		public boolean get_IsUnresetRandom()
		{
			return IsUnresetRandom;
		}

		public ValueRange get_BoxCountRange()
		{
			return BoxCountRange;
		}

		public int get_BoxEventGroupId()
		{
			return BoxEventGroupId;
		}

		public ValueRange get_HiddenEnemyCountRange()
		{
			return HiddenEnemyCountRange;
		}

		public int get_HiddenEnemyEventGroupId()
		{
			return HiddenEnemyEventGroupId;
		}

		public RandomWeight Get_RandomWeightsByIndex(int index)
		{
			return RandomWeights.get_Item(index);
		}

		public int Get_RandomWeightsCount()
		{
			return RandomWeights.get_Count();
		}
	}

	/**
	 * Libraries are split into three lists read from separate child elements, and each list is
	 * reachable only by position, so finding a library by LibraryNum means scanning one list with
	 * its Count and ByIndex getters.
	 */
	public static class LibraryInfo
	{
		private List_1<Library> NormalLibrarys = new List_1<Library>();
		private List_1<Library> ChallengeBossLibrarys = new List_1<Library>();
		private List_1<Library> PassBossLibrarys = new List_1<Library>();

		public static LibraryInfo read(Element e)
		{
			LibraryInfo o = new LibraryInfo();
			o.NormalLibrarys = readList(e, "NormalLibrarys", Library::read);
			o.ChallengeBossLibrarys = readList(e, "ChallengeBossLibrarys", Library::read);
			o.PassBossLibrarys = readList(e, "PassBossLibrarys", Library::read);
			return o;
		}

		public Library Get_NormalLibrarysByIndex(int index)
		{
			return NormalLibrarys.get_Item(index);
		}

		public int Get_NormalLibrarysCount()
		{
			return NormalLibrarys.get_Count();
		}

		public Library Get_ChallengeBossLibrarysByIndex(int index)
		{
			return ChallengeBossLibrarys.get_Item(index);
		}

		public int Get_ChallengeBossLibrarysCount()
		{
			return ChallengeBossLibrarys.get_Count();
		}

		public Library Get_PassBossLibrarysByIndex(int index)
		{
			return PassBossLibrarys.get_Item(index);
		}

		public int Get_PassBossLibrarysCount()
		{
			return PassBossLibrarys.get_Count();
		}
	}

	/**
	 * A group id with weighted entries; the RandomWeight Id fields inside are stored as read and
	 * not checked against anything.
	 */
	public static class EventGroup
	{
		private int Id;
		private List_1<RandomWeight> EventWeights = new List_1<RandomWeight>();

		public static EventGroup read(Element e)
		{
			EventGroup o = new EventGroup();
			o.Id = getInt(e, "Id");
			o.EventWeights = readList(e, "EventWeights", RandomWeight::read);
			return o;
		}

		public int get_Id()
		{
			return Id;
		}

		public RandomWeight Get_EventWeightsByIndex(int index)
		{
			return EventWeights.get_Item(index);
		}

		public int Get_EventWeightsCount()
		{
			return EventWeights.get_Count();
		}
	}

	/**
	 * No map is built for groups, so looking one up by Id means scanning Get_EventGroupsByIndex up
	 * to Get_EventGroupsCount.
	 */
	public static class EventInfo
	{
		private List_1<EventGroup> EventGroups = new List_1<EventGroup>();

		public static EventInfo read(Element e)
		{
			EventInfo o = new EventInfo();
			o.EventGroups = readList(e, "EventGroups", EventGroup::read);
			return o;
		}

		public EventGroup Get_EventGroupsByIndex(int index)
		{
			return EventGroups.get_Item(index);
		}

		public int Get_EventGroupsCount()
		{
			return EventGroups.get_Count();
		}
	}

	/**
	 * A rank threshold and its reward; reward stays null when the Reward element is missing.
	 */
	public static class RankReward
	{
		private int Rank;
		private Reward reward;

		public static RankReward read(Element e)
		{
			RankReward o = new RankReward();
			o.Rank = getInt(e, "Rank");
			if (e.element("Reward") != null)
			{
				o.reward = Reward.read(e.element("Reward"));
			}
			return o;
		}

		public int get_Rank()
		{
			return Rank;
		}

		public Reward get_Reward()
		{
			return reward;
		}
	}

	/**
	 * Stored in the outer SearchRankRewardInfosMap and SpeedRankRewardInfosMap under ActivityNum,
	 * which load reads directly from the private field.
	 */
	public static class RankRewardInfo
	{
		private int ActivityNum;
		private List_1<RankReward> RankRewards = new List_1<RankReward>();

		public static RankRewardInfo read(Element e)
		{
			RankRewardInfo o = new RankRewardInfo();
			o.ActivityNum = getInt(e, "ActivityNum");
			o.RankRewards = readList(e, "RankRewards", RankReward::read);
			return o;
		}

		// Rewards are listed by rising Rank; a rank gets the first entry whose Rank reaches it.
		public RankReward GetRankRewardByRank(int rank)
		{
			return GuildStageConfig.findRankReward(RankRewards, rank);
		}
	}

	/**
	 * id is the key under which load files this object in ChallengeBossRewardsMap or
	 * PassBossRewardsMap; RankRewards is searched by rank, while Rewards is a separate flat list
	 * read by position.
	 */
	public static class BossReward
	{
		private int id;
		private List_1<RankReward> RankRewards = new List_1<RankReward>();
		private List_1<Reward> Rewards = new List_1<Reward>();

		public static BossReward read(Element e)
		{
			BossReward o = new BossReward();
			o.id = getInt(e, "id");
			o.RankRewards = readList(e, "RankRewards", RankReward::read);
			o.Rewards = readList(e, "Rewards", Reward::read);
			return o;
		}

		public RankReward Get_RankRewardsByIndex(int index)
		{
			return RankRewards.get_Item(index);
		}

		public int Get_RankRewardsCount()
		{
			return RankRewards.get_Count();
		}

		public Reward Get_RewardsByIndex(int index)
		{
			return Rewards.get_Item(index);
		}

		public int Get_RewardsCount()
		{
			return Rewards.get_Count();
		}

		/**
		 * Uses the same first-entry-whose-Rank-reaches-the-rank search as RankRewardInfo, so the
		 * list order decides the result and a rank past every entry yields null.
		 */
		public RankReward GetRewardByRank(int rank)
		{
			return GuildStageConfig.findRankReward(RankRewards, rank);
		}
	}

	/**
	 * A reward with its draw weight; reward stays null when the Reward element is missing.
	 */
	public static class RewardWeight
	{
		private int Weight;
		private Reward reward;

		public static RewardWeight read(Element e)
		{
			RewardWeight o = new RewardWeight();
			o.Weight = getInt(e, "Weight");
			if (e.element("Reward") != null)
			{
				o.reward = Reward.read(e.element("Reward"));
			}
			return o;
		}

		public int get_Weight()
		{
			return Weight;
		}

		public Reward get_Reward()
		{
			return reward;
		}
	}

	public static class RewardGroup
	{
		private List_1<RewardWeight> RewardWeights = new List_1<RewardWeight>();

		public static RewardGroup read(Element e)
		{
			RewardGroup o = new RewardGroup();
			o.RewardWeights = readList(e, "RewardWeights", RewardWeight::read);
			return o;
		}

		public RewardWeight Get_RewardWeightsByIndex(int index)
		{
			return RewardWeights.get_Item(index);
		}

		public int Get_RewardWeightsCount()
		{
			return RewardWeights.get_Count();
		}
	}

	/**
	 * An event is identified by the pair (Type, Id); GetEventByTypeAndEventId matches on both.
	 * Name starts as an empty string and is replaced by whatever getStr returns in read.
	 */
	public static class Event
	{
		private int Type;
		private int Id;
		private String Name = "";
		private int Icon;
		private int SenceId;
		private int MaxRound;
		private int MaxRountWhoWin;
		private List_1<Npc> Npcs = new List_1<Npc>();
		private List_1<RewardGroup> RewardGroups = new List_1<RewardGroup>();

		public static Event read(Element e)
		{
			Event o = new Event();
			o.Type = getInt(e, "Type");
			o.Id = getInt(e, "Id");
			o.Name = getStr(e, "Name");
			o.Icon = getInt(e, "Icon");
			o.SenceId = getInt(e, "SenceId");
			o.MaxRound = getInt(e, "MaxRound");
			o.MaxRountWhoWin = getInt(e, "MaxRountWhoWin");
			o.Npcs = readList(e, "Npcs", Npc::read);
			o.RewardGroups = readList(e, "RewardGroups", RewardGroup::read);
			return o;
		}

		public int get_Type()
		{
			return Type;
		}

		public int get_Id()
		{
			return Id;
		}

		public String get_Name()
		{
			return Name;
		}

		public int get_Icon()
		{
			return Icon;
		}

		public int get_SenceId()
		{
			return SenceId;
		}

		public int get_MaxRound()
		{
			return MaxRound;
		}

		public int get_MaxRountWhoWin()
		{
			return MaxRountWhoWin;
		}

		public Npc Get_NpcsByIndex(int index)
		{
			return Npcs.get_Item(index);
		}

		public int Get_NpcsCount()
		{
			return Npcs.get_Count();
		}

		public RewardGroup Get_RewardGroupsByIndex(int index)
		{
			return RewardGroups.get_Item(index);
		}

		public int Get_RewardGroupsCount()
		{
			return RewardGroups.get_Count();
		}
	}

	/**
	 * Index is the key used by MapInfo.StagesMap, distinct from the stage's position in the Stages
	 * list; get_Type and get_LibraryNum return boxed Integer values.
	 */
	public static class Stage
	{
		private int Index;
		private int Type;
		private int LibraryNum;
		private int Move;

		public static Stage read(Element e)
		{
			Stage o = new Stage();
			o.Index = getInt(e, "Index");
			o.Type = getInt(e, "Type");
			o.LibraryNum = getInt(e, "LibraryNum");
			o.Move = getInt(e, "Move");
			return o;
		}

		public int get_Index()
		{
			return Index;
		}

		public int get_Move()
		{
			return Move;
		}

		public Integer get_Type()
		{
			return Type;
		}

		public Integer get_LibraryNum()
		{
			return LibraryNum;
		}
	}

	/**
	 * Stages keeps document order for positional access, and StagesMap gives access by each
	 * stage's Index field.
	 */
	public static class MapInfo
	{
		private int MapNum;
		private int InitIndex;
		private List_1<Stage> Stages = new List_1<Stage>();
		private HashMap<Integer, Stage> StagesMap = new HashMap<Integer, Stage>();

		public static MapInfo read(Element e)
		{
			MapInfo o = new MapInfo();
			o.MapNum = getInt(e, "MapNum");
			o.InitIndex = getInt(e, "InitIndex");
			o.Stages = readList(e, "Stages", Stage::read);
			// Runs after readList so every parsed stage is indexed; with two stages sharing an
			// Index, the later one replaces the earlier in StagesMap while both stay in Stages.
			for (Stage item : o.Stages)
			{
				o.StagesMap.put(item.Index, item);
			}
			return o;
		}

		public Stage Get_StagesByIndex(int index)
		{
			return Stages.get_Item(index);
		}

		public int Get_StagesCount()
		{
			return Stages.get_Count();
		}

		/**
		 * Looks up by the Stage.Index value, not by list position: with stages whose Index values
		 * are 5 and 6, Get_StagesByIndex(0) gives the Index 5 stage, but GetStageByIndex(0) gives
		 * null.
		 */
		public Stage GetStageByIndex(int id)
		{
			return StagesMap.get(id);
		}
	}

	/**
	 * Base settings for one map, kept only in the MapBaseInfos list, so finding the entry for a
	 * MapNum means a scan over Get_MapBaseInfosByIndex.
	 */
	public static class MapBaseInfo
	{
		private int MapNum;
		private int ActivityNum;
		private int GuildLevel;
		private int PassmapNum;
		private int KillPassBossCount;
		private int ExploreValuePerMove;
		private int ChallengeBossRewardId;
		private int PassBossRewardId;
		private int CompleteExploredRewardId;
		private String PreName = "";
		private String RoadPreName = "";

		public static MapBaseInfo read(Element e)
		{
			MapBaseInfo o = new MapBaseInfo();
			o.MapNum = getInt(e, "MapNum");
			o.ActivityNum = getInt(e, "ActivityNum");
			o.GuildLevel = getInt(e, "GuildLevel");
			o.PassmapNum = getInt(e, "PassmapNum");
			o.KillPassBossCount = getInt(e, "KillPassBossCount");
			o.ExploreValuePerMove = getInt(e, "ExploreValuePerMove");
			o.ChallengeBossRewardId = getInt(e, "ChallengeBossRewardId");
			o.PassBossRewardId = getInt(e, "PassBossRewardId");
			o.CompleteExploredRewardId = getInt(e, "CompleteExploredRewardId");
			o.PreName = getStr(e, "PreName");
			o.RoadPreName = getStr(e, "RoadPreName");
			return o;
		}

		public int get_MapNum()
		{
			return MapNum;
		}

		public int get_ActivityNum()
		{
			return ActivityNum;
		}

		public int get_GuildLevel()
		{
			return GuildLevel;
		}

		public int get_PassmapNum()
		{
			return PassmapNum;
		}

		public int get_KillPassBossCount()
		{
			return KillPassBossCount;
		}

		public int get_ExploreValuePerMove()
		{
			return ExploreValuePerMove;
		}

		public int get_ChallengeBossRewardId()
		{
			return ChallengeBossRewardId;
		}

		public int get_PassBossRewardId()
		{
			return PassBossRewardId;
		}

		public int get_CompleteExploredRewardId()
		{
			return CompleteExploredRewardId;
		}

		public String get_PreName()
		{
			return PreName;
		}

		public String get_RoadPreName()
		{
			return RoadPreName;
		}
	}

	/**
	 * id is the key in MapExploredRewardsMap; Rewards keeps document order.
	 */
	public static class MapExploredReward
	{
		private int id;
		private List_1<Reward> Rewards = new List_1<Reward>();

		public static MapExploredReward read(Element e)
		{
			MapExploredReward o = new MapExploredReward();
			o.id = getInt(e, "id");
			o.Rewards = readList(e, "Rewards", Reward::read);
			return o;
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

	public static class ValueFix
	{
		private int Type;
		private int SearchValue;

		public static ValueFix read(Element e)
		{
			ValueFix o = new ValueFix();
			o.Type = getInt(e, "Type");
			o.SearchValue = getInt(e, "SearchValue");
			return o;
		}

		public int get_Type()
		{
			return Type;
		}

		public int get_SearchValue()
		{
			return SearchValue;
		}
	}

	/**
	 * The child list is read from the element named ValueFix, while the field is spelled valueFix.
	 */
	public static class RankValueFix
	{
		private int ActivityNum;
		private List_1<ValueFix> valueFix = new List_1<ValueFix>();

		public static RankValueFix read(Element e)
		{
			RankValueFix o = new RankValueFix();
			o.ActivityNum = getInt(e, "ActivityNum");
			o.valueFix = readList(e, "ValueFix", ValueFix::read);
			return o;
		}

		public int get_ActivityNum()
		{
			return ActivityNum;
		}

		public ValueFix Get_ValueFixByIndex(int index)
		{
			return valueFix.get_Item(index);
		}

		public int Get_ValueFixCount()
		{
			return valueFix.get_Count();
		}
	}

	/**
	 * cost stays null when the Cost element is missing, so get_Cost can return null.
	 */
	public static class BossItemChallenge
	{
		private int ChallengeCount;
		private Cost cost;

		public static BossItemChallenge read(Element e)
		{
			BossItemChallenge o = new BossItemChallenge();
			o.ChallengeCount = getInt(e, "ChallengeCount");
			if (e.element("Cost") != null)
			{
				o.cost = Cost.read(e.element("Cost"));
			}
			return o;
		}

		public int get_ChallengeCount()
		{
			return ChallengeCount;
		}

		public Cost get_Cost()
		{
			return cost;
		}
	}

	/**
	 * Activity-wide settings read once from the BaseInfos element; every field is a scalar except
	 * the two lists at the end.
	 */
	public static class BaseInfo
	{
		private int ActivityId;
		private int ExploreCostId;
		private int FreeChallengeCount;
		private int StageResetCount;
		private int TalentResetCount;
		private int DayReceivedBoxCount;
		private int CompleteBoxIconId;
		private int MaxMsgCount;
		private int BossHurtRankSize;
		private int ExploreRankSize;
		private int GuildProgressRankSize;
		private int GuildSpeedRankSize;
		private long ShowBossCombatIconTime;
		private String ThreeDayRefreshTime = "";
		private String SevenDayRefreshTime = "";
		private List_1<BossItemChallenge> BossItemChallenges = new List_1<BossItemChallenge>();
		private List_1<RankValueFix> rankValueFix = new List_1<RankValueFix>();

		public static BaseInfo read(Element e)
		{
			BaseInfo o = new BaseInfo();
			o.ActivityId = getInt(e, "ActivityId");
			o.ExploreCostId = getInt(e, "ExploreCostId");
			o.FreeChallengeCount = getInt(e, "FreeChallengeCount");
			o.StageResetCount = getInt(e, "StageResetCount");
			o.TalentResetCount = getInt(e, "TalentResetCount");
			o.DayReceivedBoxCount = getInt(e, "DayReceivedBoxCount");
			o.CompleteBoxIconId = getInt(e, "CompleteBoxIconId");
			o.MaxMsgCount = getInt(e, "MaxMsgCount");
			o.BossHurtRankSize = getInt(e, "BossHurtRankSize");
			o.ExploreRankSize = getInt(e, "ExploreRankSize");
			o.GuildProgressRankSize = getInt(e, "GuildProgressRankSize");
			o.GuildSpeedRankSize = getInt(e, "GuildSpeedRankSize");
			// Read with getLong, unlike the int fields around it.
			o.ShowBossCombatIconTime = getLong(e, "ShowBossCombatIconTime");
			o.ThreeDayRefreshTime = getStr(e, "ThreeDayRefreshTime");
			o.SevenDayRefreshTime = getStr(e, "SevenDayRefreshTime");
			o.BossItemChallenges = readList(e, "BossItemChallenges", BossItemChallenge::read);
			o.rankValueFix = readList(e, "RankValueFix", RankValueFix::read);
			return o;
		}

		public int get_ActivityId()
		{
			return ActivityId;
		}

		public int get_ExploreCostId()
		{
			return ExploreCostId;
		}

		public int get_FreeChallengeCount()
		{
			return FreeChallengeCount;
		}

		public int get_StageResetCount()
		{
			return StageResetCount;
		}

		public int get_TalentResetCount()
		{
			return TalentResetCount;
		}

		public int get_DayReceivedBoxCount()
		{
			return DayReceivedBoxCount;
		}

		public int get_CompleteBoxIconId()
		{
			return CompleteBoxIconId;
		}

		public int get_MaxMsgCount()
		{
			return MaxMsgCount;
		}

		public int get_BossHurtRankSize()
		{
			return BossHurtRankSize;
		}

		public int get_ExploreRankSize()
		{
			return ExploreRankSize;
		}

		public int get_GuildProgressRankSize()
		{
			return GuildProgressRankSize;
		}

		public int get_GuildSpeedRankSize()
		{
			return GuildSpeedRankSize;
		}

		public long get_ShowBossCombatIconTime()
		{
			return ShowBossCombatIconTime;
		}

		public String get_ThreeDayRefreshTime()
		{
			return ThreeDayRefreshTime;
		}

		public String get_SevenDayRefreshTime()
		{
			return SevenDayRefreshTime;
		}

		public BossItemChallenge Get_BossItemChallengesByIndex(int index)
		{
			return BossItemChallenges.get_Item(index);
		}

		public int Get_BossItemChallengesCount()
		{
			return BossItemChallenges.get_Count();
		}

		public RankValueFix Get_RankValueFixByIndex(int index)
		{
			return rankValueFix.get_Item(index);
		}

		public int Get_RankValueFixCount()
		{
			return rankValueFix.get_Count();
		}
	}

	/**
	 * Holds the parsed refresh time once load has run; until then it is the object built from 0.
	 */
	private DateTime RefreshTimeDateTime = new DateTime(0);
	/**
	 * These three sections stay null before load and whenever load finds no matching element.
	 */
	private BaseInfo BaseInfos;
	private EventInfo EventInfos;
	private LibraryInfo LibraryInfos;
	private List_1<GuildTalent> GuildTalents = new List_1<GuildTalent>();
	private List_1<MapBaseInfo> MapBaseInfos = new List_1<MapBaseInfo>();
	private List_1<MapInfo> MapInfos = new List_1<MapInfo>();
	private List_1<Event> Events = new List_1<Event>();
	private List_1<BossReward> ChallengeBossRewards = new List_1<BossReward>();
	private List_1<BossReward> PassBossRewards = new List_1<BossReward>();
	private List_1<MapExploredReward> MapExploredRewards = new List_1<MapExploredReward>();
	private List_1<RankRewardInfo> SearchRankRewardInfos = new List_1<RankRewardInfo>();
	private List_1<RankRewardInfo> SpeedRankRewardInfos = new List_1<RankRewardInfo>();
	/**
	 * These maps are filled only by load, from the lists it has just read; with duplicate keys the
	 * entry read last wins, since HashMap.put replaces.
	 */
	private HashMap<Integer, MapInfo> MapInfosMap = new HashMap<Integer, MapInfo>();
	private HashMap<Integer, BossReward> ChallengeBossRewardsMap = new HashMap<Integer, BossReward>();
	private HashMap<Integer, BossReward> PassBossRewardsMap = new HashMap<Integer, BossReward>();
	private HashMap<Integer, MapExploredReward> MapExploredRewardsMap = new HashMap<Integer, MapExploredReward>();
	private HashMap<Integer, RankRewardInfo> SearchRankRewardInfosMap = new HashMap<Integer, RankRewardInfo>();
	private HashMap<Integer, RankRewardInfo> SpeedRankRewardInfosMap = new HashMap<Integer, RankRewardInfo>();

	@Override
	public void load(Element e)
	{
		// Top-level children are read first, and only the map-building loops below depend on them,
		// so the lists must be assigned before those loops run.
		RefreshTimeDateTime = getDateTime(e, "RefreshTimeDateTime");
		if (e.element("BaseInfos") != null)
		{
			BaseInfos = BaseInfo.read(e.element("BaseInfos"));
		}
		if (e.element("EventInfos") != null)
		{
			EventInfos = EventInfo.read(e.element("EventInfos"));
		}
		if (e.element("LibraryInfos") != null)
		{
			LibraryInfos = LibraryInfo.read(e.element("LibraryInfos"));
		}
		// Each repeated section is parsed by its class's read method through readList, in the
		// order written here.
		GuildTalents = readList(e, "GuildTalents", GuildTalent::read);
		MapBaseInfos = readList(e, "MapBaseInfos", MapBaseInfo::read);
		MapInfos = readList(e, "MapInfos", MapInfo::read);
		Events = readList(e, "Events", Event::read);
		ChallengeBossRewards = readList(e, "ChallengeBossRewards", BossReward::read);
		PassBossRewards = readList(e, "PassBossRewards", BossReward::read);
		MapExploredRewards = readList(e, "MapExploredRewards", MapExploredReward::read);
		SearchRankRewardInfos = readList(e, "SearchRankRewardInfos", RankRewardInfo::read);
		SpeedRankRewardInfos = readList(e, "SpeedRankRewardInfos", RankRewardInfo::read);
		// Each loop reads a private key field of a nested class, which the outer class can access
		// because the classes are nested.
		for (MapInfo item : MapInfos)
		{
			MapInfosMap.put(item.MapNum, item);
		}
		for (BossReward item : ChallengeBossRewards)
		{
			ChallengeBossRewardsMap.put(item.id, item);
		}
		for (BossReward item : PassBossRewards)
		{
			PassBossRewardsMap.put(item.id, item);
		}
		for (MapExploredReward item : MapExploredRewards)
		{
			MapExploredRewardsMap.put(item.id, item);
		}
		for (RankRewardInfo item : SearchRankRewardInfos)
		{
			SearchRankRewardInfosMap.put(item.ActivityNum, item);
		}
		for (RankRewardInfo item : SpeedRankRewardInfos)
		{
			SpeedRankRewardInfosMap.put(item.ActivityNum, item);
		}
	}

	public DateTime get_RefreshTimeDateTime()
	{
		return RefreshTimeDateTime;
	}

	public BaseInfo get_BaseInfos()
	{
		return BaseInfos;
	}

	public EventInfo get_EventInfos()
	{
		return EventInfos;
	}

	public LibraryInfo get_LibraryInfos()
	{
		return LibraryInfos;
	}

	public GuildTalent Get_GuildTalentsByIndex(int index)
	{
		return GuildTalents.get_Item(index);
	}

	public int Get_GuildTalentsCount()
	{
		return GuildTalents.get_Count();
	}

	public MapBaseInfo Get_MapBaseInfosByIndex(int index)
	{
		return MapBaseInfos.get_Item(index);
	}

	public int Get_MapBaseInfosCount()
	{
		return MapBaseInfos.get_Count();
	}

	/**
	 * Returns null when no MapInfo had this MapNum, as HashMap.get does for a missing key.
	 */
	public MapInfo GetMapInfoByNum(int id)
	{
		return MapInfosMap.get(id);
	}

	/**
	 * Returns null for an id that no ChallengeBossRewards entry carried.
	 */
	public BossReward GetChallengeBossReward(int id)
	{
		return ChallengeBossRewardsMap.get(id);
	}

	public BossReward GetPassBossReward(int id)
	{
		return PassBossRewardsMap.get(id);
	}

	public MapExploredReward GetMapExploredReward(int id)
	{
		return MapExploredRewardsMap.get(id);
	}

	/**
	 * Keyed by the RankRewardInfo ActivityNum; null when absent.
	 */
	public RankRewardInfo GetSearchRankRewardInfosByActivityNum(int id)
	{
		return SearchRankRewardInfosMap.get(id);
	}

	public RankRewardInfo GetSpeedRankRewardInfosByActivityNum(int id)
	{
		return SpeedRankRewardInfosMap.get(id);
	}

	/**
	 * Linear scan in list order, so with duplicate (Type, Id) pairs the first event read wins,
	 * unlike the maps, where the last one wins; null when nothing matches.
	 */
	public Event GetEventByTypeAndEventId(int type, int eventId)
	{
		for (Event event : Events)
		{
			if (event.Type == type && event.Id == eventId)
			{
				return event;
			}
		}
		return null;
	}

	/**
	 * Same first-match linear scan as GetEventByTypeAndEventId, over GuildTalents; null when no
	 * talent has both values.
	 */
	public GuildTalent GetGuildTalentByTypeAndTalentId(int bossType, int talentId)
	{
		for (GuildTalent talent : GuildTalents)
		{
			if (talent.BossType == bossType && talent.TalentId == talentId)
			{
				return talent;
			}
		}
		return null;
	}

	// -1 when the map is not configured.
	public int GetInitIndexByMapNum(int mapNum)
	{
		MapInfo mapInfo = GetMapInfoByNum(mapNum);
		return mapInfo == null ? -1 : mapInfo.InitIndex;
	}

	/**
	 * Returns the first entry in list order whose Rank is at least the given rank, or null when
	 * none is. With Ranks 3, 10 and 50, rank 1 gives the 3 entry, rank 7 gives the 10 entry, and
	 * rank 60 gives null. Package-private, shared by RankRewardInfo and BossReward.
	 */
	static RankReward findRankReward(List_1<RankReward> rankRewards, int rank)
	{
		for (RankReward rankReward : rankRewards)
		{
			if (rankReward.Rank >= rank)
			{
				return rankReward;
			}
		}
		return null;
	}
}
