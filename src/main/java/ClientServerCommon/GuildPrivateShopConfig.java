/*
 * Reads the guild private shop: load builds the goods list and then indexes it by GoodsId, and
 * each goods reads its cost tiers, purchase limits and rewards as child lists. Each CostInfo pairs
 * a BuyCount with a list of Cost entries and each LimitInfo pairs a type with a value; the class
 * stores these as read and leaves their meaning to callers.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;
import system.Collections.Generic.List_1;
import system.DateTime;

public class GuildPrivateShopConfig extends Configuration
{
	/**
	 * One cost tier: a BuyCount with the Costs that go with it; tiers are read into a list and
	 * never searched by count here.
	 */
	public static class CostInfo
	{
		private int BuyCount;
		private List_1<Cost> Costs = new List_1<Cost>();

		public static CostInfo read(Element e)
		{
			CostInfo o = new CostInfo();
			o.BuyCount = getInt(e, "BuyCount");
			o.Costs = readList(e, "Costs", Cost::read);
			return o;
		}

		public int get_BuyCount()
		{
			return BuyCount;
		}

		public Cost Get_CostsByIndex(int index)
		{
			return Costs.get_Item(index);
		}

		public int Get_CostsCount()
		{
			return Costs.get_Count();
		}
	}

	public static class LimitInfo
	{
		private int LimitType;
		private int LimitValue;

		public static LimitInfo read(Element e)
		{
			LimitInfo o = new LimitInfo();
			o.LimitType = getInt(e, "LimitType");
			o.LimitValue = getInt(e, "LimitValue");
			return o;
		}

		public int get_LimitType()
		{
			return LimitType;
		}

		public int get_LimitValue()
		{
			return LimitValue;
		}
	}

	public static class GuildPrivateGoods
	{
		private int GoodsId;
		private int ShowIndex;
		private int ResetType;
		private int BuyLimitCountPerCircle;
		private boolean BatchPurchase;
		private DateTime OpenDateTime = new DateTime(0);
		private DateTime CloseDateTime = new DateTime(0);
		private List_1<CostInfo> Costinfos = new List_1<CostInfo>();
		private List_1<LimitInfo> LimitInfos = new List_1<LimitInfo>();
		private List_1<Reward> Rewards = new List_1<Reward>();

		public static GuildPrivateGoods read(Element e)
		{
			GuildPrivateGoods o = new GuildPrivateGoods();
			o.GoodsId = getInt(e, "GoodsId");
			o.ShowIndex = getInt(e, "ShowIndex");
			o.ResetType = getInt(e, "ResetType");
			o.BuyLimitCountPerCircle = getInt(e, "BuyLimitCountPerCircle");
			o.BatchPurchase = getBool(e, "BatchPurchase");
			o.OpenDateTime = getDateTime(e, "OpenDateTime");
			o.CloseDateTime = getDateTime(e, "CloseDateTime");
			// The element name passed to readList is Costinfos with a lower-case i, which must
			// match the XML child for this list to be read.
			o.Costinfos = readList(e, "Costinfos", CostInfo::read);
			o.LimitInfos = readList(e, "LimitInfos", LimitInfo::read);
			o.Rewards = readList(e, "Rewards", Reward::read);
			return o;
		}

		public int get_GoodsId()
		{
			return GoodsId;
		}

		public int get_ShowIndex()
		{
			return ShowIndex;
		}

		public int get_ResetType()
		{
			return ResetType;
		}

		public int get_BuyLimitCountPerCircle()
		{
			return BuyLimitCountPerCircle;
		}

		public boolean get_BatchPurchase()
		{
			return BatchPurchase;
		}

		public DateTime get_OpenDateTime()
		{
			return OpenDateTime;
		}

		public DateTime get_CloseDateTime()
		{
			return CloseDateTime;
		}

		public CostInfo Get_CostinfosByIndex(int index)
		{
			return Costinfos.get_Item(index);
		}

		public int Get_CostinfosCount()
		{
			return Costinfos.get_Count();
		}

		public LimitInfo Get_LimitInfosByIndex(int index)
		{
			return LimitInfos.get_Item(index);
		}

		public int Get_LimitInfosCount()
		{
			return LimitInfos.get_Count();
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

	private List_1<GuildPrivateGoods> Goods = new List_1<GuildPrivateGoods>();
	private HashMap<Integer, GuildPrivateGoods> GoodsMap = new HashMap<Integer, GuildPrivateGoods>();

	@Override
	public void load(Element e)
	{
		Goods = readList(e, "Goods", GuildPrivateGoods::read);
		// Runs after the goods list is read; a repeated GoodsId keeps the later goods in GoodsMap
		// while the list keeps both.
		for (GuildPrivateGoods item : Goods)
		{
			GoodsMap.put(item.GoodsId, item);
		}
	}

	public GuildPrivateGoods Get_GoodsByIndex(int index)
	{
		return Goods.get_Item(index);
	}

	public int Get_GoodsCount()
	{
		return Goods.get_Count();
	}

	/**
	 * Null for an unknown id; the int argument is boxed to match the Integer keys.
	 */
	public GuildPrivateGoods GetGoodsById(int id)
	{
		return GoodsMap.get(id);
	}
}
