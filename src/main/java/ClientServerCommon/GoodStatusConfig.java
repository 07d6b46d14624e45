/*
 * Loads per-good status entries from a dom4j element and indexes the goods by id. Each Good holds
 * an ordered Status list. Each Status carries a type and value, VIP and player limits with
 * separate show limits, an optional count limit, an optional time limit and two lists of special
 * limits. Nested types read their own children through static read methods, so load only walks the
 * top list and builds the id map.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;
import system.Collections.Generic.List_1;

public class GoodStatusConfig extends Configuration
{
	/**
	 * A count and coolDownTime pair; a Status has one only when its element has a countLimit
	 * child.
	 */
	public static class CountLimit
	{
		private int count;
		private int coolDownTime;

		public static CountLimit read(Element e)
		{
			CountLimit o = new CountLimit();
			o.count = getInt(e, "count");
			o.coolDownTime = getInt(e, "coolDownTime");
			return o;
		}

		public int get_count()
		{
			return count;
		}

		public int get_coolDownTime()
		{
			return coolDownTime;
		}
	}

	/**
	 * All time values are kept as the raw strings from the file and start as empty strings. No
	 * parsing happens here, so callers must interpret the format.
	 */
	public static class TimeLimit
	{
		private String openTime = "";
		private String closeTime = "";
		private String earlyShowTime = "";
		private String relativeAreaOpenTime = "";
		private String relativeAreaCloseTime = "";
		private String relativeAccountOpenTime = "";
		private String relativeAccountCloseTime = "";
		private int timeDurationType;

		public static TimeLimit read(Element e)
		{
			TimeLimit o = new TimeLimit();
			o.openTime = getStr(e, "openTime");
			o.closeTime = getStr(e, "closeTime");
			o.earlyShowTime = getStr(e, "earlyShowTime");
			o.relativeAreaOpenTime = getStr(e, "relativeAreaOpenTime");
			o.relativeAreaCloseTime = getStr(e, "relativeAreaCloseTime");
			o.relativeAccountOpenTime = getStr(e, "relativeAccountOpenTime");
			o.relativeAccountCloseTime = getStr(e, "relativeAccountCloseTime");
			o.timeDurationType = getInt(e, "timeDurationType");
			return o;
		}

		public String get_openTime()
		{
			return openTime;
		}

		public String get_closeTime()
		{
			return closeTime;
		}

		public String get_earlyShowTime()
		{
			return earlyShowTime;
		}

		public String get_relativeAreaOpenTime()
		{
			return relativeAreaOpenTime;
		}

		public String get_relativeAreaCloseTime()
		{
			return relativeAreaCloseTime;
		}

		public String get_relativeAccountOpenTime()
		{
			return relativeAccountOpenTime;
		}

		public String get_relativeAccountCloseTime()
		{
			return relativeAccountCloseTime;
		}

		public int get_timeDurationType()
		{
			return timeDurationType;
		}
	}

	/**
	 * A type number with one integer value; Status keeps two separate lists of these,
	 * melaleucaLimits and wolfSmokeLimits.
	 */
	public static class GoodsSpecialLimit
	{
		private int type;
		private int intValue;

		public static GoodsSpecialLimit read(Element e)
		{
			GoodsSpecialLimit o = new GoodsSpecialLimit();
			o.type = getInt(e, "type");
			o.intValue = getInt(e, "intValue");
			return o;
		}

		public int get_type()
		{
			return type;
		}

		public int get_intValue()
		{
			return intValue;
		}
	}

	public static class Status
	{
		/**
		 * Read from the file and separate from the entry's position in the Good's status list,
		 * which is what Get_statusByIndex uses.
		 */
		private int index;
		private int type;
		private int value;
		private int vipLimit;
		private int playerLimit;
		private int showVipLimit;
		private int showPlayerLimit;
		private boolean maxBuyCountCanShow;
		private CountLimit countLimit;
		private TimeLimit timeLimit;
		private List_1<GoodsSpecialLimit> melaleucaLimits = new List_1<GoodsSpecialLimit>();
		private List_1<GoodsSpecialLimit> wolfSmokeLimits = new List_1<GoodsSpecialLimit>();

		public static Status read(Element e)
		{
			Status o = new Status();
			o.index = getInt(e, "index");
			o.type = getInt(e, "type");
			o.value = getInt(e, "value");
			o.vipLimit = getInt(e, "vipLimit");
			o.playerLimit = getInt(e, "playerLimit");
			o.showVipLimit = getInt(e, "showVipLimit");
			o.showPlayerLimit = getInt(e, "showPlayerLimit");
			o.maxBuyCountCanShow = getBool(e, "maxBuyCountCanShow");
			// countLimit and timeLimit stay null when their child elements are missing, so their
			// getters can return null; the two special-limit lists are read in either case.
			if (e.element("countLimit") != null)
			{
				o.countLimit = CountLimit.read(e.element("countLimit"));
			}
			if (e.element("timeLimit") != null)
			{
				o.timeLimit = TimeLimit.read(e.element("timeLimit"));
			}
			o.melaleucaLimits = readList(e, "melaleucaLimits", GoodsSpecialLimit::read);
			o.wolfSmokeLimits = readList(e, "wolfSmokeLimits", GoodsSpecialLimit::read);
			return o;
		}

		public int get_index()
		{
			return index;
		}

		public int get_type()
		{
			return type;
		}

		public int get_value()
		{
			return value;
		}

		public int get_vipLimit()
		{
			return vipLimit;
		}

		public int get_playerLimit()
		{
			return playerLimit;
		}

		public int get_showVipLimit()
		{
			return showVipLimit;
		}

		public int get_showPlayerLimit()
		{
			return showPlayerLimit;
		}

		public boolean get_maxBuyCountCanShow()
		{
			return maxBuyCountCanShow;
		}

		public CountLimit get_countLimit()
		{
			return countLimit;
		}

		public TimeLimit get_timeLimit()
		{
			return timeLimit;
		}

		public GoodsSpecialLimit Get_melaleucaLimitsByIndex(int index)
		{
			return melaleucaLimits.get_Item(index);
		}

		public int Get_melaleucaLimitsCount()
		{
			return melaleucaLimits.get_Count();
		}

		public GoodsSpecialLimit Get_wolfSmokeLimitsByIndex(int index)
		{
			return wolfSmokeLimits.get_Item(index);
		}

		public int Get_wolfSmokeLimitsCount()
		{
			return wolfSmokeLimits.get_Count();
		}
	}

	/**
	 * Has the same simple name as GoodConfig.Good but is a different type: it holds only an id and
	 * the status entries, read by position with Get_statusByIndex and Get_statusCount.
	 */
	public static class Good
	{
		private int id;
		private List_1<Status> status = new List_1<Status>();

		public static Good read(Element e)
		{
			Good o = new Good();
			o.id = getInt(e, "id");
			o.status = readList(e, "status", Status::read);
			return o;
		}

		public Status Get_statusByIndex(int index)
		{
			return status.get_Item(index);
		}

		public int Get_statusCount()
		{
			return status.get_Count();
		}
	}

	private List_1<Good> goods = new List_1<Good>();
	private HashMap<Integer, Good> goodsMap = new HashMap<Integer, Good>();

	@Override
	public void load(Element e)
	{
		goods = readList(e, "goods", Good::read);
		// A repeated good id keeps only the last Good in the map; GetGoodById returns null for an
		// unknown id.
		for (Good item : goods)
		{
			goodsMap.put(item.id, item);
		}
	}

	public Good GetGoodById(int id)
	{
		return goodsMap.get(id);
	}
}
