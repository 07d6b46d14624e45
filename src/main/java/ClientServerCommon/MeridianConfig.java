/*
 * Loads meridian data: settings per quality level, each holding groups of meridians; a top-level
 * list of meridians; and buffs carrying property modifier sets. load reads the three top-level
 * lists and then indexes them by qualityLevel, id and id. Each lookup is a single map read that
 * returns null for an absent key. A Meridian refers to another through preMeridianId, which
 * callers resolve with GetMeridianById, and carries weighted buff entries and cost tiers chosen by
 * a change count. Meridians inside setting groups are separate objects read from their own
 * elements and are not placed in meridiansById.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class MeridianConfig extends Configuration
{
	private List_1<MeridianConfigSetting> meridianConfigSettings = new List_1<MeridianConfigSetting>();
	private List_1<Meridian> meridians = new List_1<Meridian>();
	private List_1<Buff> buffs = new List_1<Buff>();
	private HashMap<Integer, MeridianConfigSetting> meridianConfigSettingsByQualityLevel = new HashMap<Integer, MeridianConfigSetting>();
	private HashMap<Integer, Meridian> meridiansById = new HashMap<Integer, Meridian>();
	private HashMap<Integer, Buff> buffsById = new HashMap<Integer, Buff>();

	public static class MeridianConfigSetting
	{
		private int qualityLevel;
		private List_1<MeridianGroup> meridianGroups = new List_1<MeridianGroup>();

		public MeridianGroup Get_meridianGroupsByIndex(int index)
		{
			return meridianGroups.get(index);
		}

		/**
		 * Returns the stored list itself rather than a new one, so any change a caller makes shows
		 * up in this setting.
		 */
		public List_1<MeridianGroup> get_meridianGroups()
		{
			return meridianGroups;
		}

		public static MeridianConfigSetting read(Element e)
		{
			MeridianConfigSetting item = new MeridianConfigSetting();
			item.qualityLevel = getInt(e, "qualityLevel");
			item.meridianGroups = readList(e, "meridianGroups", MeridianGroup::read);
			return item;
		}
	}

	public static class MeridianGroup
	{
		private List_1<Meridian> meridians = new List_1<Meridian>();

		public Meridian Get_meridiansByIndex(int index)
		{
			return meridians.get(index);
		}

		/**
		 * Returns the group's own list object, as the setting getter does.
		 */
		public List_1<Meridian> get_meridians()
		{
			return meridians;
		}

		public static MeridianGroup read(Element e)
		{
			MeridianGroup item = new MeridianGroup();
			item.meridians = readList(e, "meridians", Meridian::read);
			return item;
		}
	}

	public static class Meridian
	{
		private int id;
		private int level;
		private int preMeridianId;
		private List_1<MeridianBuff> meridianBuffs = new List_1<MeridianBuff>();
		private List_1<MeridianCost> meridianCosts = new List_1<MeridianCost>();

		public int get_id()
		{
			return id;
		}

		public int get_level()
		{
			return level;
		}

		public int get_preMeridianId()
		{
			return preMeridianId;
		}

		public int Get_meridianBuffsCount()
		{
			return meridianBuffs.size();
		}

		public MeridianBuff Get_meridianBuffsByIndex(int index)
		{
			return meridianBuffs.get(index);
		}

		// The costs of the highest tier whose times the given change count reaches.
		public List_1<Cost> GetCostsByMeridianTimes(int times)
		{
			// found holds the best tier so far. List order does not matter, except that among
			// tiers with equal times the first one listed wins, because the comparison below is
			// strict.
			MeridianCost found = null;
			for (MeridianCost cost : meridianCosts)
			{
				// Example: with tiers at times 0, 5 and 10 and times = 7, the tier at 10 is
				// skipped, 0 is taken first and then replaced by 5, so the costs of tier 5 are
				// returned.
				if (cost.times <= times && (found == null || cost.times > found.times))
				{
					found = cost;
				}
			}
			// When no tier has times at or below the count, for example times = -1 with the tiers
			// above, a new empty list is returned instead of null. Otherwise the tier's own list
			// object is returned.
			return found == null ? new List_1<Cost>() : found.costs;
		}

		public static Meridian read(Element e)
		{
			Meridian item = new Meridian();
			item.id = getInt(e, "id");
			item.level = getInt(e, "level");
			item.preMeridianId = getInt(e, "preMeridianId");
			item.meridianBuffs = readList(e, "meridianBuffs", MeridianBuff::read);
			item.meridianCosts = readList(e, "meridianCosts", MeridianCost::read);
			return item;
		}
	}

	/**
	 * Private and used only by GetCostsByMeridianTimes, which treats times as the lowest change
	 * count from which these costs apply.
	 */
	private static class MeridianCost
	{
		private int times;
		private List_1<Cost> costs = new List_1<Cost>();

		public static MeridianCost read(Element e)
		{
			MeridianCost item = new MeridianCost();
			item.times = getInt(e, "times");
			item.costs = readList(e, "costs", Cost::read);
			return item;
		}
	}

	/**
	 * Pairs a buff id with a weight exactly as read. This class does no selection by weight.
	 */
	public static class MeridianBuff
	{
		private int id;
		private int weight;

		public int get_id()
		{
			return id;
		}

		public int get_weight()
		{
			return weight;
		}

		public static MeridianBuff read(Element e)
		{
			MeridianBuff item = new MeridianBuff();
			item.id = getInt(e, "id");
			item.weight = getInt(e, "weight");
			return item;
		}
	}

	public static class Buff
	{
		private int id;
		private PropertyModifierSet modifierSet = new PropertyModifierSet();

		public PropertyModifierSet get_modifierSet()
		{
			return modifierSet;
		}

		public static Buff read(Element e)
		{
			Buff item = new Buff();
			item.id = getInt(e, "id");
			// A missing modifierSet element leaves the default PropertyModifierSet created at
			// field initialisation in place.
			if (e.element("modifierSet") != null)
			{
				item.modifierSet = PropertyModifierSet.read(e.element("modifierSet"));
			}
			return item;
		}
	}

	public MeridianConfigSetting GetMeridianConfigSettingByQualityLevel(int key)
	{
		return meridianConfigSettingsByQualityLevel.get(key);
	}

	public Meridian GetMeridianById(int key)
	{
		return meridiansById.get(key);
	}

	public Buff GetBuffById(int key)
	{
		return buffsById.get(key);
	}

	@Override
	public void load(Element root)
	{
		this.meridianConfigSettings = readList(root, "meridianConfigSettings", MeridianConfigSetting::read);
		this.meridians = readList(root, "meridians", Meridian::read);
		this.buffs = readList(root, "buffs", Buff::read);
		// The maps are filled only after all three lists are read. A repeated key keeps the last
		// entry: two meridians with id 7 leave the second in meridiansById.
		for (MeridianConfigSetting entry : this.meridianConfigSettings)
		{
			this.meridianConfigSettingsByQualityLevel.put(entry.qualityLevel, entry);
		}
		for (Meridian entry : this.meridians)
		{
			this.meridiansById.put(entry.id, entry);
		}
		for (Buff entry : this.buffs)
		{
			this.buffsById.put(entry.id, entry);
		}
	}
}
