/*
 * Loads goods from a dom4j element and indexes them by id; each good has a group id, a goods type,
 * costs and rewards. Goods can also be walked one group at a time: GetGoodsListCountByGroupId
 * gives the count and GetGoodsByGroupIdAndIndex gives the n-th member. Both scan the list in file
 * order.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;
import system.Collections.Generic.List_1;

public class GoodConfig extends Configuration
{
	public static class Good
	{
		private int id;
		private int groupId;
		private int goodsType;
		private List_1<Cost> costs = new List_1<Cost>();
		private List_1<Reward> rewards = new List_1<Reward>();

		public static Good read(Element e)
		{
			Good o = new Good();
			o.id = getInt(e, "id");
			o.groupId = getInt(e, "groupId");
			o.goodsType = getInt(e, "goodsType");
			o.costs = readList(e, "costs", Cost::read);
			o.rewards = readList(e, "rewards", Reward::read);
			return o;
		}

		public int get_id()
		{
			return id;
		}

		public int get_goodsType()
		{
			return goodsType;
		}

		public Cost Get_costsByIndex(int index)
		{
			return costs.get_Item(index);
		}

		public Reward Get_rewardsByIndex(int index)
		{
			return rewards.get_Item(index);
		}

		public int Get_rewardsCount()
		{
			return rewards.get_Count();
		}
	}

	private List_1<Good> goods = new List_1<Good>();
	private HashMap<Integer, Good> goodsMap = new HashMap<Integer, Good>();

	@Override
	public void load(Element e)
	{
		goods = readList(e, "goods", Good::read);
		for (Good item : goods)
		{
			// A repeated id keeps only the last good in the map, but the group scans below still
			// see every good in the list.
			goodsMap.put(item.id, item);
		}
	}

	public Good Get_goodsByIndex(int index)
	{
		return goods.get_Item(index);
	}

	public int Get_goodsCount()
	{
		return goods.get_Count();
	}

	public Good GetGoodById(int id)
	{
		return goodsMap.get(id);
	}

	public int GetGoodsListCountByGroupId(int groupId)
	{
		int count = 0;
		for (Good good : goods)
		{
			if (good.groupId == groupId)
			{
				count++;
			}
		}
		return count;
	}

	// The index-th goods of the group, in file order.
	public Good GetGoodsByGroupIdAndIndex(int groupId, int index)
	{
		for (Good good : goods)
		{
			// The decrement only runs for goods of the group because && short-circuits. Example
			// with groups [1,2,1,1], groupId 1 and index 1: the first good takes index to 0, the
			// second is skipped and the third matches. A negative or too large index returns null.
			if (good.groupId == groupId && index-- == 0)
			{
				return good;
			}
		}
		return null;
	}
}
