/*
 * Reads the guild exchange shop settings: load takes an ActivityId and a list of activities, and
 * each activity reads its goods and indexes them by GoodsId in its own map. Goods are reached by
 * activity index first, then by id or index within that activity; the top level keeps no id lookup
 * for activities.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;
import system.Collections.Generic.List_1;

public class GuildExchangeShopConfig extends Configuration
{
	public static class GuildExchangeGoods
	{
		private int GoodsId;
		private int ShowIndex;
		private long ExistTimeMs;
		private int ActiveConditionType;
		private String ActiveConditionValue = "";
		private String ConditionDesc = "";
		private int BuyCountLimitPerActive;
		private Reward reward;
		private List_1<ItemEx> Costs = new List_1<ItemEx>();
		private List_1<CostAsset> CostAssets = new List_1<CostAsset>();

		public static GuildExchangeGoods read(Element e)
		{
			GuildExchangeGoods o = new GuildExchangeGoods();
			o.GoodsId = getInt(e, "GoodsId");
			o.ShowIndex = getInt(e, "ShowIndex");
			o.ExistTimeMs = getLong(e, "ExistTimeMs");
			o.ActiveConditionType = getInt(e, "ActiveConditionType");
			o.ActiveConditionValue = getStr(e, "ActiveConditionValue");
			o.ConditionDesc = getStr(e, "ConditionDesc");
			o.BuyCountLimitPerActive = getInt(e, "BuyCountLimitPerActive");
			// Reward is optional and stays null when absent; Costs and CostAssets are separate
			// lists, one of ItemEx and one of CostAsset entries.
			if (e.element("Reward") != null)
			{
				o.reward = Reward.read(e.element("Reward"));
			}
			o.Costs = readList(e, "Costs", ItemEx::read);
			o.CostAssets = readList(e, "CostAssets", CostAsset::read);
			return o;
		}

		public int get_ShowIndex()
		{
			return ShowIndex;
		}

		public long get_ExistTimeMs()
		{
			return ExistTimeMs;
		}

		public int get_ActiveConditionType()
		{
			return ActiveConditionType;
		}

		public String get_ActiveConditionValue()
		{
			return ActiveConditionValue;
		}

		public String get_ConditionDesc()
		{
			return ConditionDesc;
		}

		public int get_BuyCountLimitPerActive()
		{
			return BuyCountLimitPerActive;
		}

		public Reward get_Reward()
		{
			return reward;
		}

		public ItemEx Get_CostsByIndex(int index)
		{
			return Costs.get_Item(index);
		}

		public int Get_CostsCount()
		{
			return Costs.get_Count();
		}

		public CostAsset Get_CostAssetsByIndex(int index)
		{
			return CostAssets.get_Item(index);
		}

		public int Get_CostAssetsCount()
		{
			return CostAssets.get_Count();
		}

		public Integer get_GoodsId()
		{
			return GoodsId;
		}
	}

	public static class GuildActivity
	{
		private int ActivityNum;
		private List_1<GuildExchangeGoods> Goods = new List_1<GuildExchangeGoods>();
		private HashMap<Integer, GuildExchangeGoods> GoodsMap = new HashMap<Integer, GuildExchangeGoods>();

		public static GuildActivity read(Element e)
		{
			GuildActivity o = new GuildActivity();
			o.ActivityNum = getInt(e, "ActivityNum");
			o.Goods = readList(e, "Goods", GuildExchangeGoods::read);
			// Fills the map after the goods list is read; a GoodsId repeated inside one activity
			// leaves the later goods in GoodsMap, and the same GoodsId in two activities does not
			// clash because each activity owns its map.
			for (GuildExchangeGoods item : o.Goods)
			{
				o.GoodsMap.put(item.GoodsId, item);
			}
			return o;
		}

		public int get_ActivityNum()
		{
			return ActivityNum;
		}

		public GuildExchangeGoods Get_GoodsByIndex(int index)
		{
			return Goods.get_Item(index);
		}

		public int Get_GoodsCount()
		{
			return Goods.get_Count();
		}

		/**
		 * Null when this activity has no goods with that id.
		 */
		public GuildExchangeGoods GetGoodsById(int id)
		{
			return GoodsMap.get(id);
		}
	}

	private int ActivityId;
	private List_1<GuildActivity> Activities = new List_1<GuildActivity>();

	@Override
	public void load(Element e)
	{
		ActivityId = getInt(e, "ActivityId");
		// Activities are kept only as a list, reached with Get_ActivitiesByIndex over
		// 0..Get_ActivitiesCount()-1; ActivityId is a separate int and is not used here to pick an
		// activity.
		Activities = readList(e, "Activities", GuildActivity::read);
	}

	public int get_ActivityId()
	{
		return ActivityId;
	}

	public GuildActivity Get_ActivitiesByIndex(int index)
	{
		return Activities.get_Item(index);
	}

	public int Get_ActivitiesCount()
	{
		return Activities.get_Count();
	}
}
