/*
 * Reads the guild public shop: load takes a refresh time, per-level ShowPack entries, the goods
 * list and weighted goods packs, then indexes goods and packs by their ids. A ShowPack lists
 * integer pack ids for one guild level, a GoodsPack lists GoodsWeight pairs of goods id and
 * weight, and a GuildPublicGoods holds costs, rewards and per-level LimitCount entries. Goods and
 * packs are reached by id through the maps, ShowPacks by index.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;
import system.Collections.Generic.List_1;
import system.DateTime;

public class GuildPublicShopConfig extends Configuration
{
	public static class GoodsWeight
	{
		private int GoodsId;
		private int WeightValue;

		public static GoodsWeight read(Element e)
		{
			GoodsWeight o = new GoodsWeight();
			o.GoodsId = getInt(e, "GoodsId");
			o.WeightValue = getInt(e, "WeightValue");
			return o;
		}

		public int get_GoodsId()
		{
			return GoodsId;
		}

		public int get_WeightValue()
		{
			return WeightValue;
		}
	}

	/**
	 * A numbered set of goods ids with weights; it has no id getter and is reached through
	 * GetGoodsPackById.
	 */
	public static class GoodsPack
	{
		private int id;
		private List_1<GoodsWeight> GoodsWeights = new List_1<GoodsWeight>();

		public static GoodsPack read(Element e)
		{
			GoodsPack o = new GoodsPack();
			o.id = getInt(e, "id");
			o.GoodsWeights = readList(e, "GoodsWeights", GoodsWeight::read);
			return o;
		}

		public GoodsWeight Get_GoodsWeightsByIndex(int index)
		{
			return GoodsWeights.get_Item(index);
		}

		public int Get_GoodsWeightsCount()
		{
			return GoodsWeights.get_Count();
		}
	}

	/**
	 * Private fields with no getters; only GetLimitCountByGuildLevel in the enclosing goods class
	 * reads them.
	 */
	public static class LimitCount
	{
		private int GuildLevel;
		private int Count;

		public static LimitCount read(Element e)
		{
			LimitCount o = new LimitCount();
			o.GuildLevel = getInt(e, "GuildLevel");
			o.Count = getInt(e, "Count");
			return o;
		}
	}

	public static class GuildPublicGoods
	{
		private int id;
		private int ShowIndex;
		private List_1<Cost> Costs = new List_1<Cost>();
		private List_1<Reward> Rewards = new List_1<Reward>();
		private List_1<LimitCount> LimitCounts = new List_1<LimitCount>();

		public static GuildPublicGoods read(Element e)
		{
			GuildPublicGoods o = new GuildPublicGoods();
			o.id = getInt(e, "id");
			o.ShowIndex = getInt(e, "ShowIndex");
			o.Costs = readList(e, "Costs", Cost::read);
			o.Rewards = readList(e, "Rewards", Reward::read);
			o.LimitCounts = readList(e, "LimitCounts", LimitCount::read);
			return o;
		}

		public int get_ShowIndex()
		{
			return ShowIndex;
		}

		public Cost Get_CostsByIndex(int index)
		{
			return Costs.get_Item(index);
		}

		public int Get_CostsCount()
		{
			return Costs.get_Count();
		}

		public Reward Get_RewardsByIndex(int index)
		{
			return Rewards.get_Item(index);
		}

		public int Get_RewardsCount()
		{
			return Rewards.get_Count();
		}

		// The count of the entry for exactly this guild level; 0 when none.
		public int GetLimitCountByGuildLevel(int guildLevel)
		{
			// Exact match only and the first entry wins: with entries for levels 1 and 3, level 2
			// yields 0 rather than either neighbour's Count.
			for (LimitCount limit : LimitCounts)
			{
				if (limit.GuildLevel == guildLevel)
				{
					return limit.Count;
				}
			}
			return 0;
		}
	}

	/**
	 * Pack ids shown at one guild level; ShowPacks has no map, so finding the entry for a level
	 * means scanning by index.
	 */
	public static class ShowPack
	{
		private int GuildLevel;
		private List_1<Integer> Packs = new List_1<Integer>();

		public static ShowPack read(Element e)
		{
			ShowPack o = new ShowPack();
			o.GuildLevel = getInt(e, "GuildLevel");
			o.Packs = getInts(e, "Packs");
			return o;
		}

		public int get_GuildLevel()
		{
			return GuildLevel;
		}

		public int Get_PacksByIndex(int index)
		{
			return Packs.get_Item(index);
		}

		public int Get_PacksCount()
		{
			return Packs.get_Count();
		}
	}

	private DateTime RefreshDateTime = new DateTime(0);
	private List_1<ShowPack> ShowPacks = new List_1<ShowPack>();
	private List_1<GuildPublicGoods> Goods = new List_1<GuildPublicGoods>();
	private List_1<GoodsPack> GoodsPacks = new List_1<GoodsPack>();
	private HashMap<Integer, GuildPublicGoods> GoodsMap = new HashMap<Integer, GuildPublicGoods>();
	private HashMap<Integer, GoodsPack> GoodsPacksMap = new HashMap<Integer, GoodsPack>();

	@Override
	public void load(Element e)
	{
		RefreshDateTime = getDateTime(e, "RefreshDateTime");
		ShowPacks = readList(e, "ShowPacks", ShowPack::read);
		Goods = readList(e, "Goods", GuildPublicGoods::read);
		GoodsPacks = readList(e, "GoodsPacks", GoodsPack::read);
		// Both maps are filled after all lists are read; a repeated id keeps the last goods or
		// pack in its map.
		for (GuildPublicGoods item : Goods)
		{
			GoodsMap.put(item.id, item);
		}
		for (GoodsPack item : GoodsPacks)
		{
			GoodsPacksMap.put(item.id, item);
		}
	}

	public DateTime get_RefreshDateTime()
	{
		return RefreshDateTime;
	}

	public ShowPack Get_ShowPacksByIndex(int index)
	{
		return ShowPacks.get_Item(index);
	}

	public int Get_ShowPacksCount()
	{
		return ShowPacks.get_Count();
	}

	/**
	 * Null for an unknown id; Goods has no index accessor, so this is the only way to reach a
	 * public goods entry.
	 */
	public GuildPublicGoods GetGoodsById(int id)
	{
		return GoodsMap.get(id);
	}

	public GoodsPack GetGoodsPackById(int id)
	{
		return GoodsPacksMap.get(id);
	}
}
