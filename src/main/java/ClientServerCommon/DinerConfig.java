/*
 * Reads the diner section of the configuration from a dom4j element into nested value objects and
 * answers lookups over them. load fills the reset time, the diner list and the bag list, then
 * indexes the diners by id in a HashMap. Each nested type has its own static read for its child
 * values, so one load call walks the whole tree. Diners are found by id through the map and bags
 * by a linear scan on quality and refresh type, so load must run before any lookup returns data.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;
import system.DateTime;
import system.Collections.Generic.List_1;

public class DinerConfig extends Configuration
{
	/**
	 * An integer pair read from the Key and Value children; AvatarSlice keeps two ordered lists of
	 * these in place of hashed maps.
	 */
	public static class ItemTuple
	{
		private int Key;
		private int Value;

		public static ItemTuple read(Element e)
		{
			ItemTuple o = new ItemTuple();
			o.Key = getInt(e, "Key");
			o.Value = getInt(e, "Value");
			return o;
		}

		public int get_Key()
		{
			return Key;
		}

		public int get_Value()
		{
			return Value;
		}
	}

	public static class AvatarSlice
	{
		private int AvatarId;
		private int AvatarLevel;
		private int BreakThroughLevel;
		/**
		 * Both maps are plain ordered lists, read with the ByIndex and Count methods below; no key
		 * lookup is built for them.
		 */
		private List_1<ItemTuple> DomineeringMap = new List_1<ItemTuple>();
		private List_1<ItemTuple> MeridiansMap = new List_1<ItemTuple>();

		public static AvatarSlice read(Element e)
		{
			AvatarSlice o = new AvatarSlice();
			o.AvatarId = getInt(e, "AvatarId");
			o.AvatarLevel = getInt(e, "AvatarLevel");
			o.BreakThroughLevel = getInt(e, "BreakThroughLevel");
			o.DomineeringMap = readList(e, "DomineeringMap", ItemTuple::read);
			o.MeridiansMap = readList(e, "MeridiansMap", ItemTuple::read);
			return o;
		}

		public int get_AvatarId()
		{
			return AvatarId;
		}

		public int get_AvatarLevel()
		{
			return AvatarLevel;
		}

		public int get_BreakThroughLevel()
		{
			return BreakThroughLevel;
		}

		public ItemTuple Get_DomineeringMapByIndex(int index)
		{
			return DomineeringMap.get_Item(index);
		}

		public int Get_DomineeringMapCount()
		{
			return DomineeringMap.get_Count();
		}

		public ItemTuple Get_MeridiansMapByIndex(int index)
		{
			return MeridiansMap.get_Item(index);
		}

		public int Get_MeridiansMapCount()
		{
			return MeridiansMap.get_Count();
		}
	}

	public static class Diner
	{
		private int id;
		private int RemainTime;
		private int State;
		private AvatarSlice avatarSlice;
		private List_1<Cost> Costs = new List_1<Cost>();

		public static Diner read(Element e)
		{
			Diner o = new Diner();
			o.id = getInt(e, "id");
			o.RemainTime = getInt(e, "RemainTime");
			o.State = getInt(e, "State");
			// AvatarSlice is optional: when the child is missing, avatarSlice stays null and
			// get_AvatarSlice returns null.
			if (e.element("AvatarSlice") != null)
			{
				o.avatarSlice = AvatarSlice.read(e.element("AvatarSlice"));
			}
			o.Costs = readList(e, "Costs", Cost::read);
			return o;
		}

		public int get_RemainTime()
		{
			return RemainTime;
		}

		public int get_State()
		{
			return State;
		}

		public AvatarSlice get_AvatarSlice()
		{
			return avatarSlice;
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

	public static class DinerBag
	{
		private int QualityType;
		private int RefreshType;
		/**
		 * No initializer: this holds whatever getInts returns for DinerIds.
		 */
		private List_1<Integer> DinerIds;
		private int Count;
		private List_1<DateTime> RefreshTimes = new List_1<DateTime>();

		public static DinerBag read(Element e)
		{
			DinerBag o = new DinerBag();
			o.QualityType = getInt(e, "QualityType");
			o.RefreshType = getInt(e, "RefreshType");
			o.DinerIds = getInts(e, "DinerIds");
			o.Count = getInt(e, "Count");
			// RefreshTimes is a comma-separated string; each piece is trimmed and blank pieces are
			// skipped, so "t1, ,t2," gives two DateTime entries, parsed in order and appended to
			// the list created above.
			for (String time : getStr(e, "RefreshTimes").split(","))
			{
				if (time.trim().length() > 0)
				{
					o.RefreshTimes.Add(parseDateTime(time.trim()));
				}
			}
			return o;
		}

		public List_1<Integer> get_DinerIds()
		{
			return DinerIds;
		}

		public int get_Count()
		{
			return Count;
		}

		public List_1<DateTime> get_RefreshTimes()
		{
			return RefreshTimes;
		}
	}

	private DateTime SystemResetTime;
	private List_1<Diner> diners = new List_1<Diner>();
	private List_1<DinerBag> dinerBags = new List_1<DinerBag>();
	private HashMap<Integer, Diner> dinersMap = new HashMap<Integer, Diner>();

	@Override
	public void load(Element e)
	{
		SystemResetTime = getDateTime(e, "SystemResetTime");
		diners = readList(e, "diners", Diner::read);
		dinerBags = readList(e, "dinerBags", DinerBag::read);
		// A diner with a repeated id replaces the earlier one in the map while the list keeps
		// both; entries are only added here, nothing is removed first.
		for (Diner item : diners)
		{
			dinersMap.put(item.id, item);
		}
	}

	public DateTime get_SystemResetTime()
	{
		return SystemResetTime;
	}

	public Diner GetDinerById(int id)
	{
		return dinersMap.get(id);
	}

	/**
	 * Returns the first bag in file order whose quality type and refresh type both match, or null
	 * when no bag does.
	 */
	public DinerBag GetDinerBagByRefreshType(int qualityType, int refreshType)
	{
		for (DinerBag bag : dinerBags)
		{
			if (bag.QualityType == qualityType && bag.RefreshType == refreshType)
			{
				return bag;
			}
		}
		return null;
	}
}
