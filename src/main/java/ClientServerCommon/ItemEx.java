/*
 * Holds one item entry: an id, a count, and two from-to pairs of extension level values. The
 * static read method builds it from an element, with each field read from its own named key. The
 * class does not extend Configuration, so read calls the helpers through the class name. Nothing
 * checks that a from value is not above its matching to value.
 */
package ClientServerCommon;

import org.dom4j.Element;

public class ItemEx
{
	private int id;
	private int count;
	private int extensionLevelFrom;
	private int extensionLevelTo;
	private int extensionBreakThroughLevelFrom;
	private int extensionBreakThroughLevelTo;

	public int get_id()
	{
		return id;
	}

	public int get_count()
	{
		return count;
	}

	public int get_extensionLevelFrom()
	{
		return extensionLevelFrom;
	}

	public int get_extensionLevelTo()
	{
		return extensionLevelTo;
	}

	public int get_extensionBreakThroughLevelFrom()
	{
		return extensionBreakThroughLevelFrom;
	}

	public int get_extensionBreakThroughLevelTo()
	{
		return extensionBreakThroughLevelTo;
	}

	public static ItemEx read(Element e)
	{
		ItemEx item = new ItemEx();
		item.id = Configuration.getInt(e, "id");
		item.count = Configuration.getInt(e, "count");
		item.extensionLevelFrom = Configuration.getInt(e, "extensionLevelFrom");
		item.extensionLevelTo = Configuration.getInt(e, "extensionLevelTo");
		item.extensionBreakThroughLevelFrom = Configuration.getInt(e, "extensionBreakThroughLevelFrom");
		item.extensionBreakThroughLevelTo = Configuration.getInt(e, "extensionBreakThroughLevelTo");
		return item;
	}
}
