package com.jalrevex.gamedata.player.costandreward;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;

import java.util.ArrayList;
import java.util.List;

/**
 * What a player pays: a count of one id, or the card of that guid.
 */
public class Cost
{
	private int id;
	private int count;
	private Guid guid;

	public Cost()
	{
	}

	public Cost(int id, int count)
	{
		this.id = id;
		this.count = count;
	}

	/**
	 * The card of that guid.
	 */
	public Cost(int id, Guid guid)
	{
		this.id = id;
		this.count = 1;
		this.guid = guid;
	}

	/**
	 * The configured cost times count, scaled by discount.
	 */
	public static Cost fromClientServerCommon(ClientServerCommon.Cost costCfg, float discount, int count)
	{
		return new Cost(costCfg.get_id(), (int) (costCfg.get_count() * discount * count));
	}

	public static ArrayList<Cost> generateCostListFromProtoBuf(List<CommonProtocols.Cost> protos)
	{
		ArrayList<Cost> costs = new ArrayList<Cost>();
		for (CommonProtocols.Cost proto : protos)
			costs.add(new Cost().fromProtobuf(proto));
		return costs;
	}

	public Cost copy(Cost other)
	{
		this.id = other.id;
		this.count = other.count;
		this.guid = other.guid;
		return this;
	}

	/**
	 * Adds the costs of add to costs: a count of an id already there (neither naming a card) is
	 * summed into it, any other cost is appended as a copy.
	 */
	public static void mergeCost(ArrayList<Cost> costs, ArrayList<Cost> add)
	{
		for (Cost cost : add)
		{
			Cost same = null;
			for (Cost c : costs)
			{
				if (c.guid == null && cost.guid == null && c.id == cost.id)
				{
					same = c;
					break;
				}
			}

			if (same != null)
				same.count += cost.count;
			else
				costs.add(new Cost().copy(cost));
		}
	}

	public CommonProtocols.Cost toProtobuf()
	{
		CommonProtocols.Cost.Builder builder = CommonProtocols.Cost.newBuilder();
		builder.setId(id);
		builder.setCount(count);
		if (guid != null)
			builder.setGuid(guid.toString());
		return builder.build();
	}

	public Cost fromProtobuf(CommonProtocols.Cost proto)
	{
		this.id = proto.getId();
		this.count = proto.getCount();
		this.guid = proto.hasGuid() ? Guid.genNewGuid(proto.getGuid()) : null;
		return this;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public Guid getGuid()
	{
		return guid;
	}

	public void setGuid(Guid guid)
	{
		this.guid = guid;
	}
}
