/*
 * Loads the default domineer entries from a dom4j element and indexes them by country type, so
 * after load a HashMap lookup resolves each country to one DefaultDomineer.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;
import system.Collections.Generic.List_1;

public class DomineerConfig extends Configuration
{
	public static class DefaultDomineer
	{
		private int CountryType;
		private int DomineerId;
		private int Level;

		public static DefaultDomineer read(Element e)
		{
			DefaultDomineer o = new DefaultDomineer();
			o.CountryType = getInt(e, "CountryType");
			o.DomineerId = getInt(e, "DomineerId");
			o.Level = getInt(e, "Level");
			return o;
		}

		public int get_DomineerId()
		{
			return DomineerId;
		}

		public int get_Level()
		{
			return Level;
		}
	}

	private List_1<DefaultDomineer> defaultDomineers = new List_1<DefaultDomineer>();
	private HashMap<Integer, DefaultDomineer> defaultDomineersMap = new HashMap<Integer, DefaultDomineer>();

	@Override
	public void load(Element e)
	{
		defaultDomineers = readList(e, "defaultDomineers", DefaultDomineer::read);
		for (DefaultDomineer item : defaultDomineers)
		{
			// Keyed by CountryType, not DomineerId; when two entries share a country type, the
			// later one wins.
			defaultDomineersMap.put(item.CountryType, item);
		}
	}

	/**
	 * The parameter is a country type; returns null for a country with no entry.
	 */
	public DefaultDomineer GetDefaultDomineerByCountryType(int id)
	{
		return defaultDomineersMap.get(id);
	}
}
