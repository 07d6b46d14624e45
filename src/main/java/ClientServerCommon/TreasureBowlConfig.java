/*
 * Parses a treasure-bowl activity: one ActivityId and a list of treasures, each with a count,
 * hours, two jump indexes, a reward and costs. load reads the id, then the list, then indexes
 * treasures by Id. Treasures have no index getter, so GetOneTreasureById, which gives null for an
 * unknown id, is their only way out.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class TreasureBowlConfig extends Configuration
{
	private int ActivityId;
	private List_1<OneTreasure> OneTreasures = new List_1<OneTreasure>();
	private HashMap<Integer, OneTreasure> oneTreasuresById = new HashMap<Integer, OneTreasure>();

	public static class OneTreasure
	{
		private int Id;
		private int Count;
		private int Hours;
		/**
		 * Both jump indexes are plain ints stored as read; nothing here checks them against any
		 * list size.
		 */
		private int ExchangeJmpIndex;
		private int NoneExchangeJmpIndex;
		/**
		 * Stays this default Reward when the treasure has no Reward child, so get_Reward does not
		 * return null because of a missing child.
		 */
		private Reward reward = new Reward();
		private List_1<Cost> Costs = new List_1<Cost>();

		public int get_Count()
		{
			return Count;
		}

		public int get_Hours()
		{
			return Hours;
		}

		public int get_ExchangeJmpIndex()
		{
			return ExchangeJmpIndex;
		}

		public int get_NoneExchangeJmpIndex()
		{
			return NoneExchangeJmpIndex;
		}

		public Reward get_Reward()
		{
			return reward;
		}

		public int Get_CostsCount()
		{
			return Costs.size();
		}

		public Cost Get_CostsByIndex(int index)
		{
			return Costs.get(index);
		}

		public static OneTreasure read(Element e)
		{
			OneTreasure item = new OneTreasure();
			item.Id = getInt(e, "Id");
			item.Count = getInt(e, "Count");
			item.Hours = getInt(e, "Hours");
			item.ExchangeJmpIndex = getInt(e, "ExchangeJmpIndex");
			item.NoneExchangeJmpIndex = getInt(e, "NoneExchangeJmpIndex");
			if (e.element("Reward") != null)
			{
				item.reward = Reward.read(e.element("Reward"));
			}
			item.Costs = readList(e, "Costs", Cost::read);
			return item;
		}
	}

	public int get_ActivityId()
	{
		return ActivityId;
	}

	public OneTreasure GetOneTreasureById(int key)
	{
		return oneTreasuresById.get(key);
	}

	@Override
	public void load(Element root)
	{
		this.ActivityId = getInt(root, "ActivityId");
		this.OneTreasures = readList(root, "OneTreasures", OneTreasure::read);
		for (OneTreasure entry : this.OneTreasures)
		{
			// A repeated Id leaves only the later treasure reachable, since the map is the sole
			// accessor.
			this.oneTreasuresById.put(entry.Id, entry);
		}
	}
}
