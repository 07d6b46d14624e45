/*
 * Loads a draw-activity setup: default card pack ids, a goods set, per-refresh-type quality
 * weights, scheduled refresh times, card packs, numbered activities and level-based weight
 * increases. load reads all lists first, then indexes card packs by CardPackId and activities by
 * Num. Goods are found by linear scans over GoodsSet instead of through a map. Each
 * MysteryActivity owns its refresh options, chosen by kind and refresh type, and its tavern reward
 * entries, indexed by tavern id while it is read. Counters inside a refresh point at card packs by
 * id, which callers resolve with GetCardPackById. Weight increases are picked by the highest level
 * reached.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.DateTime;
import system.Collections.Generic.List_1;

public class MysteryerConfig extends Configuration
{
	private int ActivityId;
	private int DefaultAvatarCardPackId;
	private int DefaultEquipCardPackId;
	private List_1<Goods> GoodsSet = new List_1<Goods>();
	private List_1<QualityWeightInfo> QualityWeightInfos = new List_1<QualityWeightInfo>();
	private List_1<RefreshInfo> RefreshInfos = new List_1<RefreshInfo>();
	private List_1<CardPack> CardPacks = new List_1<CardPack>();
	private List_1<MysteryActivity> MysteryActivities = new List_1<MysteryActivity>();
	private List_1<WeightIncrease> WeightIncreases = new List_1<WeightIncrease>();
	private HashMap<Integer, CardPack> cardPacksByCardPackId = new HashMap<Integer, CardPack>();
	private HashMap<Integer, MysteryActivity> mysteryActivitiesByNum = new HashMap<Integer, MysteryActivity>();

	public static class _RefreshType
	{
		// 1 refreshes avatars, 2 equipment and skills.
		public static boolean isValidType(int type)
		{
			// Any other value, including 0, is rejected. No read method in this class applies this
			// check while loading.
			return type == 1 || type == 2;
		}
	}

	public static class RefreshInfo
	{
		private int RefreshType;
		/**
		 * Stays DateTime(0) until read replaces it with the value from getDateTime.
		 */
		private DateTime RefreshTime = new DateTime(0);

		public int get_RefreshType()
		{
			return RefreshType;
		}

		/**
		 * Returns the stored DateTime object itself.
		 */
		public DateTime GetRefreshDateTime()
		{
			return RefreshTime;
		}

		public static RefreshInfo read(Element e)
		{
			RefreshInfo item = new RefreshInfo();
			item.RefreshType = getInt(e, "RefreshType");
			item.RefreshTime = getDateTime(e, "RefreshTime");
			return item;
		}
	}

	public static class WeightIncrease
	{
		private int Level;
		/**
		 * Read with getDouble, so fractional increases are kept. GetWeightIncreaseByLevel selects
		 * an entry through its Level.
		 */
		private double Increase;

		public double get_Increase()
		{
			return Increase;
		}

		public static WeightIncrease read(Element e)
		{
			WeightIncrease item = new WeightIncrease();
			item.Level = getInt(e, "Level");
			item.Increase = getDouble(e, "Increase");
			return item;
		}
	}

	/**
	 * Groups quality weights under one refresh type. This config offers no lookup by type, so
	 * callers scan the entries through Get_QualityWeightInfosByIndex.
	 */
	public static class QualityWeightInfo
	{
		private int RefreshType;
		private List_1<QualityWeight> QualityWeights = new List_1<QualityWeight>();

		public int get_RefreshType()
		{
			return RefreshType;
		}

		public int Get_QualityWeightsCount()
		{
			return QualityWeights.size();
		}

		public QualityWeight Get_QualityWeightsByIndex(int index)
		{
			return QualityWeights.get(index);
		}

		public static QualityWeightInfo read(Element e)
		{
			QualityWeightInfo item = new QualityWeightInfo();
			item.RefreshType = getInt(e, "RefreshType");
			item.QualityWeights = readList(e, "QualityWeights", QualityWeight::read);
			return item;
		}
	}

	public static class QualityWeight
	{
		private int Quality;
		private int Weight;

		public int get_Quality()
		{
			return Quality;
		}

		public int get_Weight()
		{
			return Weight;
		}

		public static QualityWeight read(Element e)
		{
			QualityWeight item = new QualityWeight();
			item.Quality = getInt(e, "Quality");
			item.Weight = getInt(e, "Weight");
			return item;
		}
	}

	/**
	 * Card pack keyed by CardPackId in cardPacksByCardPackId. Its weights name goods by GoodsId,
	 * which GetGoodsById can resolve.
	 */
	public static class CardPack
	{
		private int CardPackId;
		private List_1<GoodsWeight> GoodsWeights = new List_1<GoodsWeight>();

		public int Get_GoodsWeightsCount()
		{
			return GoodsWeights.size();
		}

		public GoodsWeight Get_GoodsWeightsByIndex(int index)
		{
			return GoodsWeights.get(index);
		}

		public static CardPack read(Element e)
		{
			CardPack item = new CardPack();
			item.CardPackId = getInt(e, "CardPackId");
			item.GoodsWeights = readList(e, "GoodsWeights", GoodsWeight::read);
			return item;
		}
	}

	public static class GoodsWeight
	{
		private int GoodsId;
		private int Weight;

		public int get_GoodsId()
		{
			return GoodsId;
		}

		public int get_Weight()
		{
			return Weight;
		}

		public static GoodsWeight read(Element e)
		{
			GoodsWeight item = new GoodsWeight();
			item.GoodsId = getInt(e, "GoodsId");
			item.Weight = getInt(e, "Weight");
			return item;
		}
	}

	/**
	 * Activity entry keyed by Num in mysteryActivitiesByNum. Its refreshes are searched linearly,
	 * while its tavern rewards get their own map.
	 */
	public static class MysteryActivity
	{
		private int Num;
		private int ItemId;
		private boolean IsDelItem;
		private int FirstRefreshType;
		private int ShowCardId1;
		private int ShowCardId2;
		private int ShowCardId3;
		private List_1<Refresh> Refreshs = new List_1<Refresh>();
		private List_1<TavernRewardInfo> TavernRewardInfos = new List_1<TavernRewardInfo>();
		private HashMap<Integer, TavernRewardInfo> tavernRewardInfosByTavernId = new HashMap<Integer, TavernRewardInfo>();

		public int get_ItemId()
		{
			return ItemId;
		}

		public boolean get_IsDelItem()
		{
			return IsDelItem;
		}

		public int get_FirstRefreshType()
		{
			return FirstRefreshType;
		}

		public int get_ShowCardId1()
		{
			return ShowCardId1;
		}

		public int get_ShowCardId2()
		{
			return ShowCardId2;
		}

		public int get_ShowCardId3()
		{
			return ShowCardId3;
		}

		public int Get_RefreshsCount()
		{
			return Refreshs.size();
		}

		public Refresh Get_RefreshsByIndex(int index)
		{
			return Refreshs.get(index);
		}

		public TavernRewardInfo GetTavernRewardInfoByTavernId(int key)
		{
			return tavernRewardInfosByTavernId.get(key);
		}

		// kind 1 is the system refresh, 2 the player's own.
		public Refresh GetRefreshByTypes(int kind, int refreshType)
		{
			// Scans in list order and returns the first refresh whose Kind and RefreshType both
			// match. For example, kind 2 with refreshType 1 skips a (1, 1) entry and takes the
			// first (2, 1). It returns null when nothing matches, so callers must check.
			for (Refresh refresh : Refreshs)
			{
				if (refresh.Kind == kind && refresh.RefreshType == refreshType)
				{
					return refresh;
				}
			}
			return null;
		}

		public static MysteryActivity read(Element e)
		{
			MysteryActivity item = new MysteryActivity();
			item.Num = getInt(e, "Num");
			item.ItemId = getInt(e, "ItemId");
			item.IsDelItem = getBool(e, "IsDelItem");
			item.FirstRefreshType = getInt(e, "FirstRefreshType");
			item.ShowCardId1 = getInt(e, "ShowCardId1");
			item.ShowCardId2 = getInt(e, "ShowCardId2");
			item.ShowCardId3 = getInt(e, "ShowCardId3");
			item.Refreshs = readList(e, "Refreshs", Refresh::read);
			item.TavernRewardInfos = readList(e, "TavernRewardInfos", TavernRewardInfo::read);
			// Built right after TavernRewardInfos is read. A repeated TavernId keeps the last
			// entry, while both stay in the list.
			for (TavernRewardInfo entry : item.TavernRewardInfos)
			{
				item.tavernRewardInfosByTavernId.put(entry.TavernId, entry);
			}
			return item;
		}
	}

	public static class Refresh
	{
		private int RefreshId;
		private int Kind;
		private int RefreshType;
		/**
		 * The child element is named Cost. When it is missing, the default Cost created here stays
		 * in place.
		 */
		private Cost cost = new Cost();
		private List_1<Counter> Counters = new List_1<Counter>();

		public int get_RefreshId()
		{
			return RefreshId;
		}

		public Cost get_Cost()
		{
			return cost;
		}

		public int Get_CountersCount()
		{
			return Counters.size();
		}

		public Counter Get_CountersByIndex(int index)
		{
			return Counters.get(index);
		}

		public static Refresh read(Element e)
		{
			Refresh item = new Refresh();
			item.RefreshId = getInt(e, "RefreshId");
			item.Kind = getInt(e, "Kind");
			item.RefreshType = getInt(e, "RefreshType");
			if (e.element("Cost") != null)
			{
				item.cost = Cost.read(e.element("Cost"));
			}
			item.Counters = readList(e, "Counters", Counter::read);
			return item;
		}
	}

	/**
	 * Counter settings inside a refresh. CardPackId is resolved through GetCardPackById on the
	 * outer config.
	 */
	public static class Counter
	{
		private Integer CounterId;
		private int CardPackId;
		private int NeedRefreshTimes;
		private int CloseActivatedTimes;
		private double EffectiveProbability;
		private boolean IsShowCounter;

		public Integer get_CounterId()
		{
			return CounterId;
		}

		public int get_CardPackId()
		{
			return CardPackId;
		}

		public int get_NeedRefreshTimes()
		{
			return NeedRefreshTimes;
		}

		public int get_CloseActivatedTimes()
		{
			return CloseActivatedTimes;
		}

		public double get_EffectiveProbability()
		{
			return EffectiveProbability;
		}

		public boolean get_IsShowCounter()
		{
			return IsShowCounter;
		}

		public static Counter read(Element e)
		{
			Counter item = new Counter();
			item.CounterId = getInt(e, "CounterId");
			item.CardPackId = getInt(e, "CardPackId");
			item.NeedRefreshTimes = getInt(e, "NeedRefreshTimes");
			item.CloseActivatedTimes = getInt(e, "CloseActivatedTimes");
			item.EffectiveProbability = getDouble(e, "EffectiveProbability");
			item.IsShowCounter = getBool(e, "IsShowCounter");
			return item;
		}
	}

	public static class TavernRewardInfo
	{
		private int TavernId;
		/**
		 * Both rewards start as an empty Reward and are replaced only when the matching child
		 * element exists.
		 */
		private Reward reward = new Reward();
		private Reward TenTavernReward = new Reward();

		public int get_TavernId()
		{
			return TavernId;
		}

		public Reward get_Reward()
		{
			return reward;
		}

		public Reward get_TenTavernReward()
		{
			return TenTavernReward;
		}

		public static TavernRewardInfo read(Element e)
		{
			TavernRewardInfo item = new TavernRewardInfo();
			item.TavernId = getInt(e, "TavernId");
			if (e.element("Reward") != null)
			{
				item.reward = Reward.read(e.element("Reward"));
			}
			if (e.element("TenTavernReward") != null)
			{
				item.TenTavernReward = Reward.read(e.element("TenTavernReward"));
			}
			return item;
		}
	}

	public int get_ActivityId()
	{
		return ActivityId;
	}

	public int get_DefaultAvatarCardPackId()
	{
		return DefaultAvatarCardPackId;
	}

	public int get_DefaultEquipCardPackId()
	{
		return DefaultEquipCardPackId;
	}

	public int Get_GoodsSetCount()
	{
		return GoodsSet.size();
	}

	public Goods Get_GoodsSetByIndex(int index)
	{
		return GoodsSet.get(index);
	}

	public int Get_QualityWeightInfosCount()
	{
		return QualityWeightInfos.size();
	}

	public QualityWeightInfo Get_QualityWeightInfosByIndex(int index)
	{
		return QualityWeightInfos.get(index);
	}

	public int Get_RefreshInfosCount()
	{
		return RefreshInfos.size();
	}

	public RefreshInfo Get_RefreshInfosByIndex(int index)
	{
		return RefreshInfos.get(index);
	}

	public CardPack GetCardPackById(int key)
	{
		return cardPacksByCardPackId.get(key);
	}

	public MysteryActivity GetMysteryActivityByNum(int key)
	{
		return mysteryActivitiesByNum.get(key);
	}

	/**
	 * Linear scan over GoodsSet that returns the first goods with a matching id, or null. The cost
	 * grows with the set size, since no id map is built.
	 */
	public Goods GetGoodsById(int goodsId)
	{
		for (Goods goods : GoodsSet)
		{
			if (goods.get_goodsId() == goodsId)
			{
				return goods;
			}
		}
		return null;
	}

	/**
	 * Same scan, but matched on the id of each goods' reward, so two goods sharing a reward id
	 * resolve to the first one listed.
	 */
	public Goods GetGoodsByRewardId(int rewardId)
	{
		for (Goods goods : GoodsSet)
		{
			if (goods.get_reward().get_id() == rewardId)
			{
				return goods;
			}
		}
		return null;
	}

	/**
	 * Bounds-checked counterpart of Get_RefreshInfosByIndex: -1, or an index equal to the count,
	 * gives null instead of reaching the list.
	 */
	public RefreshInfo GetRefreshInfoByIndex(int index)
	{
		return index >= 0 && index < RefreshInfos.size() ? RefreshInfos.get(index) : null;
	}

	// The entry of the highest level the given level reaches.
	public WeightIncrease GetWeightIncreaseByLevel(int level)
	{
		// Example: with entries at levels 1, 10 and 20, level 15 picks 10. A level below 1 returns
		// null. Equal Levels keep the first one listed, because the comparison is strict.
		WeightIncrease found = null;
		for (WeightIncrease weightIncrease : WeightIncreases)
		{
			if (weightIncrease.Level <= level && (found == null || weightIncrease.Level > found.Level))
			{
				found = weightIncrease;
			}
		}
		return found;
	}

	@Override
	public void load(Element root)
	{
		// Scalar ids are read first. All lists are assigned before the two maps below are built
		// from them.
		this.ActivityId = getInt(root, "ActivityId");
		this.DefaultAvatarCardPackId = getInt(root, "DefaultAvatarCardPackId");
		this.DefaultEquipCardPackId = getInt(root, "DefaultEquipCardPackId");
		this.GoodsSet = readList(root, "GoodsSet", Goods::read);
		this.QualityWeightInfos = readList(root, "QualityWeightInfos", QualityWeightInfo::read);
		this.RefreshInfos = readList(root, "RefreshInfos", RefreshInfo::read);
		this.CardPacks = readList(root, "CardPacks", CardPack::read);
		this.MysteryActivities = readList(root, "MysteryActivities", MysteryActivity::read);
		this.WeightIncreases = readList(root, "WeightIncreases", WeightIncrease::read);
		// A repeated CardPackId or Num keeps the last entry in its map, while every entry stays in
		// its list.
		for (CardPack entry : this.CardPacks)
		{
			this.cardPacksByCardPackId.put(entry.CardPackId, entry);
		}
		for (MysteryActivity entry : this.MysteryActivities)
		{
			this.mysteryActivitiesByNum.put(entry.Num, entry);
		}
	}
}
