package com.jalrevex.corgi.server.gameserver.skill.data;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;

/**
 * A Skill card of a player: its guid, config resource id, level, experience and breakthrough level.
 */
public class Skill
{
	private Guid guid;
	private int resourceId;
	private int level;
	private int experience;
	private int breakthoughtLevel;

	/**
	 * A new card of this resource id with a fresh guid, level 1.
	 */
	public static Skill genNewSkill(int resourceId)
	{
		Skill card = new Skill();
		card.guid = new Guid();
		card.resourceId = resourceId;
		card.level = 1;
		return card;
	}

	public Skill copy(Skill other)
	{
		this.guid = other.guid;
		this.resourceId = other.resourceId;
		this.level = other.level;
		this.experience = other.experience;
		this.breakthoughtLevel = other.breakthoughtLevel;
		return this;
	}

	public CommonProtocols.Skill toProtoBuffer()
	{
		CommonProtocols.Skill.Builder builder = CommonProtocols.Skill.newBuilder();
		builder.setGuid(guid.toString());
		builder.setResourceId(resourceId);
		builder.setLevelAttrib(CommonProtocols.LevelAttrib.newBuilder().setLevel(level).setExperience(experience));
		return builder.build();
	}

	public Skill fromProtobuf(CommonProtocols.Skill proto)
	{
		this.guid = Guid.genNewGuid(proto.getGuid());
		this.resourceId = proto.getResourceId();
		this.level = proto.getLevelAttrib().getLevel();
		this.experience = proto.getLevelAttrib().getExperience();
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
