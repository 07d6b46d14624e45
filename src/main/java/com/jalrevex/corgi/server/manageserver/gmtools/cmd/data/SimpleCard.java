/*
 * Flattens equipment, avatar and skill protobuf messages into one shared card shape for admin-tool
 * output. Each static factory copies id, level, experience and a display name looked up from the
 * numeric resource id. Skills carry no breakthrough level, and no factory sets inPosition.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd.data;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.manageserver.gmtools.CommonUtil;

public class SimpleCard
{
	private String guid;
	private String resourceId;
	private String resourceName;
	private int level;
	private int experience;
	private int breakthroughLevel;
	private boolean inPosition;		// 判断是否在位置上
	
	public String getGuid()
	{
		return guid;
	}
	
	public void setGuid(String guid)
	{
		this.guid = guid;
	}
	
	public String getResourceId()
	{
		return resourceId;
	}
	
	public void setResourceId(String resourceId)
	{
		this.resourceId = resourceId;
	}
	
	public String getResourceName()
	{
		return resourceName;
	}

	public void setResourceName(String resourceName)
	{
		this.resourceName = resourceName;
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
	 * This accessor pair reads and writes the breakthroughLevel field despite the different
	 * spelling of its name.
	 */
	public int getBreakthoughtLevel()
	{
		return breakthroughLevel;
	}
	
	public void setBreakthoughtLevel(int breakthoughtLevel)
	{
		this.breakthroughLevel = breakthoughtLevel;
	}
	
	public boolean isInPosition()
	{
		return inPosition;
	}

	public void setInPosition(boolean inPosition)
	{
		this.inPosition = inPosition;
	}

	public static SimpleCard fromProtoBuf(CommonProtocols.Equipment equipment)
	{
		SimpleCard equip = new SimpleCard();
		equip.guid = equipment.getGuid();
		// Integer.toHexString gives lowercase digits with no prefix, so resource id 6699 becomes
		// "1a2b"; a negative id becomes eight digits in two's complement.
		equip.resourceId = Integer.toHexString(equipment.getResourceId());
		equip.level = equipment.getLevelAttrib().getLevel();
		equip.experience = equipment.getLevelAttrib().getExperience();
		equip.breakthroughLevel = equipment.getBreakthoughtLevel();
		// The name lookup uses the raw integer id, not the hex string stored above.
		equip.resourceName = CommonUtil.getNameByAssetDescId(equipment.getResourceId());

		return equip;
	}

	public static SimpleCard fromProtoBuf(CommonProtocols.Avatar avatar)
	{
		SimpleCard ava = new SimpleCard();
		ava.guid = avatar.getGuid();
		ava.resourceId = Integer.toHexString(avatar.getResourceId());
		ava.level = avatar.getLevelAttrib().getLevel();
		ava.experience = avatar.getLevelAttrib().getExperience();
		ava.breakthroughLevel = avatar.getBreakthoughtLevel();
		ava.resourceName = CommonUtil.getNameByAssetDescId(avatar.getResourceId());

		return ava;
	}
	
	public static SimpleCard fromProtoBuf(CommonProtocols.Skill skill)
	{
		SimpleCard skl = new SimpleCard();
		// Unlike the other two factories, this one never sets breakthroughLevel, so it stays 0 for
		// skills.
		skl.guid = skill.getGuid();
		skl.resourceId = Integer.toHexString(skill.getResourceId());
		skl.level = skill.getLevelAttrib().getLevel();
		skl.experience = skill.getLevelAttrib().getExperience();
		skl.resourceName = CommonUtil.getNameByAssetDescId(skill.getResourceId());

		return skl;
	}

}
