/*
 * Parses a wolf-smoke mode: a reset time, random-enemy ranges, a shop, open limits, stages and
 * additions. load reads the reset time, replaces the default RandomEnemys and WolfShop only when
 * their children exist, reads the three lists, then indexes stages by StageId and additions by Id.
 * RandomEnemys and WolfShop build their own lookup maps inside read, so their keyed getters find
 * entries only on objects made by read and return null on the defaults. Stages can be reached by
 * file order, by id or through GetFirstStage.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.DateTime;
import system.Collections.Generic.List_1;

public class WolfSmokeConfig extends Configuration
{
	private DateTime ResetTimeDateTime = new DateTime(0);
	private RandomEnemys randomEnemys = new RandomEnemys();
	private WolfShop Shop = new WolfShop();
	private List_1<OpenLimit> OpenLimits = new List_1<OpenLimit>();
	private List_1<WolfStage> Stages = new List_1<WolfStage>();
	private List_1<Addition> Additions = new List_1<Addition>();
	private HashMap<Integer, WolfStage> stagesByStageId = new HashMap<Integer, WolfStage>();
	/**
	 * Keyed by Addition.Id; additions have no index getters, so this map is their only accessor.
	 */
	private HashMap<Integer, Addition> additionsById = new HashMap<Integer, Addition>();

	public static class RandomEnemys
	{
		private int MaxNum;
		private List_1<RandomRange> RandomRanges = new List_1<RandomRange>();
		/**
		 * Filled inside read from RandomRanges; a repeated StageId keeps the last range.
		 */
		private HashMap<Integer, RandomRange> randomRangesByStageId = new HashMap<Integer, RandomRange>();

		public int get_MaxNum()
		{
			return MaxNum;
		}

		public RandomRange GetRandomRangeByStageId(int key)
		{
			return randomRangesByStageId.get(key);
		}

		public static RandomEnemys read(Element e)
		{
			RandomEnemys item = new RandomEnemys();
			item.MaxNum = getInt(e, "MaxNum");
			item.RandomRanges = readList(e, "RandomRanges", RandomRange::read);
			for (RandomRange entry : item.RandomRanges)
			{
				item.randomRangesByStageId.put(entry.StageId, entry);
			}
			return item;
		}
	}

	public static class RandomRange
	{
		private int StageId;
		/**
		 * Both limits are read as floats exactly as given; their relative order is not checked
		 * here.
		 */
		private float UpLimit;
		private float LowLimit;

		public float get_UpLimit()
		{
			return UpLimit;
		}

		public float get_LowLimit()
		{
			return LowLimit;
		}

		public static RandomRange read(Element e)
		{
			RandomRange item = new RandomRange();
			item.StageId = getInt(e, "StageId");
			item.UpLimit = getFloat(e, "UpLimit");
			item.LowLimit = getFloat(e, "LowLimit");
			return item;
		}
	}

	public static class Addition
	{
		private int Id;
		private EmBattleAttribute emBattleAttribute = new EmBattleAttribute();

		public EmBattleAttribute get_EmBattleAttribute()
		{
			return emBattleAttribute;
		}

		public static Addition read(Element e)
		{
			Addition item = new Addition();
			item.Id = getInt(e, "Id");
			if (e.element("EmBattleAttribute") != null)
			{
				item.emBattleAttribute = EmBattleAttribute.read(e.element("EmBattleAttribute"));
			}
			return item;
		}
	}

	public static class OpenLimit
	{
		private int Type;
		/**
		 * Boxed, unlike Type; get_Value returns the Integer as stored.
		 */
		private Integer Value;

		public int get_Type()
		{
			return Type;
		}

		public Integer get_Value()
		{
			return Value;
		}

		public static OpenLimit read(Element e)
		{
			OpenLimit item = new OpenLimit();
			item.Type = getInt(e, "Type");
			item.Value = getInt(e, "Value");
			return item;
		}
	}

	public static class WolfShop
	{
		private int MaxGoodsCount;
		private List_1<Goods> goods = new List_1<Goods>();
		private List_1<Cost> RefreshCost = new List_1<Cost>();
		private List_1<AvatarGoods> avatarGoods = new List_1<AvatarGoods>();
		/**
		 * Built in read from avatarGoods, keyed by AvatarId, with the last entry winning on a
		 * repeated id.
		 */
		private HashMap<Integer, AvatarGoods> avatarGoodsByAvatarId = new HashMap<Integer, AvatarGoods>();

		public int get_MaxGoodsCount()
		{
			return MaxGoodsCount;
		}

		// null for an index outside the list
		public Goods Get_GoodsByIndex(int index)
		{
			// Unlike the other index getters here, which pass the index straight to get, this one
			// checks both bounds first.
			return index >= 0 && index < goods.size() ? goods.get(index) : null;
		}

		public int Get_RefreshCostCount()
		{
			return RefreshCost.size();
		}

		public Cost Get_RefreshCostByIndex(int index)
		{
			return RefreshCost.get(index);
		}

		public AvatarGoods GetAvatarGoodsByAvatarId(int key)
		{
			return avatarGoodsByAvatarId.get(key);
		}

		public Goods GetGoodsById(int goodsId)
		{
			// The loop variable hides the field only inside the body; the list being walked is the
			// goods field. Returns the first match in file order.
			for (Goods goods : goods)
			{
				if (goods.get_goodsId() == goodsId)
				{
					return goods;
				}
			}
			return null;
		}

		public static WolfShop read(Element e)
		{
			WolfShop item = new WolfShop();
			item.MaxGoodsCount = getInt(e, "MaxGoodsCount");
			// The element names are capitalised while the fields are not; the strings here, not
			// the field names, must match the data.
			item.goods = readList(e, "Goods", Goods::read);
			item.RefreshCost = readList(e, "RefreshCost", Cost::read);
			item.avatarGoods = readList(e, "AvatarGoods", AvatarGoods::read);
			for (AvatarGoods entry : item.avatarGoods)
			{
				item.avatarGoodsByAvatarId.put(entry.AvatarId, entry);
			}
			return item;
		}
	}

	public static class AvatarGoods
	{
		private int AvatarId;
		private List_1<GoodsWeight> goodsWeight = new List_1<GoodsWeight>();

		public int Get_GoodsWeightCount()
		{
			return goodsWeight.size();
		}

		public GoodsWeight Get_GoodsWeightByIndex(int index)
		{
			return goodsWeight.get(index);
		}

		public static AvatarGoods read(Element e)
		{
			AvatarGoods item = new AvatarGoods();
			item.AvatarId = getInt(e, "AvatarId");
			item.goodsWeight = readList(e, "GoodsWeight", GoodsWeight::read);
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

	public static class WolfStage
	{
		private int StageId;
		private int SceneId;
		private int MaxRound;
		private int MaxRoundWhoWin;
		/**
		 * Keeps the default EmBattleAttribute when the stage has no EnemyAddition child.
		 */
		private EmBattleAttribute EnemyAddition = new EmBattleAttribute();
		/**
		 * Each EggsPlace holds its own list of Eggs, and positions in both levels follow the file.
		 */
		private List_1<EggsPlace> EggsPlaces = new List_1<EggsPlace>();

		public int get_StageId()
		{
			return StageId;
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

		public int Get_EggsPlacesCount()
		{
			return EggsPlaces.size();
		}

		public EggsPlace Get_EggsPlacesByIndex(int index)
		{
			return EggsPlaces.get(index);
		}

		public static WolfStage read(Element e)
		{
			WolfStage item = new WolfStage();
			item.StageId = getInt(e, "StageId");
			item.SceneId = getInt(e, "SceneId");
			item.MaxRound = getInt(e, "MaxRound");
			item.MaxRoundWhoWin = getInt(e, "MaxRoundWhoWin");
			if (e.element("EnemyAddition") != null)
			{
				item.EnemyAddition = EmBattleAttribute.read(e.element("EnemyAddition"));
			}
			item.EggsPlaces = readList(e, "EggsPlaces", EggsPlace::read);
			return item;
		}
	}

	public static class EggsPlace
	{
		private List_1<Eggs> eggs = new List_1<Eggs>();

		public int Get_EggsCount()
		{
			return eggs.size();
		}

		public Eggs Get_EggsByIndex(int index)
		{
			return eggs.get(index);
		}

		public static EggsPlace read(Element e)
		{
			EggsPlace item = new EggsPlace();
			item.eggs = readList(e, "Eggs", Eggs::read);
			return item;
		}
	}

	public static class Eggs
	{
		private int RewardId;
		private int CountMin;
		/**
		 * CountMin and CountMax are stored as read; nothing here checks that the minimum is not
		 * above the maximum.
		 */
		private int CountMax;
		private int Weight;

		public int get_RewardId()
		{
			return RewardId;
		}

		public int get_CountMin()
		{
			return CountMin;
		}

		public int get_CountMax()
		{
			return CountMax;
		}

		public int get_Weight()
		{
			return Weight;
		}

		public static Eggs read(Element e)
		{
			Eggs item = new Eggs();
			item.RewardId = getInt(e, "RewardId");
			item.CountMin = getInt(e, "CountMin");
			item.CountMax = getInt(e, "CountMax");
			item.Weight = getInt(e, "Weight");
			return item;
		}
	}

	public DateTime get_ResetTimeDateTime()
	{
		return ResetTimeDateTime;
	}

	public RandomEnemys get_RandomEnemys()
	{
		return randomEnemys;
	}

	public WolfShop get_Shop()
	{
		return Shop;
	}

	public int Get_OpenLimitsCount()
	{
		return OpenLimits.size();
	}

	public OpenLimit Get_OpenLimitsByIndex(int index)
	{
		return OpenLimits.get(index);
	}

	public int Get_StagesCount()
	{
		return Stages.size();
	}

	public WolfStage Get_StagesByIndex(int index)
	{
		return Stages.get(index);
	}

	public WolfStage GetStageById(int key)
	{
		return stagesByStageId.get(key);
	}

	public Addition GetAdditionById(int key)
	{
		return additionsById.get(key);
	}

	public WolfStage GetFirstStage()
	{
		// Returns the first stage in file order, not the one with the lowest StageId, and null
		// when the list is empty.
		return Stages.isEmpty() ? null : Stages.get(0);
	}

	@Override
	public void load(Element root)
	{
		// The getDateTime result replaces the DateTime(0) default without any check.
		this.ResetTimeDateTime = getDateTime(root, "ResetTimeDateTime");
		if (root.element("RandomEnemys") != null)
		{
			this.randomEnemys = RandomEnemys.read(root.element("RandomEnemys"));
		}
		if (root.element("Shop") != null)
		{
			this.Shop = WolfShop.read(root.element("Shop"));
		}
		this.OpenLimits = readList(root, "OpenLimits", OpenLimit::read);
		this.Stages = readList(root, "Stages", WolfStage::read);
		this.Additions = readList(root, "Additions", Addition::read);
		// The maps are filled only after all lists are read; a repeated StageId or Id keeps the
		// last entry.
		for (WolfStage entry : this.Stages)
		{
			this.stagesByStageId.put(entry.StageId, entry);
		}
		for (Addition entry : this.Additions)
		{
			this.additionsById.put(entry.Id, entry);
		}
	}
}
