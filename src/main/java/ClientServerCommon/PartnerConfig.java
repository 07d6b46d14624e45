/*
 * Loads partner entries and indexes them by Id; each entry has an open flag, a required player
 * level, a required VIP level and a list of costs. load reads the "Partners" list through
 * Partner.read, which in turn reads each entry's nested "Costs" list with Cost.read.
 * GetPartnerById then looks entries up in partnersById and yields null for an id that was not
 * loaded.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class PartnerConfig extends Configuration
{
	private List_1<Partner> Partners = new List_1<Partner>();
	private HashMap<Integer, Partner> partnersById = new HashMap<Integer, Partner>();

	public static class Partner
	{
		private int Id;
		private boolean IsOpen;
		private int RequirePlayerLevel;
		private int RequireVipLevel;
		private List_1<Cost> Costs = new List_1<Cost>();

		public boolean get_IsOpen()
		{
			return IsOpen;
		}

		public int get_RequirePlayerLevel()
		{
			return RequirePlayerLevel;
		}

		public int get_RequireVipLevel()
		{
			return RequireVipLevel;
		}

		public int Get_CostsCount()
		{
			return Costs.size();
		}

		public Cost Get_CostsByIndex(int index)
		{
			return Costs.get(index);
		}

		public static Partner read(Element e)
		{
			Partner item = new Partner();
			item.Id = getInt(e, "Id");
			item.IsOpen = getBool(e, "IsOpen");
			item.RequirePlayerLevel = getInt(e, "RequirePlayerLevel");
			item.RequireVipLevel = getInt(e, "RequireVipLevel");
			item.Costs = readList(e, "Costs", Cost::read);
			return item;
		}
	}

	public Partner GetPartnerById(int key)
	{
		return partnersById.get(key);
	}

	@Override
	public void load(Element root)
	{
		this.Partners = readList(root, "Partners", Partner::read);
		for (Partner entry : this.Partners)
		{
			// Id has no getter, so only this enclosing class reads it; with duplicate Ids the last
			// entry wins.
			this.partnersById.put(entry.Id, entry);
		}
	}
}
