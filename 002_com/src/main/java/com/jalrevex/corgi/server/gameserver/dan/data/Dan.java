package com.jalrevex.corgi.server.gameserver.dan.data;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;

import java.util.ArrayList;
import java.util.List;

/**
 * A dan of a player: its guid, config resource id, level, experience, breakthrough level and the ids
 * of its attribute groups.
 */
public class Dan
{
	private Guid guid;
	private int resourceId;
	private int level;
	private int experience;
	private int breakthoughtLevel;
	private List<Integer> attributes = new ArrayList<Integer>();

	/**
	 * A new card of this resource id with a fresh guid, level 1.
	 */
	public static Dan genNewDan(int resourceId)
	{
		Dan card = new Dan();
		card.guid = new Guid();
		card.resourceId = resourceId;
		card.level = 1;
		return card;
	}

	public Dan copy(Dan other)
	{
		this.guid = other.guid;
		this.resourceId = other.resourceId;
		this.level = other.level;
		this.experience = other.experience;
		this.breakthoughtLevel = other.breakthoughtLevel;
		this.attributes = new ArrayList<Integer>(other.attributes);
		return this;
	}

	public CommonProtocols.Dan toProtoBuffer()
	{
		CommonProtocols.Dan.Builder builder = CommonProtocols.Dan.newBuilder();
		builder.setGuid(guid.toString());
		builder.setResourceId(resourceId);
		builder.setLevelAttrib(CommonProtocols.LevelAttrib.newBuilder().setLevel(level).setExperience(experience));
		builder.setBreakthoughtLevel(breakthoughtLevel);
		builder.addAllAttributes(attributes);
		return builder.build();
	}

	public Dan fromProtoBuffer(CommonProtocols.Dan proto)
	{
		this.guid = Guid.genNewGuid(proto.getGuid());
		this.resourceId = proto.getResourceId();
		this.level = proto.getLevelAttrib().getLevel();
		this.experience = proto.getLevelAttrib().getExperience();
		this.breakthoughtLevel = proto.getBreakthoughtLevel();
		this.attributes = new ArrayList<Integer>(proto.getAttributesList());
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

	public List<Integer> getAttributes()
	{
		return attributes;
	}

	public void setAttributes(List<Integer> attributes)
	{
		this.attributes = attributes;
	}
}
