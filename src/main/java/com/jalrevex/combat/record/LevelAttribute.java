/*
 * A level and experience pair that can be changed through setters and turned into a LevelAttrib
 * message. The no-argument constructor leaves both values at 0.
 */
package com.jalrevex.combat.record;

import com.jalrevex.corgi.protocol.CommonProtocols;

public class LevelAttribute
{
	private int	level;
	private int	experience;

	public LevelAttribute()
	{

	}

	public LevelAttribute(int level, int experience)
	{
		this.level = level;
		this.experience = experience;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public int getExperience()
	{
		return experience;
	}

	public void setExperience(int experience)
	{
		this.experience = experience;
	}

	/**
	 * Copies the current level and experience into a new message on each call.
	 */
	public CommonProtocols.LevelAttrib toProtobuf()
	{
		CommonProtocols.LevelAttrib.Builder builder = CommonProtocols.LevelAttrib.newBuilder();
		builder.setLevel(level);
		builder.setExperience(experience);
		return builder.build();
	}
}
