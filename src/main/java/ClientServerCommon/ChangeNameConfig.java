/*
 * Holds the costs of renaming a player and renaming a guild, read from the root element of the
 * config's XML file. For each kind there is an optional single Cost child and an ordered list of
 * Cost children. load fills all four fields once, and the getters only read them afterwards.
 */
package ClientServerCommon;

import org.dom4j.Element;
import system.Collections.Generic.List_1;

public class ChangeNameConfig extends Configuration
{
	private Cost ChangePlayNameItem;
	private List_1<Cost> ChangePlayNameCosts = new List_1<Cost>();
	private Cost ChangeGuildNameItem;
	private List_1<Cost> ChangeGuildNameCosts = new List_1<Cost>();

	@Override
	public void load(Element e)
	{
		// The single item is read only when its child element exists, so a missing child leaves
		// the field null and callers must check for null.
		if (e.element("ChangePlayNameItem") != null)
		{
			ChangePlayNameItem = Cost.read(e.element("ChangePlayNameItem"));
		}
		// readList replaces the initial empty list; no matching children still give an empty list,
		// never null.
		ChangePlayNameCosts = readList(e, "ChangePlayNameCosts", Cost::read);
		if (e.element("ChangeGuildNameItem") != null)
		{
			ChangeGuildNameItem = Cost.read(e.element("ChangeGuildNameItem"));
		}
		ChangeGuildNameCosts = readList(e, "ChangeGuildNameCosts", Cost::read);
	}

	public Cost get_ChangePlayNameItem()
	{
		return ChangePlayNameItem;
	}

	public Cost Get_ChangePlayNameCostsByIndex(int index)
	{
		// Valid indexes run from 0 to Get_ChangePlayNameCostsCount() - 1, in the order the
		// children appear in the file.
		return ChangePlayNameCosts.get_Item(index);
	}

	public int Get_ChangePlayNameCostsCount()
	{
		return ChangePlayNameCosts.get_Count();
	}

	public Cost get_ChangeGuildNameItem()
	{
		return ChangeGuildNameItem;
	}

	public Cost Get_ChangeGuildNameCostsByIndex(int index)
	{
		return ChangeGuildNameCosts.get_Item(index);
	}

	public int Get_ChangeGuildNameCostsCount()
	{
		return ChangeGuildNameCosts.get_Count();
	}
}
