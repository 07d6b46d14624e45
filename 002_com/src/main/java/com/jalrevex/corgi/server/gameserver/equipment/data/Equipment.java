package com.jalrevex.corgi.server.gameserver.equipment.data;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;

/**
 * An Equipment card of a player: its guid, config resource id, level, experience and breakthrough level.
 */
public class Equipment
{
	private Guid guid;
	private int resourceId;
	private int level;
	private int experience;
	private int breakthoughtLevel;

	/**
	 * A new card of this resource id with a fresh guid, level 1.
	 */
	public static Equipment genNewEquip(int resourceId)
	{
		Equipment card = new Equipment();
		card.guid = new Guid();
		card.resourceId = resourceId;
		card.level = 1;
		return card;
	}

	public Equipment copy(Equipment other)
	{
		this.guid = other.guid;
		this.resourceId = other.resourceId;
		this.level = other.level;
		this.experience = other.experience;
		this.breakthoughtLevel = other.breakthoughtLevel;
		return this;
	}

	public CommonProtocols.Equipment toProtoBuffer()
	{
		CommonProtocols.Equipment.Builder builder = CommonProtocols.Equipment.newBuilder();
		builder.setGuid(guid.toString());
		builder.setResourceId(resourceId);
		builder.setLevelAttrib(CommonProtocols.LevelAttrib.newBuilder().setLevel(level).setExperience(experience));
		builder.setBreakthoughtLevel(breakthoughtLevel);
		return builder.build();
	}

	public Equipment fromProtoBuffer(CommonProtocols.Equipment proto)
	{
		this.guid = Guid.genNewGuid(proto.getGuid());
		this.resourceId = proto.getResourceId();
		this.level = proto.getLevelAttrib().getLevel();
		this.experience = proto.getLevelAttrib().getExperience();
		this.breakthoughtLevel = proto.getBreakthoughtLevel();
		return this;
	}

	public Guid getGuid()
	{
		return guid;
	}

	public void setGuid(Guid guid)
	{
		this.guid = guid;
	}

	public int getResourceId()
	{
		return resourceId;
	}

	public void setResourceId(int resourceId)
	{
		this.resourceId = resourceId;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public int getBreakthoughtLevel()
	{
		return breakthoughtLevel;
	}

	public void setBreakthoughtLevel(int breakthoughtLevel)
	{
		this.breakthoughtLevel = breakthoughtLevel;
	}
}
