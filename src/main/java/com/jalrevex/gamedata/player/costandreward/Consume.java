/*
 * Holds one consumable id with an amount, and converts it to and from the
 * CommonProtocols.Consumable message.
 */
package com.jalrevex.gamedata.player.costandreward;

import com.jalrevex.corgi.protocol.CommonProtocols;

/**
 * An amount of one consumable (item or currency) id.
 */
public class Consume
{
	private int id;
	private int amount;

	public Consume()
	{
	}

	public Consume(int id, int amount)
	{
		this.id = id;
		this.amount = amount;
	}

	/**
	 * Copies into this instance and returns it, so it chains as new Consume().copy(other).
	 */
	public Consume copy(Consume other)
	{
		this.id = other.id;
		this.amount = other.amount;
		return this;
	}

	/**
	 * There are no bounds, so a negative argument lowers the amount and may take it below zero.
	 */
	public void addAmount(int amount)
	{
		this.amount += amount;
	}

	public CommonProtocols.Consumable toProtobuf()
	{
		return CommonProtocols.Consumable.newBuilder().setId(id).setAmount(amount).build();
	}

	/**
	 * Overwrites this instance from the message and returns it for chaining.
	 */
	public Consume fromProtobuf(CommonProtocols.Consumable proto)
	{
		this.id = proto.getId();
		this.amount = proto.getAmount();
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

	public int getAmount()
	{
		return amount;
	}

	public void setAmount(int amount)
	{
		this.amount = amount;
	}
}
