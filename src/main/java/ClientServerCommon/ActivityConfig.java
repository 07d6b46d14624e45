/*
 * Holds activity definitions read from a dom4j element. load replaces the map with whatever
 * readMap builds from the "Activity" children, each parsed by Activity.read, which in turn reads
 * its specialTimes list through ActivitySpecialTime.read. GetActivityById returns null for an id
 * absent from the map, so callers must check. The map stays empty until load runs.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;
import system.Collections.Generic.List_1;

public class ActivityConfig extends Configuration
{
	public static class ActivitySpecialTime
	{
		/**
		 * Open and close times are kept as the raw strings from the element; nothing here parses
		 * them.
		 */
		private String openTime = "";
		private String closeTime = "";
		private int timeDurationType;

		public static ActivitySpecialTime read(Element e)
		{
			ActivitySpecialTime o = new ActivitySpecialTime();
			o.openTime = getStr(e, "openTime");
			o.closeTime = getStr(e, "closeTime");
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

		public int get_timeDurationType()
		{
			return timeDurationType;
		}

		public void set_timeDurationType(int timeDurationType)
		{
			this.timeDurationType = timeDurationType;
		}
	}

	public static class Activity
	{
		private int id;
		private String name = "";
		private List_1<ActivitySpecialTime> specialTimes = new List_1<ActivitySpecialTime>();

		public static Activity read(Element e)
		{
			Activity o = new Activity();
			o.id = getInt(e, "id");
			o.name = getStr(e, "name");
			o.specialTimes = readList(e, "specialTimes", ActivitySpecialTime::read);
			return o;
		}

		public int get_id()
		{
			return id;
		}

		public String get_name()
		{
			return name;
		}

		/**
		 * The index goes straight to the list with no bounds check here; keep it below
		 * Get_specialTimesCount.
		 */
		public ActivitySpecialTime Get_specialTimesByIndex(int index)
		{
			return specialTimes.get_Item(index);
		}

		public int Get_specialTimesCount()
		{
			return specialTimes.get_Count();
		}
	}

	/**
	 * Replaced as a whole by each load rather than merged into.
	 */
	private HashMap<Integer, Activity> activityMap = new HashMap<Integer, Activity>();

	@Override
	public void load(Element e)
	{
		activityMap = readMap(e, "Activity", Activity::read);
	}

	public Activity GetActivityById(int id)
	{
		return activityMap.get(id);
	}
}
