/*
 * Reads the dan tables from the root element, mostly into file-ordered lists plus hash maps filled
 * at load time. A Dan, found by id, holds breakthrough infos keyed by Breakthought. Each info
 * holds details keyed by Level, and each detail lists results carrying a Weight, LevelAfter and
 * BreakthoughtAfter. Attributes and attribute groups are keyed by id, refresh costs by
 * Breakthought, and icons are found by a linear scan on resource id and break level. Every map
 * lookup returns null for an unknown key, and also when the file is absent.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;
import system.Collections.Generic.List_1;

public class DanConfig extends Configuration
{
	public static class DanAttribute
	{
		private int id;
		/**
		 * Stays null when the PowerAttributes child is missing, so get_PowerAttributes can return
		 * null.
		 */
		private PowerAttribute PowerAttributes;

		public static DanAttribute read(Element e)
		{
			DanAttribute o = new DanAttribute();
			o.id = getInt(e, "id");
			if (e.element("PowerAttributes") != null)
			{
				o.PowerAttributes = PowerAttribute.read(e.element("PowerAttributes"));
			}
			return o;
		}

		public PowerAttribute get_PowerAttributes()
		{
			return PowerAttributes;
		}

		/**
		 * Returns null for null. Otherwise it makes a new object whose PowerAttributes is the same
		 * reference as the source's, not a copy.
		 */
		public static DanAttribute CopyFrom(DanAttribute other)
		{
			if (other == null)
			{
				return null;
			}
			DanAttribute copy = new DanAttribute();
			copy.id = other.id;
			copy.PowerAttributes = other.PowerAttributes;
			return copy;
		}

		// Two attributes are the same when both are null or both come from the same config entry.
		public static boolean FuncEquals(DanAttribute a, DanAttribute b)
		{
			// Two nulls give true, and exactly one null gives false.
			if (a == null || b == null)
			{
				return a == b;
			}
			// Only id is compared, so a CopyFrom copy equals its source, and PowerAttributes play
			// no part.
			return a.id == b.id;
		}
	}

	public static class DanAttributeGroup
	{
		private int id;
		private List_1<Integer> AttributeIds = new List_1<Integer>();

		public int get_id()
		{
			return id;
		}

		public static DanAttributeGroup read(Element e)
		{
			DanAttributeGroup o = new DanAttributeGroup();
			o.id = getInt(e, "id");
			// Read from one comma-separated attribute: AttributeIds="3,,7, 12" yields [3, 7, 12],
			// because blank parts are skipped and parts are trimmed. A missing attribute yields an
			// empty list.
			o.AttributeIds = getInts(e, "AttributeIds");
			return o;
		}

		public int Get_AttributeIdsByIndex(int index)
		{
			// Unboxes the stored Integer to int.
			return AttributeIds.get_Item(index);
		}

		public int Get_AttributeIdsCount()
		{
			return AttributeIds.get_Count();
		}
	}

	public static class DanIcon
	{
		/**
		 * Matched together with BreakLevel by GetDanIconByResourseIdAndBreakLevel. This pair is
		 * the only way to look an icon up.
		 */
		private int ResourseId;
		private int BreakLevel;
		private int IconId;

		public static DanIcon read(Element e)
		{
			DanIcon o = new DanIcon();
			o.ResourseId = getInt(e, "ResourseId");
			o.BreakLevel = getInt(e, "BreakLevel");
			o.IconId = getInt(e, "IconId");
			return o;
		}

		public int get_IconId()
		{
			return IconId;
		}
	}

	public static class BreakthoughtResult
	{
		/**
		 * Stored exactly as read, with no check of its range or of the total across a detail's
		 * results.
		 */
		private int Weight;
		private int LevelAfter;
		private int BreakthoughtAfter;

		public static BreakthoughtResult read(Element e)
		{
			BreakthoughtResult o = new BreakthoughtResult();
			o.Weight = getInt(e, "Weight");
			o.LevelAfter = getInt(e, "LevelAfter");
			o.BreakthoughtAfter = getInt(e, "BreakthoughtAfter");
			return o;
		}

		public int get_Weight()
		{
			return Weight;
		}

		public int get_LevelAfter()
		{
			return LevelAfter;
		}

		public int get_BreakthoughtAfter()
		{
			return BreakthoughtAfter;
		}
	}

	public static class BreakthoughtDetial
	{
		private int Level;
		private List_1<BreakthoughtResult> Results = new List_1<BreakthoughtResult>();

		public static BreakthoughtDetial read(Element e)
		{
			BreakthoughtDetial o = new BreakthoughtDetial();
			o.Level = getInt(e, "Level");
			// Result children are read in file order from inside this detail's own element.
			o.Results = readList(e, "Results", BreakthoughtResult::read);
			return o;
		}

		public BreakthoughtResult Get_ResultsByIndex(int index)
		{
			return Results.get_Item(index);
		}

		public int Get_ResultsCount()
		{
			return Results.get_Count();
		}
	}

	public static class BreakthoughtInfo
	{
		private int Breakthought;
		private int MinLevel;
		/**
		 * Null when the MoneyCost child is missing, while Costs is then simply empty.
		 */
		private Cost MoneyCost;
		private List_1<Cost> Costs = new List_1<Cost>();
		private List_1<BreakthoughtDetial> BreakthoughtDetials = new List_1<BreakthoughtDetial>();
		/**
		 * Keyed by each detail's Level. A duplicate Level keeps the later entry in the map.
		 */
		private HashMap<Integer, BreakthoughtDetial> BreakthoughtDetialsMap = new HashMap<Integer, BreakthoughtDetial>();

		public static BreakthoughtInfo read(Element e)
		{
			BreakthoughtInfo o = new BreakthoughtInfo();
			o.Breakthought = getInt(e, "Breakthought");
			o.MinLevel = getInt(e, "MinLevel");
			if (e.element("MoneyCost") != null)
			{
				o.MoneyCost = Cost.read(e.element("MoneyCost"));
			}
			o.Costs = readList(e, "Costs", Cost::read);
			o.BreakthoughtDetials = readList(e, "BreakthoughtDetials", BreakthoughtDetial::read);
			// Builds the Level index right after the list is read, so a detail is findable as soon
			// as read returns.
			for (BreakthoughtDetial item : o.BreakthoughtDetials)
			{
				o.BreakthoughtDetialsMap.put(item.Level, item);
			}
			return o;
		}

		public int get_MinLevel()
		{
			return MinLevel;
		}

		public Cost get_MoneyCost()
		{
			return MoneyCost;
		}

		public Cost Get_CostsByIndex(int index)
		{
			return Costs.get_Item(index);
		}

		public int Get_CostsCount()
		{
			return Costs.get_Count();
		}

		/**
		 * The parameter is a Level value. A level with no detail entry returns null.
		 */
		public BreakthoughtDetial GetBreakthoughtDetialByLevel(int id)
		{
			return BreakthoughtDetialsMap.get(id);
		}
	}

	public static class Dan
	{
		private int id;
		private int Type;
		private List_1<BreakthoughtInfo> BreakthoughtInfos = new List_1<BreakthoughtInfo>();
		private HashMap<Integer, BreakthoughtInfo> BreakthoughtInfosMap = new HashMap<Integer, BreakthoughtInfo>();

		public static Dan read(Element e)
		{
			Dan o = new Dan();
			o.id = getInt(e, "id");
			o.Type = getInt(e, "Type");
			o.BreakthoughtInfos = readList(e, "BreakthoughtInfos", BreakthoughtInfo::read);
			for (BreakthoughtInfo item : o.BreakthoughtInfos)
			{
				// Indexes the infos by their Breakthought number. For example, infos for 0, 1 and
				// 2 answer GetBreakthoughtInfoByBreakthought(1) directly.
				o.BreakthoughtInfosMap.put(item.Breakthought, item);
			}
			return o;
		}

		public int get_Type()
		{
			return Type;
		}

		/**
		 * The parameter is a Breakthought value, and an unconfigured one returns null.
		 */
		public BreakthoughtInfo GetBreakthoughtInfoByBreakthought(int id)
		{
			return BreakthoughtInfosMap.get(id);
		}
	}

	public static class AttributeRefreshCost
	{
		private int Breakthought;
		/**
		 * Null when the MoneyCost child is absent, so callers must check it before reading the id
		 * or count.
		 */
		private Cost MoneyCost;
		private List_1<Cost> Costs = new List_1<Cost>();

		public static AttributeRefreshCost read(Element e)
		{
			AttributeRefreshCost o = new AttributeRefreshCost();
			o.Breakthought = getInt(e, "Breakthought");
			if (e.element("MoneyCost") != null)
			{
				o.MoneyCost = Cost.read(e.element("MoneyCost"));
			}
			o.Costs = readList(e, "Costs", Cost::read);
			return o;
		}

		public Cost get_MoneyCost()
		{
			return MoneyCost;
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

	/**
	 * A root attribute, 0 when missing.
	 */
	private int MaxBreakthought;
	private List_1<Dan> Dans = new List_1<Dan>();
	private List_1<DanAttribute> DanAttributes = new List_1<DanAttribute>();
	private List_1<DanAttributeGroup> DanAttributeGroups = new List_1<DanAttributeGroup>();
	private List_1<DanIcon> DanIcons = new List_1<DanIcon>();
	private List_1<AttributeRefreshCost> AttributeRefreshCosts = new List_1<AttributeRefreshCost>();
	/**
	 * These maps are filled only at the end of load. They stay empty, and every lookup returns
	 * null, when the file is absent or load stops before reaching them.
	 */
	private HashMap<Integer, Dan> DansMap = new HashMap<Integer, Dan>();
	private HashMap<Integer, DanAttribute> DanAttributesMap = new HashMap<Integer, DanAttribute>();
	private HashMap<Integer, DanAttributeGroup> DanAttributeGroupsMap = new HashMap<Integer, DanAttributeGroup>();
	private HashMap<Integer, AttributeRefreshCost> AttributeRefreshCostsMap = new HashMap<Integer, AttributeRefreshCost>();

	@Override
	public void load(Element e)
	{
		MaxBreakthought = getInt(e, "MaxBreakthought");
		// All lists are read before any map is built. A malformed number in any list therefore
		// leaves all four maps empty.
		Dans = readList(e, "Dans", Dan::read);
		DanAttributes = readList(e, "DanAttributes", DanAttribute::read);
		DanAttributeGroups = readList(e, "DanAttributeGroups", DanAttributeGroup::read);
		DanIcons = readList(e, "DanIcons", DanIcon::read);
		AttributeRefreshCosts = readList(e, "AttributeRefreshCosts", AttributeRefreshCost::read);
		// A duplicate id keeps the later entry in the map, while the list keeps both.
		for (Dan item : Dans)
		{
			DansMap.put(item.id, item);
		}
		for (DanAttribute item : DanAttributes)
		{
			DanAttributesMap.put(item.id, item);
		}
		for (DanAttributeGroup item : DanAttributeGroups)
		{
			DanAttributeGroupsMap.put(item.id, item);
		}
		for (AttributeRefreshCost item : AttributeRefreshCosts)
		{
			// Keyed by Breakthought, not by an id, so the id parameter of GetAttributeRefreshCost
			// is a Breakthought value.
			AttributeRefreshCostsMap.put(item.Breakthought, item);
		}
	}

	public int get_MaxBreakthought()
	{
		return MaxBreakthought;
	}

	public Dan GetDanById(int id)
	{
		return DansMap.get(id);
	}

	public DanAttribute GetDanAttributeById(int id)
	{
		return DanAttributesMap.get(id);
	}

	/**
	 * Looks a group up by its own id attribute, returning null for an unknown id.
	 */
	public DanAttributeGroup GetDanAttributeGroup(int id)
	{
		return DanAttributeGroupsMap.get(id);
	}

	public DanAttributeGroup Get_DanAttributeGroupsByIndex(int index)
	{
		return DanAttributeGroups.get_Item(index);
	}

	public int Get_DanAttributeGroupsCount()
	{
		return DanAttributeGroups.get_Count();
	}

	public AttributeRefreshCost GetAttributeRefreshCost(int id)
	{
		return AttributeRefreshCostsMap.get(id);
	}

	public DanIcon GetDanIconByResourseIdAndBreakLevel(int resourseId, int breakLevel)
	{
		// A linear scan in file order that returns the first match. With two icons for resource 5
		// at break level 2, the earlier one wins, unlike the maps, where the later duplicate wins.
		for (DanIcon icon : DanIcons)
		{
			if (icon.ResourseId == resourseId && icon.BreakLevel == breakLevel)
			{
				return icon;
			}
		}
		// No icon matches both values, including when the file had no DanIcons.
		return null;
	}
}
