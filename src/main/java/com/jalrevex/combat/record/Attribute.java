package com.jalrevex.combat.record;

/**
 * One attribute of a combat avatar; the type is the index in the calculator's attribute list
 * (type 1 is max HP).
 */
public class Attribute
{
	private int		type;
	private double	value;

	public Attribute(int type, double value)
	{
		this.type = type;
		this.value = value;
	}

	public int getType()
	{
		return type;
	}

	public double getValue()
	{
		return value;
	}
}
