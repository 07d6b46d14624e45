package com.jalrevex.common;

import java.util.UUID;

/**
 * Unique id of an avatar, equipment, dan, beast or skill; kept as its text form.
 */
public class Guid
{
	private final String value;

	public Guid()
	{
		this.value = UUID.randomUUID().toString();
	}

	private Guid(String value)
	{
		this.value = value;
	}

	public static Guid genNewGuid(String value)
	{
		return new Guid(value);
	}

	@Override
	public String toString()
	{
		return value;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof Guid && ((Guid)obj).value.equals(value);
	}

	@Override
	public int hashCode()
	{
		return value.hashCode();
	}
}
