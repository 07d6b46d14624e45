package com.jalrevex.corgi.server.gameserver.avatar.data;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;

/**
 * An Avatar card of a player: its guid, config resource id, level, experience and breakthrough level.
 */
public class Avatar
{
	private Guid guid;
	private int resourceId;
	private int level;
	private int experience;
	private int breakthoughtLevel;

	/**
	 * A new card of this resource id with a fresh guid, level 1.
	 */
	public static Avatar genNewAvatar(int resourceId)
	{
		Avatar card = new Avatar();
		card.guid = new Guid();
		card.resourceId = resourceId;
		card.level = 1;
		return card;
	}

	public Avatar copy(Avatar other)
	{
		this.guid = other.guid;
		this.resourceId = other.resourceId;
		this.level = other.level;
		this.experience = other.experience;
		this.breakthoughtLevel = other.breakthoughtLevel;
		return this;
	}

	public CommonProtocols.Avatar toProtoBuffer()
	{
		CommonProtocols.Avatar.Builder builder = CommonProtocols.Avatar.newBuilder();
		builder.setGuid(guid.toString());
		builder.setResourceId(resourceId);
		builder.setLevelAttrib(CommonProtocols.LevelAttrib.newBuilder().setLevel(level).setExperience(experience));
		builder.setBreakthoughtLevel(breakthoughtLevel);
		return builder.build();
	}

	public Avatar fromProtoBuffer(CommonProtocols.Avatar proto)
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
