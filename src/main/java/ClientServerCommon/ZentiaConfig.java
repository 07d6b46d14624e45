/*
 * Loads one event's settings from an XML root element: load reads the scalar fields, then five
 * record lists through the nested classes' static read factories, then builds a HashMap per list
 * keyed by each record's id so callers can fetch a record directly instead of scanning.
 * ZentiaActivity.read does the same for its own server rewards and exchange goods. Every field
 * starts as zero, an empty string, DateTime(0) or an empty list, so getters called before load
 * return those defaults and every by-id lookup returns null. The count and by-index accessors
 * expose the lists without handing out the list objects.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.DateTime;
import system.Collections.Generic.List_1;

public class ZentiaConfig extends Configuration
{
	private int ActivityId;
	private boolean IsOpen;
	private boolean RankIsOpen;
	private int FlowMessageCount;
	private int FlowMessageCacheCount;
	private String ServerRewardDesc = "";
	/**
	 * Stays DateTime(0) until load replaces it with the "resetDateTime" value.
	 */
	private DateTime resetDateTime = new DateTime(0);
	/**
	 * Kept in config order; exposed only through the count and by-index accessors.
	 */
	private List_1<RefreshInfo> ZentiaRefreshInfos = new List_1<RefreshInfo>();
	private List_1<Counter> Counters = new List_1<Counter>();
	private List_1<ExchangeGroup> ExchangeGroups = new List_1<ExchangeGroup>();
	private List_1<ZentiaActivity> ZentiaActivities = new List_1<ZentiaActivity>();
	private List_1<ZentiaExchange> ZentiaExchanges = new List_1<ZentiaExchange>();
	/**
	 * Filled at the end of load from Counters; HashMap.put means a later counter with the same
	 * CounterId replaces an earlier one, while both stay in the list.
	 */
	private HashMap<Integer, Counter> countersByCounterId = new HashMap<Integer, Counter>();
	private HashMap<Integer, ExchangeGroup> exchangeGroupsByExchangeGroupId = new HashMap<Integer, ExchangeGroup>();
	/**
	 * Keyed by ActivityNum, which has no getter of its own; the same later-wins rule applies to
	 * duplicate numbers.
	 */
	private HashMap<Integer, ZentiaActivity> zentiaActivitiesByActivityNum = new HashMap<Integer, ZentiaActivity>();
	private HashMap<Integer, ZentiaExchange> zentiaExchangesByExchangeId = new HashMap<Integer, ZentiaExchange>();

	public static class RefreshInfo
	{
		/**
		 * DateTime(0) until read assigns the "RefreshTime" value.
		 */
		private DateTime RefreshTime = new DateTime(0);

		public DateTime GetRefreshDateTime()
		{
			return RefreshTime;
		}

		public static RefreshInfo read(Element e)
		{
			RefreshInfo item = new RefreshInfo();
			item.RefreshTime = getDateTime(e, "RefreshTime");
			return item;
		}
	}

	public static class ZentiaActivity
	{
		/**
		 * Used only as the key when load indexes activities.
		 */
		private int ActivityNum;
		private int ZentiaId;
		private int MinLevel;
		private int ExchangeCount;
		private int ExchangeGroupId;
		private int SysExchangeGroupId;
		private Cost RefreshCost = new Cost();
		private Reward RefreshReward = new Reward();
		private int RankShowCount;
		private int RankTotalZentiaPoint;
		private String RankDesc = "";
		private String RefreshDesc = "";
		private String ZentiaDesc = "";
		/**
		 * Plain int ids read with getInts; Get_CounterIdsByIndex unboxes each stored Integer on
		 * the way out.
		 */
		private List_1<Integer> CounterIds = new List_1<Integer>();
		private List_1<Integer> SysCounterIds = new List_1<Integer>();
		private List_1<ServerReward> ServerRewards = new List_1<ServerReward>();
		private List_1<ZentiaExchangeGood> ZentiaExchangeGoods = new List_1<ZentiaExchangeGood>();
		private List_1<ZentiaRank> ZentiaRanks = new List_1<ZentiaRank>();
		/**
		 * Built by read right after ServerRewards is filled, so it holds the same objects as the
		 * list; for a repeated RewardLevel the later reward wins.
		 */
		private HashMap<Integer, ServerReward> serverRewardsByRewardLevel = new HashMap<Integer, ServerReward>();
		private HashMap<Integer, ZentiaExchangeGood> zentiaExchangeGoodsByExchangeGoodId = new HashMap<Integer, ZentiaExchangeGood>();

		public int get_ZentiaId()
		{
			return ZentiaId;
		}

		public int get_MinLevel()
		{
			return MinLevel;
		}

		public int get_ExchangeCount()
		{
			return ExchangeCount;
		}

		public int get_ExchangeGroupId()
		{
			return ExchangeGroupId;
		}

		public int get_SysExchangeGroupId()
		{
			return SysExchangeGroupId;
		}

		public Cost get_RefreshCost()
		{
			return RefreshCost;
		}

		public Reward get_RefreshReward()
		{
			return RefreshReward;
		}

		public int get_RankShowCount()
		{
			return RankShowCount;
		}

		public int get_RankTotalZentiaPoint()
		{
			return RankTotalZentiaPoint;
		}

		public String get_RankDesc()
		{
			return RankDesc;
		}

		public String get_RefreshDesc()
		{
			return RefreshDesc;
		}

		public String get_ZentiaDesc()
		{
			return ZentiaDesc;
		}

		public int Get_CounterIdsCount()
		{
			return CounterIds.size();
		}

		public int Get_CounterIdsByIndex(int index)
		{
			return CounterIds.get(index);
		}

		public int Get_SysCounterIdsCount()
		{
			return SysCounterIds.size();
		}

		public int Get_SysCounterIdsByIndex(int index)
		{
			return SysCounterIds.get(index);
		}

		public int Get_ServerRewardsCount()
		{
			return ServerRewards.size();
		}

		public ServerReward Get_ServerRewardsByIndex(int index)
		{
			return ServerRewards.get(index);
		}

		public int Get_ZentiaExchangeGoodsCount()
		{
			return ZentiaExchangeGoods.size();
		}

		public ZentiaExchangeGood Get_ZentiaExchangeGoodsByIndex(int index)
		{
			return ZentiaExchangeGoods.get(index);
		}

		public ServerReward GetServerRewardByRewardLevel(int key)
		{
			return serverRewardsByRewardLevel.get(key);
		}

		public ZentiaExchangeGood GetZentiaExchangeGoodById(int key)
		{
			return zentiaExchangeGoodsByExchangeGoodId.get(key);
		}

		// The entry whose rank range holds the rank; null past the last range.
		public ZentiaRank GetZentiaRankFromRank(int rank)
		{
			// Bounds are inclusive and ranges are tried in config order, so with ranges 1–3 and
			// 4–10, rank 3 gives the first entry and rank 4 the second. Where ranges overlap the
			// earlier one wins, and a rank that falls in a gap between ranges also gives null.
			for (ZentiaRank zentiaRank : ZentiaRanks)
			{
				if (rank >= zentiaRank.From && rank <= zentiaRank.To)
				{
					return zentiaRank;
				}
			}
			return null;
		}

		public static ZentiaActivity read(Element e)
		{
			ZentiaActivity item = new ZentiaActivity();
			item.ActivityNum = getInt(e, "ActivityNum");
			item.ZentiaId = getInt(e, "ZentiaId");
			item.MinLevel = getInt(e, "MinLevel");
			item.ExchangeCount = getInt(e, "ExchangeCount");
			item.ExchangeGroupId = getInt(e, "ExchangeGroupId");
			item.SysExchangeGroupId = getInt(e, "SysExchangeGroupId");
			// RefreshCost is replaced only when the child element exists; otherwise the empty Cost
			// from the field initializer stays, so get_RefreshCost never returns null from a read
			// activity.
			if (e.element("RefreshCost") != null)
			{
				item.RefreshCost = Cost.read(e.element("RefreshCost"));
			}
			if (e.element("RefreshReward") != null)
			{
				item.RefreshReward = Reward.read(e.element("RefreshReward"));
			}
			item.RankShowCount = getInt(e, "RankShowCount");
			item.RankTotalZentiaPoint = getInt(e, "RankTotalZentiaPoint");
			item.RankDesc = getStr(e, "RankDesc");
			item.RefreshDesc = getStr(e, "RefreshDesc");
			item.ZentiaDesc = getStr(e, "ZentiaDesc");
			// These five assignments must come before the indexing loops below, which walk the
			// freshly read lists rather than the empty defaults.
			item.CounterIds = getInts(e, "CounterIds");
			item.SysCounterIds = getInts(e, "SysCounterIds");
			item.ServerRewards = readList(e, "ServerRewards", ServerReward::read);
			item.ZentiaExchangeGoods = readList(e, "ZentiaExchangeGoods", ZentiaExchangeGood::read);
			item.ZentiaRanks = readList(e, "ZentiaRanks", ZentiaRank::read);
			// Maps are built from the lists just read, so a good or reward missing from the list
			// can never be found by id.
			for (ServerReward entry : item.ServerRewards)
			{
				item.serverRewardsByRewardLevel.put(entry.RewardLevel, entry);
			}
			for (ZentiaExchangeGood entry : item.ZentiaExchangeGoods)
			{
				item.zentiaExchangeGoodsByExchangeGoodId.put(entry.ExchangeGoodId, entry);
			}
			return item;
		}
	}

	public static class Counter
	{
		/**
		 * No getter; it serves only as the key of countersByCounterId in load.
		 */
		private int CounterId;
		private int CounterType;
		private int Priority;
		private int ExchangeGroupId;
		private boolean IsDayReset;
		private int NeedRefreshTimes;
		private int ThresholdNum;
		private int CloseActivatedTimes;
		/**
		 * Day numbers read with getInts, exposed by count and index.
		 */
		private List_1<Integer> ActivityDay = new List_1<Integer>();

		public int get_CounterType()
		{
			return CounterType;
		}

		public int get_Priority()
		{
			return Priority;
		}

		public int get_ExchangeGroupId()
		{
			return ExchangeGroupId;
		}

		public boolean get_IsDayReset()
		{
			return IsDayReset;
		}

		public int get_NeedRefreshTimes()
		{
			return NeedRefreshTimes;
		}

		public int get_ThresholdNum()
		{
			return ThresholdNum;
		}

		public int get_CloseActivatedTimes()
		{
			return CloseActivatedTimes;
		}

		public int Get_ActivityDayCount()
		{
			return ActivityDay.size();
		}

		public int Get_ActivityDayByIndex(int index)
		{
			return ActivityDay.get(index);
		}

		public static Counter read(Element e)
		{
			Counter item = new Counter();
			item.CounterId = getInt(e, "CounterId");
			item.CounterType = getInt(e, "CounterType");
			item.Priority = getInt(e, "Priority");
			item.ExchangeGroupId = getInt(e, "ExchangeGroupId");
			item.IsDayReset = getBool(e, "IsDayReset");
			item.NeedRefreshTimes = getInt(e, "NeedRefreshTimes");
			item.ThresholdNum = getInt(e, "ThresholdNum");
			item.CloseActivatedTimes = getInt(e, "CloseActivatedTimes");
			item.ActivityDay = getInts(e, "ActivityDay");
			return item;
		}
	}

	public static class ExchangeGroup
	{
		private int ExchangeGroupId;
		/**
		 * Each entry pairs an ExchangeId with a Weight; the list is kept in config order.
		 */
		private List_1<GoodsWeight> GoodsWeights = new List_1<GoodsWeight>();

		public int get_ExchangeGroupId()
		{
			return ExchangeGroupId;
		}

		public int Get_GoodsWeightsCount()
		{
			return GoodsWeights.size();
		}

		public GoodsWeight Get_GoodsWeightsByIndex(int index)
		{
			return GoodsWeights.get(index);
		}

		public static ExchangeGroup read(Element e)
		{
			ExchangeGroup item = new ExchangeGroup();
			item.ExchangeGroupId = getInt(e, "ExchangeGroupId");
			item.GoodsWeights = readList(e, "GoodsWeights", GoodsWeight::read);
			return item;
		}
	}

	public static class GoodsWeight
	{
		private int ExchangeId;
		private int Weight;

		public int get_ExchangeId()
		{
			return ExchangeId;
		}

		public int get_Weight()
		{
			return Weight;
		}

		public static GoodsWeight read(Element e)
		{
			GoodsWeight item = new GoodsWeight();
			item.ExchangeId = getInt(e, "ExchangeId");
			item.Weight = getInt(e, "Weight");
			return item;
		}
	}

	public static class ZentiaExchange
	{
		private int ExchangeId;
		/**
		 * Lower-case name, unlike its sibling fields; get_Reward returns it, defaulting to an
		 * empty Reward.
		 */
		private Reward reward = new Reward();
		private Reward ZentiaReward = new Reward();
		private boolean IsActiveFlowMessage;
		private String Message = "";
		private List_1<CostAsset> CostAssets = new List_1<CostAsset>();
		private List_1<ItemEx> Costs = new List_1<ItemEx>();

		public int get_ExchangeId()
		{
			return ExchangeId;
		}

		public Reward get_Reward()
		{
			return reward;
		}

		public Reward get_ZentiaReward()
		{
			return ZentiaReward;
		}

		public boolean get_IsActiveFlowMessage()
		{
			return IsActiveFlowMessage;
		}

		public int Get_CostAssetsCount()
		{
			return CostAssets.size();
		}

		public CostAsset Get_CostAssetsByIndex(int index)
		{
			return CostAssets.get(index);
		}

		public int Get_CostsCount()
		{
			return Costs.size();
		}

		public ItemEx Get_CostsByIndex(int index)
		{
			return Costs.get(index);
		}

		public String getMessage()
		{
			return Message;
		}

		public static ZentiaExchange read(Element e)
		{
			ZentiaExchange item = new ZentiaExchange();
			item.ExchangeId = getInt(e, "ExchangeId");
			// Both rewards follow the same rule as in ZentiaActivity: replaced only when the
			// element is present, else left as the empty default.
			if (e.element("Reward") != null)
			{
				item.reward = Reward.read(e.element("Reward"));
			}
			if (e.element("ZentiaReward") != null)
			{
				item.ZentiaReward = Reward.read(e.element("ZentiaReward"));
			}
			item.IsActiveFlowMessage = getBool(e, "IsActiveFlowMessage");
			item.Message = getStr(e, "Message");
			item.CostAssets = readList(e, "CostAssets", CostAsset::read);
			item.Costs = readList(e, "Costs", ItemEx::read);
			return item;
		}
	}

	public static class ServerReward
	{
		private int RewardLevel;
		/**
		 * Point thresholds are longs and are read with getLong, unlike the int fields elsewhere in
		 * the file.
		 */
		private long ServerZentiaPoint;
		private long PlayerZentiaPoint;
		private List_1<Reward> Rewards = new List_1<Reward>();

		public int get_RewardLevel()
		{
			return RewardLevel;
		}

		public long get_ServerZentiaPoint()
		{
			return ServerZentiaPoint;
		}

		public long get_PlayerZentiaPoint()
		{
			return PlayerZentiaPoint;
		}

		/**
		 * Returns the stored list itself, not a copy, so changes made through it show in this
		 * config object.
		 */
		public List_1<Reward> get_Rewards()
		{
			return Rewards;
		}

		public static ServerReward read(Element e)
		{
			ServerReward item = new ServerReward();
			item.RewardLevel = getInt(e, "RewardLevel");
			item.ServerZentiaPoint = getLong(e, "ServerZentiaPoint");
			item.PlayerZentiaPoint = getLong(e, "PlayerZentiaPoint");
			item.Rewards = readList(e, "Rewards", Reward::read);
			return item;
		}
	}

	public static class ZentiaRank
	{
		/**
		 * Inclusive lower and upper rank bounds; they have no getters and are read only by
		 * GetZentiaRankFromRank.
		 */
		private int From;
		private int To;
		private int IconId;
		private List_1<Reward> Rewards = new List_1<Reward>();

		public int get_IconId()
		{
			return IconId;
		}

		public List_1<Reward> get_Rewards()
		{
			return Rewards;
		}

		public static ZentiaRank read(Element e)
		{
			ZentiaRank item = new ZentiaRank();
			item.From = getInt(e, "From");
			item.To = getInt(e, "To");
			item.IconId = getInt(e, "IconId");
			item.Rewards = readList(e, "Rewards", Reward::read);
			return item;
		}
	}

	public static class ZentiaExchangeGood
	{
		private int ExchangeGoodId;
		private Cost cost = new Cost();
		private Reward reward = new Reward();

		public int get_ExchangeGoodId()
		{
			return ExchangeGoodId;
		}

		public Cost get_Cost()
		{
			return cost;
		}

		public Reward get_Reward()
		{
			return reward;
		}

		public static ZentiaExchangeGood read(Element e)
		{
			ZentiaExchangeGood item = new ZentiaExchangeGood();
			item.ExchangeGoodId = getInt(e, "ExchangeGoodId");
			// Cost and reward each keep their empty defaults when the child element is absent.
			if (e.element("Cost") != null)
			{
				item.cost = Cost.read(e.element("Cost"));
			}
			if (e.element("Reward") != null)
			{
				item.reward = Reward.read(e.element("Reward"));
			}
			return item;
		}
	}

	public int get_ActivityId()
	{
		return ActivityId;
	}

	public boolean get_IsOpen()
	{
		return IsOpen;
	}

	public boolean get_RankIsOpen()
	{
		return RankIsOpen;
	}

	public int get_FlowMessageCount()
	{
		return FlowMessageCount;
	}

	public int get_FlowMessageCacheCount()
	{
		return FlowMessageCacheCount;
	}

	public String get_ServerRewardDesc()
	{
		return ServerRewardDesc;
	}

	public DateTime get_resetDateTime()
	{
		return resetDateTime;
	}

	public int Get_ZentiaRefreshInfosCount()
	{
		return ZentiaRefreshInfos.size();
	}

	public RefreshInfo Get_ZentiaRefreshInfosByIndex(int index)
	{
		return ZentiaRefreshInfos.get(index);
	}

	/**
	 * HashMap.get gives null when no counter has that id, including any call made before load.
	 */
	public Counter GetCounterByCounterId(int key)
	{
		return countersByCounterId.get(key);
	}

	public ExchangeGroup GetExchangeGroupById(int key)
	{
		return exchangeGroupsByExchangeGroupId.get(key);
	}

	public ZentiaActivity GetZentiaActivityByActivityNum(int key)
	{
		return zentiaActivitiesByActivityNum.get(key);
	}

	public ZentiaExchange GetZentiaExchangeByExchangeId(int key)
	{
		return zentiaExchangesByExchangeId.get(key);
	}

	@Override
	public void load(Element root)
	{
		// Scalars come first, then the lists, then the index maps; the maps depend on the lists
		// already being assigned.
		this.ActivityId = getInt(root, "ActivityId");
		this.IsOpen = getBool(root, "IsOpen");
		this.RankIsOpen = getBool(root, "RankIsOpen");
		this.FlowMessageCount = getInt(root, "FlowMessageCount");
		this.FlowMessageCacheCount = getInt(root, "FlowMessageCacheCount");
		this.ServerRewardDesc = getStr(root, "ServerRewardDesc");
		this.resetDateTime = getDateTime(root, "resetDateTime");
		// readList takes each nested class's static read as the per-element factory.
		this.ZentiaRefreshInfos = readList(root, "ZentiaRefreshInfos", RefreshInfo::read);
		this.Counters = readList(root, "Counters", Counter::read);
		this.ExchangeGroups = readList(root, "ExchangeGroups", ExchangeGroup::read);
		this.ZentiaActivities = readList(root, "ZentiaActivities", ZentiaActivity::read);
		this.ZentiaExchanges = readList(root, "ZentiaExchanges", ZentiaExchange::read);
		// Each of the four loops indexes one list by its id; ZentiaRefreshInfos has no key and is
		// left as a list only.
		for (Counter entry : this.Counters)
		{
			this.countersByCounterId.put(entry.CounterId, entry);
		}
		for (ExchangeGroup entry : this.ExchangeGroups)
		{
			this.exchangeGroupsByExchangeGroupId.put(entry.ExchangeGroupId, entry);
		}
		for (ZentiaActivity entry : this.ZentiaActivities)
		{
			this.zentiaActivitiesByActivityNum.put(entry.ActivityNum, entry);
		}
		for (ZentiaExchange entry : this.ZentiaExchanges)
		{
			this.zentiaExchangesByExchangeId.put(entry.ExchangeId, entry);
		}
	}
}
