/*
 * Maps goods to per-device variants and finds them by id or by price. load reads the firstRewards
 * list and keys each GoodInfo child by its goodId, and a good holds one SubGoodInfo per device
 * entry. The RMB lookups scan every good's variants through findGoodByRMB, then resolve the
 * matching good again by device.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;
import system.Collections.Generic.List_1;

public class AppleGoodConfig extends Configuration
{
	public static class SubGoodInfo
	{
		private int deviceType;
		private int goodType;
		private int costRMB;
		private int realMoneyCount;
		private int realMoneyCountExtra;
		private int firstMultiple;

		public static SubGoodInfo read(Element e)
		{
			SubGoodInfo o = new SubGoodInfo();
			o.deviceType = getInt(e, "deviceType");
			o.goodType = getInt(e, "goodType");
			o.costRMB = getInt(e, "costRMB");
			o.realMoneyCount = getInt(e, "realMoneyCount");
			o.realMoneyCountExtra = getInt(e, "realMoneyCountExtra");
			o.firstMultiple = getInt(e, "firstMultiple");
			return o;
		}

		public int get_costRMB()
		{
			return costRMB;
		}

		public int get_realMoneyCount()
		{
			return realMoneyCount;
		}

		public int get_realMoneyCountExtra()
		{
			return realMoneyCountExtra;
		}

		public int get_firstMultiple()
		{
			return firstMultiple;
		}
	}

	public static class GoodInfo
	{
		private int goodId;
		private List_1<SubGoodInfo> subGoodInfos = new List_1<SubGoodInfo>();

		public static GoodInfo read(Element e)
		{
			GoodInfo o = new GoodInfo();
			o.goodId = getInt(e, "goodId");
			o.subGoodInfos = readList(e, "subGoodInfos", SubGoodInfo::read);
			return o;
		}

		public int get_goodId()
		{
			return goodId;
		}
	}

	private List_1<Reward> firstRewards = new List_1<Reward>();
	private HashMap<Integer, GoodInfo> goodInfoMap = new HashMap<Integer, GoodInfo>();

	@Override
	public void load(Element e)
	{
		firstRewards = readList(e, "firstRewards", Reward::read);
		for (Element child : e.elements("GoodInfo"))
		{
			// goodId is read twice, once for the key and once inside GoodInfo.read. A later
			// element with the same goodId replaces an earlier one.
			goodInfoMap.put(getInt(child, "goodId"), GoodInfo.read(child));
		}
	}

	public Reward Get_firstRewardsByIndex(int index)
	{
		return firstRewards.get_Item(index);
	}

	public int Get_firstRewardsCount()
	{
		return firstRewards.get_Count();
	}

	public GoodInfo GetGoodInfoById(int id)
	{
		return goodInfoMap.get(id);
	}

	/**
	 * Returns the first variant of the good whose deviceType matches, or null when the good is
	 * unknown or has no variant for that device.
	 */
	public SubGoodInfo GetSubGoodInfoById(int goodId, int deviceType)
	{
		GoodInfo good = goodInfoMap.get(goodId);
		if (good != null)
		{
			for (SubGoodInfo sub : good.subGoodInfos)
			{
				if (sub.deviceType == deviceType)
				{
					return sub;
				}
			}
		}
		return null;
	}

	// The goods of the given type and device that cost exactly rmb.
	public SubGoodInfo GetGoodInfoByRMB(int rmb, int goodType, int deviceType)
	{
		GoodInfo good = findGoodByRMB(rmb, goodType, deviceType);
		// Re-resolving by goodId returns the first variant for this device. If a good lists
		// several variants for the same device with different prices or types, that first variant
		// may differ from the one that matched.
		return good == null ? null : GetSubGoodInfoById(good.goodId, deviceType);
	}

	public int GetGoodIdByRMB(int rmb, int goodType, int deviceType)
	{
		GoodInfo good = findGoodByRMB(rmb, goodType, deviceType);
		// 0 is returned when no variant matches.
		return good == null ? 0 : good.goodId;
	}

	private GoodInfo findGoodByRMB(int rmb, int goodType, int deviceType)
	{
		// HashMap iteration order is unspecified, so when several goods share a price, type and
		// device, which one is returned is not fixed.
		for (GoodInfo good : goodInfoMap.values())
		{
			for (SubGoodInfo sub : good.subGoodInfos)
			{
				if (sub.deviceType == deviceType && sub.goodType == goodType && sub.costRMB == rmb)
				{
					return good;
				}
			}
		}
		return null;
	}
}
