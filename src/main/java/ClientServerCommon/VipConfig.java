/*
 * Parses VIP levels, each with a cost, a goods id and a list of typed limits, and indexes them by
 * level after load. Level lookups go through vipListByLevel; the goods and limit helpers build on
 * GetVipByLevel and return 0 instead of null when a level is missing.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class VipConfig extends Configuration
{
	private List_1<Vip> vipList = new List_1<Vip>();
	private HashMap<Integer, Vip> vipListByLevel = new HashMap<Integer, Vip>();

	public static class Vip
	{
		private int level;
		private int costRMB;
		private int goodId;
		private List_1<VipLimit> limits = new List_1<VipLimit>();

		public int get_level()
		{
			return level;
		}

		public int get_costRMB()
		{
			return costRMB;
		}

		public static Vip read(Element e)
		{
			Vip item = new Vip();
			item.level = getInt(e, "level");
			item.costRMB = getInt(e, "costRMB");
			item.goodId = getInt(e, "goodId");
			item.limits = readList(e, "limits", VipLimit::read);
			return item;
		}
	}

	private static class VipLimit
	{
		private int type;
		private int value;

		public static VipLimit read(Element e)
		{
			VipLimit item = new VipLimit();
			item.type = getInt(e, "type");
			item.value = getInt(e, "value");
			return item;
		}
	}

	public int Get_vipListCount()
	{
		return vipList.size();
	}

	public Vip GetVipByLevel(int key)
	{
		return vipListByLevel.get(key);
	}

	public int get_maxVipLevel()
	{
		// Starting at 0 means an empty list gives 0 and negative levels never lower the result;
		// levels 0 through 12 give 12.
		int max = 0;
		for (Vip vip : vipList)
		{
			max = Math.max(max, vip.level);
		}
		return max;
	}

	// The goods a vip level unlocks; 0 for an unknown level.
	public int GetGoodIdByVipLevel(int vipLevel)
	{
		Vip vip = GetVipByLevel(vipLevel);
		return vip == null ? 0 : vip.goodId;
	}

	// The limit of the given type at the vip level; 0 when the level or the type is not listed.
	public int GetVipLimitByVipLevel(int vipLevel, int limitType)
	{
		Vip vip = GetVipByLevel(vipLevel);
		if (vip != null)
		{
			// The first limit in list order with the matching type wins; later entries of the same
			// type are ignored.
			for (VipLimit limit : vip.limits)
			{
				if (limit.type == limitType)
				{
					return limit.value;
				}
			}
		}
		return 0;
	}

	@Override
	public void load(Element root)
	{
		this.vipList = readList(root, "vipList", Vip::read);
		for (Vip entry : this.vipList)
		{
			// A repeated level keeps the last Vip in the map, while vipList holds both, so
			// Get_vipListCount can exceed the number of distinct levels.
			this.vipListByLevel.put(entry.level, entry);
		}
	}
}
