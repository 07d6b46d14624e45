package ClientServerCommon;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class IncreaseCost
{
	int times;
	private List_1<Cost> costs = new List_1<Cost>();

	// The costs of the highest tier whose times the given count reaches; none below the first tier.
	public static List_1<Cost> GetCosts(List_1<IncreaseCost> increaseCosts, int times)
	{
		IncreaseCost found = null;
		for (IncreaseCost increaseCost : increaseCosts)
		{
			if (increaseCost.times <= times && (found == null || increaseCost.times > found.times))
			{
				found = increaseCost;
			}
		}
		return found == null ? new List_1<Cost>() : found.costs;
	}

	public static IncreaseCost read(Element e)
	{
		IncreaseCost item = new IncreaseCost();
		item.times = Configuration.getInt(e, "times");
		item.costs = Configuration.readList(e, "costs", Cost::read);
		return item;
	}
}
