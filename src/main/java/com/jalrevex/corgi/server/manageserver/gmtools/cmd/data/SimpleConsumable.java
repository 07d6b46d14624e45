package com.jalrevex.corgi.server.manageserver.gmtools.cmd.data;

import com.jalrevex.corgi.server.manageserver.gmtools.CommonUtil;

/**
 * A consumable of a player for the GM tools; the id is hex text like SimpleCard's resourceId.
 */
public class SimpleConsumable
{
	private String id;
	private String name;
	private int amount;

	public void fromConsumable(int id, int amount)
	{
		this.id = Integer.toHexString(id);
		this.name = CommonUtil.getNameByAssetDescId(id);
		this.amount = amount;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public int getAmount()
	{
		return amount;
	}
}
