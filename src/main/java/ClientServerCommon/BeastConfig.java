/*
 * Reads beast tables into three maps, keyed by the id each child element carries, plus a global
 * MaxBreakthought. load builds each map by reading the key from the child and then parsing that
 * child with the matching read. Lookups return null for absent keys. The fragment lookup scans the
 * base-info map instead of using a key.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

public class BeastConfig extends Configuration
{
	public static class BaseInfo
	{
		private int BeastId;
		private int FragmentId;
		private boolean IsShow;
		private int MinActiveBreakthought;

		public static BaseInfo read(Element e)
		{
			BaseInfo o = new BaseInfo();
			o.BeastId = getInt(e, "BeastId");
			o.FragmentId = getInt(e, "FragmentId");
			o.IsShow = getBool(e, "IsShow");
			o.MinActiveBreakthought = getInt(e, "MinActiveBreakthought");
			return o;
		}

		public int get_FragmentId()
		{
			return FragmentId;
		}

		public boolean get_IsShow()
		{
			return IsShow;
		}

		public int get_MinActiveBreakthought()
		{
			return MinActiveBreakthought;
		}
	}

	public static class BeastBreakthought
	{
		private int BreakthoughtNow;
		private int ActiveCostFragmentCount;
		private int UpCostFragmentCount;
		/**
		 * Stays null when the element has no UpItemCost child, so callers must check
		 * get_UpItemCost before use.
		 */
		private Cost UpItemCost;

		public static BeastBreakthought read(Element e)
		{
			BeastBreakthought o = new BeastBreakthought();
			o.BreakthoughtNow = getInt(e, "BreakthoughtNow");
			o.ActiveCostFragmentCount = getInt(e, "ActiveCostFragmentCount");
			o.UpCostFragmentCount = getInt(e, "UpCostFragmentCount");
			// The child is looked up twice; checking first keeps Cost.read from receiving null.
			if (e.element("UpItemCost") != null)
			{
				o.UpItemCost = Cost.read(e.element("UpItemCost"));
			}
			return o;
		}

		public int get_ActiveCostFragmentCount()
		{
			return ActiveCostFragmentCount;
		}

		public int get_UpCostFragmentCount()
		{
			return UpCostFragmentCount;
		}

		public Cost get_UpItemCost()
		{
			return UpItemCost;
		}
	}

	public static class BeastPart
	{
		private int BeastPartId;

		public static BeastPart read(Element e)
		{
			BeastPart o = new BeastPart();
			o.BeastPartId = getInt(e, "BeastPartId");
			return o;
		}
	}

	/**
	 * Upper limit read from the element; this class does not itself cap any lookup by it.
	 */
	private int MaxBreakthought;
	private HashMap<Integer, BaseInfo> baseInfoMap = new HashMap<Integer, BaseInfo>();
	private HashMap<Integer, BeastBreakthought> beastBreakthoughtMap = new HashMap<Integer, BeastBreakthought>();
	private HashMap<Integer, BeastPart> beastPartMap = new HashMap<Integer, BeastPart>();

	@Override
	public void load(Element e)
	{
		MaxBreakthought = getInt(e, "MaxBreakthought");
		// The maps are added to, not replaced; a repeated key keeps the last child read.
		for (Element child : e.elements("BaseInfo"))
		{
			baseInfoMap.put(getInt(child, "BeastId"), BaseInfo.read(child));
		}
		for (Element child : e.elements("BeastBreakthought"))
		{
			beastBreakthoughtMap.put(getInt(child, "BreakthoughtNow"), BeastBreakthought.read(child));
		}
		for (Element child : e.elements("BeastPart"))
		{
			beastPartMap.put(getInt(child, "BeastPartId"), BeastPart.read(child));
		}
	}

	public int get_MaxBreakthought()
	{
		return MaxBreakthought;
	}

	public BaseInfo GetBaseInfoByBeastId(int id)
	{
		return baseInfoMap.get(id);
	}

	public BeastBreakthought GetBeastBreakthoughtByBreakthoughtNow(int id)
	{
		return beastBreakthoughtMap.get(id);
	}

	public BeastPart GetBeastPartByBeastPartId(int id)
	{
		return beastPartMap.get(id);
	}

	/**
	 * Scans in HashMap order and returns the first beast with this fragment id. If several share
	 * it, which one is returned is not fixed.
	 */
	public BaseInfo GetBaseInfoByBeastFragmentId(int fragmentId)
	{
		for (BaseInfo info : baseInfoMap.values())
		{
			if (info.FragmentId == fragmentId)
			{
				return info;
			}
		}
		return null;
	}
}
