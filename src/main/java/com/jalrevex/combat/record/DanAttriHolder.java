/*
 * Pairs a level with a DanAttribute, offering a copy factory and value equality on both fields;
 * hashCode uses the level alone, which stays consistent with equals.
 */
package com.jalrevex.combat.record;

import ClientServerCommon.DanConfig.DanAttribute;

public class DanAttriHolder
{
	public int				level;
	public DanAttribute		danAttribute;

	public DanAttriHolder()
	{

	}

	public DanAttriHolder(int level, DanAttribute danAttribute)
	{
		this.level = level;
		this.danAttribute = danAttribute;
	}
	
	/**
	 * Builds the copy field by field through the no-arg constructor, passing the attribute through
	 * DanAttribute.CopyFrom instead of sharing the reference; a null other throws
	 * NullPointerException at other.level.
	 */
	public static DanAttriHolder CopyFrom(DanAttriHolder other)
	{
		DanAttriHolder dh = new DanAttriHolder();
		dh.level = other.level;
		dh.danAttribute = DanAttribute.CopyFrom(other.danAttribute);
		
		return dh;
	}
	
	@Override
	public boolean equals(Object other)
	{
		// instanceof is false for null, so equals(null) returns false before any cast.
		if(other instanceof DanAttriHolder == false)
		{
			return false;
		}
		
		if(this.level != ((DanAttriHolder)other).level)
		{
			return false;
		}
		
		return DanAttribute.FuncEquals(danAttribute, ((DanAttriHolder)other).danAttribute);
	}

	@Override
	public int hashCode()
	{
		// Based on level only, since equal holders always share the same level.
		return level;
	}
}
