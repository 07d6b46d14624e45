/*
 * Reads three gift-counter tables from one element and answers lookups over them. load fills the
 * all-player, special-guarantee and single-player lists through each class's read, then indexes
 * the single-player list by CounterId into a map. The other two tables are searched linearly on
 * every id lookup. The id lookups return null when nothing matches.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;
import system.Collections.Generic.List_1;

public class AllPlayerGiftCounterConfig extends Configuration
{
	public static class SpecialGuaranteePartCounter
	{
		/**
		 * ItemId and Priority together select an entry in
		 * GetSpecialGuaranteeItemIdByIdAndPriority.
		 */
		private int ItemId;
		private int Priority;
		private boolean IsOpen;
		private int ActiveNum;
		private int CloseActiveTime;
		private int ThresholdNum;
		private int RewardsetId;

		public static SpecialGuaranteePartCounter read(Element e)
		{
			SpecialGuaranteePartCounter o = new SpecialGuaranteePartCounter();
			o.ItemId = getInt(e, "ItemId");
			o.Priority = getInt(e, "Priority");
			o.IsOpen = getBool(e, "IsOpen");
			o.ActiveNum = getInt(e, "ActiveNum");
			o.CloseActiveTime = getInt(e, "CloseActiveTime");
			o.ThresholdNum = getInt(e, "ThresholdNum");
			o.RewardsetId = getInt(e, "RewardsetId");
			return o;
		}

		public int get_ItemId()
		{
			return ItemId;
		}

		public int get_Priority()
		{
			return Priority;
		}

		public boolean get_IsOpen()
		{
			return IsOpen;
		}

		public int get_ActiveNum()
		{
			return ActiveNum;
		}

		public int get_CloseActiveTime()
		{
			return CloseActiveTime;
		}

		public int get_ThresholdNum()
		{
			return ThresholdNum;
		}

		public int get_RewardsetId()
		{
			return RewardsetId;
		}
	}

	public static class SinglePlayerGiftCounter
	{
		/**
		 * CounterId has no getter; only load reads it, to key the map.
		 */
		private int CounterId;
		private boolean IsOpen;
		private int ActiveCount;
		/**
		 * RangeMin and RangeMax are stored as read; nothing here checks that min does not exceed
		 * max.
		 */
		private int RangeMin;
		private int RangeMax;
		private int RewardsetId;

		public static SinglePlayerGiftCounter read(Element e)
		{
			SinglePlayerGiftCounter o = new SinglePlayerGiftCounter();
			o.CounterId = getInt(e, "CounterId");
			o.IsOpen = getBool(e, "IsOpen");
			o.ActiveCount = getInt(e, "ActiveCount");
			o.RangeMin = getInt(e, "RangeMin");
			o.RangeMax = getInt(e, "RangeMax");
			o.RewardsetId = getInt(e, "RewardsetId");
			return o;
		}

		public boolean get_IsOpen()
		{
			return IsOpen;
		}

		public int get_ActiveCount()
		{
			return ActiveCount;
		}

		public int get_RangeMin()
		{
			return RangeMin;
		}

		public int get_RangeMax()
		{
			return RangeMax;
		}

		public int get_RewardsetId()
		{
			return RewardsetId;
		}
	}

	public static class AllPlayerGiftCounter
	{
		private int CounterId;
		private boolean IsOpen;
		private int OpenPurchaseRMB;
		private int RangeMin;
		private int RangeMax;
		private int RewardsetId;
		private int VipLevelMin;
		private int VipLevelMax;

		public static AllPlayerGiftCounter read(Element e)
		{
			AllPlayerGiftCounter o = new AllPlayerGiftCounter();
			o.CounterId = getInt(e, "CounterId");
			o.IsOpen = getBool(e, "IsOpen");
			o.OpenPurchaseRMB = getInt(e, "OpenPurchaseRMB");
			o.RangeMin = getInt(e, "RangeMin");
			o.RangeMax = getInt(e, "RangeMax");
			o.RewardsetId = getInt(e, "RewardsetId");
			o.VipLevelMin = getInt(e, "VipLevelMin");
			o.VipLevelMax = getInt(e, "VipLevelMax");
			return o;
		}

		public int get_CounterId()
		{
			return CounterId;
		}

		public boolean get_IsOpen()
		{
			return IsOpen;
		}

		public int get_OpenPurchaseRMB()
		{
			return OpenPurchaseRMB;
		}

		public int get_RangeMin()
		{
			return RangeMin;
		}

		public int get_RangeMax()
		{
			return RangeMax;
		}

		public int get_RewardsetId()
		{
			return RewardsetId;
		}

		public int get_VipLevelMin()
		{
			return VipLevelMin;
		}

		public int get_VipLevelMax()
		{
			return VipLevelMax;
		}
	}

	private List_1<AllPlayerGiftCounter> AllPlayerGiftCounters = new List_1<AllPlayerGiftCounter>();
	private List_1<SpecialGuaranteePartCounter> SpecialGuaranteePartCounters = new List_1<SpecialGuaranteePartCounter>();
	private List_1<SinglePlayerGiftCounter> SinglePlayerGiftCounters = new List_1<SinglePlayerGiftCounter>();
	/**
	 * Filled by load from SinglePlayerGiftCounters. With duplicate CounterIds the later entry in
	 * list order wins, since put overwrites.
	 */
	private HashMap<Integer, SinglePlayerGiftCounter> SinglePlayerGiftCountersMap = new HashMap<Integer, SinglePlayerGiftCounter>();

	@Override
	public void load(Element e)
	{
		AllPlayerGiftCounters = readList(e, "AllPlayerGiftCounters", AllPlayerGiftCounter::read);
		SpecialGuaranteePartCounters = readList(e, "SpecialGuaranteePartCounters", SpecialGuaranteePartCounter::read);
		SinglePlayerGiftCounters = readList(e, "SinglePlayerGiftCounters", SinglePlayerGiftCounter::read);
		// The map is not reset before this loop, so a second load adds to or overwrites earlier
		// entries rather than replacing them.
		for (SinglePlayerGiftCounter item : SinglePlayerGiftCounters)
		{
			SinglePlayerGiftCountersMap.put(item.CounterId, item);
		}
	}

	/**
	 * Pair with Get_AllPlayerGiftCountersCount to iterate; no bounds check happens here.
	 */
	public AllPlayerGiftCounter Get_AllPlayerGiftCountersByIndex(int index)
	{
		return AllPlayerGiftCounters.get_Item(index);
	}

	public int Get_AllPlayerGiftCountersCount()
	{
		return AllPlayerGiftCounters.get_Count();
	}

	public SpecialGuaranteePartCounter Get_SpecialGuaranteePartCountersByIndex(int index)
	{
		return SpecialGuaranteePartCounters.get_Item(index);
	}

	public int Get_SpecialGuaranteePartCountersCount()
	{
		return SpecialGuaranteePartCounters.get_Count();
	}

	public SinglePlayerGiftCounter GetSinglePlayerGiftCounterById(int id)
	{
		return SinglePlayerGiftCountersMap.get(id);
	}

	/**
	 * Linear scan in list order, so with duplicate CounterIds the first one wins, unlike the
	 * single-player map where the last wins.
	 */
	public AllPlayerGiftCounter GetAllPlayerGiftCounterById(int id)
	{
		for (AllPlayerGiftCounter counter : AllPlayerGiftCounters)
		{
			if (counter.CounterId == id)
			{
				return counter;
			}
		}
		return null;
	}

	/**
	 * Returns the whole counter, not an item id. It matches on both ItemId and Priority and
	 * returns the first hit in list order, or null. For example, itemId 5 with priority 2 skips an
	 * entry with ItemId 5 and Priority 1.
	 */
	public SpecialGuaranteePartCounter GetSpecialGuaranteeItemIdByIdAndPriority(int itemId, int priority)
	{
		for (SpecialGuaranteePartCounter counter : SpecialGuaranteePartCounters)
		{
			if (counter.ItemId == itemId && counter.Priority == priority)
			{
				return counter;
			}
		}
		return null;
	}
}
