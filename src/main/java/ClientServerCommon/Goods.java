/*
 * Holds one goods entry read from an XML element: four integer attributes plus optional cost,
 * discount cost and reward children, exposed only through getters.
 */
package ClientServerCommon;

import org.dom4j.Element;

public class Goods
{
	private int goodsId;
	private int type;
	private int quality;
	private int weight;
	private Cost cost;
	private Cost discountCost;
	private Reward reward;

	public static Goods read(Element e)
	{
		Goods o = new Goods();
		o.goodsId = Configuration.getInt(e, "goodsId");
		o.type = Configuration.getInt(e, "type");
		o.quality = Configuration.getInt(e, "quality");
		o.weight = Configuration.getInt(e, "weight");
		// dom4j's element returns null for a missing child, so an absent cost, discountCost or
		// reward leaves its field null and the matching getter returns null.
		if (e.element("cost") != null)
		{
			o.cost = Cost.read(e.element("cost"));
		}
		if (e.element("discountCost") != null)
		{
			o.discountCost = Cost.read(e.element("discountCost"));
		}
		if (e.element("reward") != null)
		{
			o.reward = Reward.read(e.element("reward"));
		}
		return o;
	}

	public int get_goodsId()
	{
		return goodsId;
	}

	public int get_type()
	{
		return type;
	}

	public int get_quality()
	{
		return quality;
	}

	public int get_weight()
	{
		return weight;
	}

	public Cost get_cost()
	{
		return cost;
	}

	public Cost get_discountCost()
	{
		return discountCost;
	}

	public Reward get_reward()
	{
		return reward;
	}
}
