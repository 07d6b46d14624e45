/*
 * Parses special goods, each with an id, one reward and a list of costs, and indexes them by
 * GoodId so that GetGoodById can fetch one after load; an unknown id gives null.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class SpecialGoodsConfig extends Configuration
{
	private List_1<SpecialGood> SpecialGoods = new List_1<SpecialGood>();
	private HashMap<Integer, SpecialGood> specialGoodsByGoodId = new HashMap<Integer, SpecialGood>();

	public static class SpecialGood
	{
		private int GoodId;
		/**
		 * Kept when the element has no GoodReward child, so a missing child never leaves
		 * get_GoodReward returning null.
		 */
		private Reward GoodReward = new Reward();
		private List_1<Cost> Costs = new List_1<Cost>();

		public Reward get_GoodReward()
		{
			return GoodReward;
		}

		public int Get_CostsCount()
		{
			return Costs.size();
		}

		public Cost Get_CostsByIndex(int index)
		{
			return Costs.get(index);
		}

		public static SpecialGood read(Element e)
		{
			SpecialGood item = new SpecialGood();
			item.GoodId = getInt(e, "GoodId");
			if (e.element("GoodReward") != null)
			{
				item.GoodReward = Reward.read(e.element("GoodReward"));
			}
			item.Costs = readList(e, "Costs", Cost::read);
			return item;
		}
	}

	public SpecialGood GetGoodById(int key)
	{
		return specialGoodsByGoodId.get(key);
	}

	@Override
	public void load(Element root)
	{
		this.SpecialGoods = readList(root, "SpecialGoods", SpecialGood::read);
		for (SpecialGood entry : this.SpecialGoods)
		{
			// A repeated GoodId leaves only the last such good reachable, since the list itself
			// has no getter.
			this.specialGoodsByGoodId.put(entry.GoodId, entry);
		}
	}
}
