/*
 * Pairs a count with an int possibility, both read from element attributes; RewardGroup reads a
 * list of these next to its rewards.
 */
package ClientServerCommon;

import org.dom4j.Element;

public class RewardTypeCount
{
	private int count;
	private int possibility;

	public int get_count()
	{
		return count;
	}

	public int get_possibility()
	{
		return possibility;
	}

	public static RewardTypeCount read(Element e)
	{
		RewardTypeCount item = new RewardTypeCount();
		item.count = Configuration.getInt(e, "count");
		item.possibility = Configuration.getInt(e, "possibility");
		return item;
	}
}
