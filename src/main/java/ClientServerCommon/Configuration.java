package ClientServerCommon;

import java.util.HashMap;
import java.util.function.Function;

import org.dom4j.Element;

import system.DateTime;
import system.Collections.Generic.List_1;

/**
 * Base of every config class that ConfigDatabase fills from one XML file. Convention for the whole
 * package:
 * - The file of config class X is AppPath.PATH_conf_client + "X.xml" (ConfigDatabase names it);
 *   its root element is &lt;X&gt;. ConfigDatabase creates every config with its no-argument
 *   constructor and calls load(root) only when the file is present, so a config without a file stays
 *   empty: its fields keep their initial values (empty lists and maps, 0, "" strings), never null.
 * - A config class overrides load(Element root) and reads its own values there.
 * - A value get_x()/get_X() is the attribute named exactly x / X of the element that owns it:
 *   get_name -> name="...". Read with getInt/getLong/getFloat/getDouble/getBool/getStr/getDateTime
 *   (missing attribute -> 0 / false / "" / tick 0; a malformed number throws, which ends the
 *   load of that file and is logged).
 * - A list Get_xByIndex(i)/Get_xCount() (or a getter returning a list) is the child elements named x,
 *   in file order: readList(e, "x", Nested::read). A list of plain ints is one attribute of comma
 *   separated values: x="1,2,3", read with getInts(e, "x").
 * - A nested or value type (ActivityConfig.Activity, Cost, Reward, ...) has the no-argument
 *   constructor and a static method "static T read(Element e)" that returns a filled instance.
 * - GetXById / GetXByY lookups are HashMaps keyed by the entry's id attribute (or the attribute
 *   the method names), filled in load; an unknown key gives null.
 * - A DateTime attribute is written "yyyy-MM-dd HH:mm:ss" (or "HH:mm:ss"), without time zone.
 */
public abstract class Configuration
{
	public void load(Element root)
	{
	}

	public static int getInt(Element e, String name)
	{
		String text = e.attributeValue(name);
		return text == null || text.trim().length() == 0 ? 0 : Long.valueOf(text.trim()).intValue();
	}

	public static long getLong(Element e, String name)
	{
		String text = e.attributeValue(name);
		return text == null || text.trim().length() == 0 ? 0 : Long.parseLong(text.trim());
	}

	public static float getFloat(Element e, String name)
	{
		String text = e.attributeValue(name);
		return text == null || text.trim().length() == 0 ? 0f : Float.parseFloat(text.trim());
	}

	public static double getDouble(Element e, String name)
	{
		String text = e.attributeValue(name);
		return text == null || text.trim().length() == 0 ? 0d : Double.parseDouble(text.trim());
	}

	public static boolean getBool(Element e, String name)
	{
		return Boolean.parseBoolean(e.attributeValue(name));
	}

	public static String getStr(Element e, String name)
	{
		String text = e.attributeValue(name);
		return text == null ? "" : text;
	}

	public static List_1<Integer> getInts(Element e, String name)
	{
		List_1<Integer> list = new List_1<Integer>();
		String text = e.attributeValue(name);
		if (text != null)
		{
			for (String part : text.split(","))
			{
				if (part.trim().length() > 0)
				{
					list.Add(Integer.valueOf(part.trim()));
				}
			}
		}
		return list;
	}

	public static DateTime getDateTime(Element e, String name)
	{
		return parseDateTime(e.attributeValue(name));
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" or "HH:mm:ss" (a time of day, on 0001-01-01) to ticks of 100 ns since
	 * 0001-01-01 00:00:00.
	 */
	public static DateTime parseDateTime(String text)
	{
		if (text == null || text.trim().length() == 0)
		{
			return new DateTime(0);
		}
		text = text.trim();
		java.time.LocalDateTime time;
		if (text.indexOf('-') > 0)
		{
			time = java.time.LocalDateTime.parse(text.replace(' ', 'T'));
		}
		else
		{
			time = java.time.LocalTime.parse(text).atDate(java.time.LocalDate.of(1, 1, 1));
		}
		long seconds = time.toEpochSecond(java.time.ZoneOffset.UTC) - java.time.LocalDateTime.of(1, 1, 1, 0, 0).toEpochSecond(java.time.ZoneOffset.UTC);
		return new DateTime(seconds * 10000000L);
	}

	public static <T> List_1<T> readList(Element parent, String name, Function<Element, T> reader)
	{
		List_1<T> list = new List_1<T>();
		for (Element child : parent.elements(name))
		{
			list.Add(reader.apply(child));
		}
		return list;
	}

	public static <T> HashMap<Integer, T> readMap(Element parent, String name, Function<Element, T> reader)
	{
		HashMap<Integer, T> map = new HashMap<Integer, T>();
		for (Element child : parent.elements(name))
		{
			map.put(getInt(child, "id"), reader.apply(child));
		}
		return map;
	}
}
