/*
 * Loads shop definitions keyed by type, each shop carrying goods, refresh options, counters and
 * card packs read from its element. Shop.read builds four per-shop maps right after reading its
 * lists, and load then indexes the shops by type. A lookup goes to the shop type first, then to
 * the id within that shop. A Refresh names counters through CounterRef ids and card packs through
 * cardPackIDs, which callers resolve with the shop's GetCounterById and GetCardPackById. CardPack
 * entries refer to goods by id through GoodsWeight.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.DateTime;
import system.Collections.Generic.List_1;

public class MysteryShopConfig extends Configuration
{
	private List_1<Shop> shops = new List_1<Shop>();
	private HashMap<Integer, Shop> shopsByType = new HashMap<Integer, Shop>();

	public static class _ShopType
	{
		// Shop types run from 1 to 3.
		public static boolean isValidType(int type)
		{
			// Both bounds are inclusive, so 0 and 4 are rejected.
			return type >= 1 && type <= 3;
		}
	}

	public static class Shop
	{
		private int type;
		private Integer defaultRefreshId;
		private String resetTime = "";
		/**
		 * One string per child element's value, in document order. The strings are kept unparsed;
		 * ToDateTime converts one on demand.
		 */
		private List_1<String> refreshTime = new List_1<String>();
		private List_1<Goods> goods = new List_1<Goods>();
		private List_1<Refresh> refreshs = new List_1<Refresh>();
		private List_1<Counter> counters = new List_1<Counter>();
		private List_1<CardPack> cardPacks = new List_1<CardPack>();
		private HashMap<Integer, Goods> goodsByGoodsId = new HashMap<Integer, Goods>();
		private HashMap<Integer, Refresh> refreshsById = new HashMap<Integer, Refresh>();
		private HashMap<Integer, Counter> countersByCounterId = new HashMap<Integer, Counter>();
		private HashMap<Integer, CardPack> cardPacksById = new HashMap<Integer, CardPack>();

		public Integer get_defaultRefreshId()
		{
			return defaultRefreshId;
		}

		public String get_resetTime()
		{
			return resetTime;
		}

		public String Get_refreshTimeByIndex(int index)
		{
			return refreshTime.get(index);
		}

		public List_1<String> get_refreshTime()
		{
			return refreshTime;
		}

		public Goods GetGoodsById(int key)
		{
			return goodsByGoodsId.get(key);
		}

		public Refresh GetRefreshById(int key)
		{
			return refreshsById.get(key);
		}

		public Counter GetCounterById(int key)
		{
			return countersByCounterId.get(key);
		}

		public CardPack GetCardPackById(int key)
		{
			return cardPacksById.get(key);
		}

		/**
		 * Delegates to the inherited parser and ignores this shop's fields, so any of its time
		 * strings can be passed.
		 */
		public DateTime ToDateTime(String time)
		{
			return parseDateTime(time);
		}

		public static Shop read(Element e)
		{
			Shop item = new Shop();
			item.type = getInt(e, "type");
			item.defaultRefreshId = getInt(e, "defaultRefreshId");
			item.resetTime = getStr(e, "resetTime");
			// Each child under refreshTime contributes the string read from its value, so the list
			// keeps document order.
			item.refreshTime = readList(e, "refreshTime", child -> getStr(child, "value"));
			item.goods = readList(e, "goods", Goods::read);
			item.refreshs = readList(e, "refreshs", Refresh::read);
			item.counters = readList(e, "counters", Counter::read);
			item.cardPacks = readList(e, "cardPacks", CardPack::read);
			// The maps are built from the lists just read. A repeated goods id, refresh id,
			// counter id or card pack id keeps the last entry in its map, while every entry
			// remains in its list.
			for (Goods entry : item.goods)
			{
				item.goodsByGoodsId.put(entry.get_goodsId(), entry);
			}
			for (Refresh entry : item.refreshs)
			{
				item.refreshsById.put(entry.id, entry);
			}
			for (Counter entry : item.counters)
			{
				item.countersByCounterId.put(entry.counterId, entry);
			}
			for (CardPack entry : item.cardPacks)
			{
				item.cardPacksById.put(entry.id, entry);
			}
			return item;
		}
	}

	public static class Refresh
	{
		private int id;
		private int vipLevel;
		private Cost cost = new Cost();
		private List_1<CounterRef> counters = new List_1<CounterRef>();
		private List_1<Integer> cardPackIDs = new List_1<Integer>();

		public int get_vipLevel()
		{
			return vipLevel;
		}

		public Cost get_cost()
		{
			return cost;
		}

		public int Get_countersCount()
		{
			return counters.size();
		}

		public CounterRef Get_countersByIndex(int index)
		{
			return counters.get(index);
		}

		public int Get_cardPackIDsCount()
		{
			return cardPackIDs.size();
		}

		/**
		 * Unboxes the stored Integer to int.
		 */
		public int Get_cardPackIDsByIndex(int index)
		{
			return cardPackIDs.get(index);
		}

		public static Refresh read(Element e)
		{
			Refresh item = new Refresh();
			item.id = getInt(e, "id");
			item.vipLevel = getInt(e, "vipLevel");
			if (e.element("cost") != null)
			{
				item.cost = Cost.read(e.element("cost"));
			}
			item.counters = readList(e, "counters", CounterRef::read);
			// Read with getInts rather than readList, giving plain integer ids instead of child
			// objects.
			item.cardPackIDs = getInts(e, "cardPackIDs");
			return item;
		}
	}

	/**
	 * Holds only a counter id, which can be resolved with Shop.GetCounterById.
	 */
	public static class CounterRef
	{
		private Integer counterId;

		public Integer get_counterId()
		{
			return counterId;
		}

		public static CounterRef read(Element e)
		{
			CounterRef item = new CounterRef();
			item.counterId = getInt(e, "counterId");
			return item;
		}
	}

	public static class Counter
	{
		private int counterId;
		private int cardPackId;
		private int activateNeedRefreshTime;
		private int closeNeedActivateTime;

		public int get_cardPackId()
		{
			return cardPackId;
		}

		public int get_activateNeedRefreshTime()
		{
			return activateNeedRefreshTime;
		}

		public int get_closeNeedActivateTime()
		{
			return closeNeedActivateTime;
		}

		public static Counter read(Element e)
		{
			Counter item = new Counter();
			item.counterId = getInt(e, "counterId");
			item.cardPackId = getInt(e, "cardPackId");
			item.activateNeedRefreshTime = getInt(e, "activateNeedRefreshTime");
			item.closeNeedActivateTime = getInt(e, "closeNeedActivateTime");
			return item;
		}
	}

	/**
	 * Card pack keyed by id within its shop. Its weights name goods by goodsId, which matches the
	 * key of Shop.GetGoodsById.
	 */
	public static class CardPack
	{
		private int id;
		private List_1<GoodsWeight> goodsWeights = new List_1<GoodsWeight>();

		public int Get_goodsWeightsCount()
		{
			return goodsWeights.size();
		}

		public GoodsWeight Get_goodsWeightsByIndex(int index)
		{
			return goodsWeights.get(index);
		}

		public static CardPack read(Element e)
		{
			CardPack item = new CardPack();
			item.id = getInt(e, "id");
			item.goodsWeights = readList(e, "goodsWeights", GoodsWeight::read);
			return item;
		}
	}

	public static class GoodsWeight
	{
		private int goodsId;
		private int weight;

		public int get_goodsId()
		{
			return goodsId;
		}

		public int get_weight()
		{
			return weight;
		}

		public static GoodsWeight read(Element e)
		{
			GoodsWeight item = new GoodsWeight();
			item.goodsId = getInt(e, "goodsId");
			item.weight = getInt(e, "weight");
			return item;
		}
	}

	public Shop GetShopByType(int key)
	{
		return shopsByType.get(key);
	}

	@Override
	public void load(Element root)
	{
		this.shops = readList(root, "shops", Shop::read);
		// Shops are indexed by whatever type they declare, without the range check of
		// _ShopType.isValidType. A repeated type keeps the last shop read.
		for (Shop entry : this.shops)
		{
			this.shopsByType.put(entry.type, entry);
		}
	}
}
