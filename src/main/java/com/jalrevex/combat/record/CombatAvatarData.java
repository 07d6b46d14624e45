/*
 * Builds and holds one combat avatar. NPC avatars come from the npc and avatar configs:
 * createNpcCombatAvatar collects the default and composite skills, asks the attribute calculator
 * for the attribute list, optionally applies a modifier set, and stores the result through
 * setAttributeByList_1. Attributes live in a map keyed by their index in that list, and
 * getAttribute turns a missing type into a zero value. copy gives CombatPlayer.copy an avatar
 * whose HP, lists and attribute map can change on their own.
 */
package com.jalrevex.combat.record;

import ClientServerCommon.AttributeCalculator;
import ClientServerCommon.AvatarConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.NpcConfig;
import ClientServerCommon.PropertyModifierSet;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.GuildStageCombat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import system.ClrSingle;
import system.Collections.Generic.List_1;

/**
 * One avatar on one side of a battle: what it is, where it stands, what it carries and its final
 * attributes. leftHP/leftMaxHP carry HP into a battle when the side extends HP from an earlier one.
 */
public class CombatAvatarData
{
	/**
	 * Used only to report a missing npc or avatar config before returning null.
	 */
	private static final Logger				logger			= LoggerFactory.getLogger(CombatAvatarData.class);

	private Guid							guid;
	private int								avatarType;
	private int								resourceId;
	private int								npcId;
	private int								npcType;
	private float							scale;
	private String							displayName;
	private int								countryType;
	private int								battlePosition;
	private int								breakThrough;
	/**
	 * Null until set; copy checks for null before rebuilding it from level and experience.
	 */
	private LevelAttribute					levelAttribute;
	private List<SkillData>					skills			= new ArrayList<SkillData>();
	private List<EquipmentData>				equipments		= new ArrayList<EquipmentData>();
	// attribute type -> attribute
	private HashMap<Integer, Attribute>		attributes		= new HashMap<Integer, Attribute>();

	/**
	 * Public fields are read and written directly by callers and carried over as they are by copy.
	 */
	public int								illusionId;
	public double							leftHP;
	public double							leftMaxHP;
	public GuardBeastData					guardBeastData;
	public List<DanAttriHolder>				danAttriHolders	= new ArrayList<DanAttriHolder>();

	public static CombatAvatarData createNpcCombatAvatar(ConfigDatabase cd, int npcId, int addLevel, int battlePosition, GuildStageCombat guildStageCombat)
	{
		return createNpcCombatAvatar(cd, npcId, addLevel, battlePosition, null, guildStageCombat);
	}

	/**
	 * Builds an NPC avatar from the npc config at the npc's level plus addLevel; the modifier set,
	 * when given, is applied to the calculated attributes. Returns null when the npc or its avatar
	 * is not configured.
	 */
	public static CombatAvatarData createNpcCombatAvatar(ConfigDatabase cd, int npcId, int addLevel, int battlePosition, PropertyModifierSet modifierSet,
			GuildStageCombat guildStageCombat)
	{
		// Either lookup failing logs and returns null, so callers must check the result before
		// using it.
		NpcConfig.Npc npcCfg = cd.get_NpcConfig().GetNpcById(npcId);
		if (npcCfg == null)
		{
			logger.error("createNpcCombatAvatar npcCfg == null npcId: {}", npcId);
			return null;
		}
		AvatarConfig.Avatar avatarCfg = cd.get_AvatarConfig().GetAvatarById(npcCfg.get_avatarId());
		if (avatarCfg == null)
		{
			logger.error("createNpcCombatAvatar avatarCfg == null npcId: {} avatarId: {}", npcId, npcCfg.get_avatarId());
			return null;
		}

		// Example: npc level 30 with addLevel 5 gives a level-35 avatar; the same level goes into
		// both the LevelAttribute and the calculator input.
		int level = npcCfg.get_level() + addLevel;
		CombatAvatarData combatAvatar = new CombatAvatarData();
		combatAvatar.setNpcId(npcId);
		combatAvatar.setResourceId(npcCfg.get_avatarId());
		combatAvatar.setDisplayName(npcCfg.get_name());
		combatAvatar.setCountryType(avatarCfg.get_countryType());
		combatAvatar.setBattlePosition(battlePosition);
		combatAvatar.setBreakThrough(npcCfg.get_breakthroughLevel());
		combatAvatar.setLevelAttribute(new LevelAttribute(level, 0));

		// Each skill is added both to the calculator input and to the avatar's own list, so the
		// calculated attributes match the skills the avatar carries.
		AttributeCalculator.Avatar avatarParam = new AttributeCalculator.Avatar(npcCfg.get_avatarId(), level, npcCfg.get_breakthroughLevel(), battlePosition);
		for (int i = 0; i < avatarCfg.Get_avatarDefaultSkillIdsCount(); i++)
		{
			int skillId = avatarCfg.Get_avatarDefaultSkillIdsByIndex(i);
			avatarParam.skills.Add(new AttributeCalculator.Skill(skillId, 1));
			combatAvatar.getSkills().add(new SkillData(skillId, 1));
		}
		int compositeSkillId = avatarCfg.get_compositeSkillId();
		// A composite skill is added only when the avatar has one (id not 0) and the breakthrough
		// level maps to a level above 0.
		if (compositeSkillId != 0)
		{
			int compositeSkillLevel = avatarCfg.GetCompositeSkillLevelByBreakThroughLevel(npcCfg.get_breakthroughLevel());
			if (compositeSkillLevel > 0)
			{
				avatarParam.skills.Add(new AttributeCalculator.Skill(compositeSkillId, compositeSkillLevel));
				combatAvatar.getSkills().add(new SkillData(compositeSkillId, compositeSkillLevel));
			}
		}

		// The calculator gets only the avatar and no further inputs; the result is indexed by
		// attribute type.
		List_1<ClrSingle> attributeList = cd.get_AttributeCalculator().CalculateAvatarAttributes(avatarParam, null, null);
		if (modifierSet != null)
		{
			// The modified list replaces the calculated one before it is stored.
			attributeList = cd.get_AttributeCalculator().ApplyPropertyModifiers(attributeList, modifierSet, true);
		}
		combatAvatar.setAttributeByList_1(attributeList);
		return combatAvatar;
	}

	/**
	 * A melaleuca floor npc above the top floor: the top floor's npc raised by step levels.
	 */
	public static CombatAvatarData createStepNpcCombatAvatarForMelaleucaFloor(ConfigDatabase cd, int npcId, int addLevel, int battlePosition, int step)
	{
		// Example: addLevel 2 and step 3 give the npc's level plus 5; no modifier set or guild
		// stage combat is passed.
		return createNpcCombatAvatar(cd, npcId, addLevel + step, battlePosition, null, null);
	}

	/**
	 * The avatar's own attributes at level 1 without gear; setAttributeByList_1 replaces them with
	 * the final ones.
	 */
	public void initializeBaseAttribute(ConfigDatabase cd)
	{
		// Uses the current resourceId and battlePosition, so both must be set before this call.
		AttributeCalculator.Avatar avatarParam = new AttributeCalculator.Avatar(resourceId, 1, 0, battlePosition);
		setAttributeByList_1(cd.get_AttributeCalculator().CalculateAvatarAttributes(avatarParam, null, null));
	}

	// The index in the list is the attribute type.
	public void setAttributeByList_1(List_1<ClrSingle> attributeList)
	{
		// Clearing first keeps no types from an earlier list; a shorter new list leaves no stale
		// entries.
		attributes.clear();
		for (int type = 0; type < attributeList.get_Count(); type++)
		{
			ClrSingle value = attributeList.get_Item(type);
			// A null entry is stored as 0. Example: a list of [0, 1200, 80] gives type 1 the value
			// 1200.
			attributes.put(type, new Attribute(type, value == null ? 0 : value.getValue()));
		}
	}

	// A type the calculator gave no value counts as 0.
	public Attribute getAttribute(int type)
	{
		// The zero Attribute for a missing type is a new object and is not stored in the map.
		Attribute attribute = attributes.get(type);
		return attribute != null ? attribute : new Attribute(type, 0);
	}

	public HashMap<Integer, Attribute> getAttributes()
	{
		return attributes;
	}

	/**
	 * A copy whose HP, lists and attributes can change without touching this one.
	 */
	public CombatAvatarData copy()
	{
		CombatAvatarData other = new CombatAvatarData();
		other.guid = guid;
		other.avatarType = avatarType;
		other.resourceId = resourceId;
		other.npcId = npcId;
		other.npcType = npcType;
		other.scale = scale;
		other.displayName = displayName;
		other.countryType = countryType;
		other.battlePosition = battlePosition;
		other.breakThrough = breakThrough;
		// A fresh LevelAttribute, so the copy's level can be replaced without affecting this one.
		other.levelAttribute = levelAttribute == null ? null : new LevelAttribute(levelAttribute.getLevel(), levelAttribute.getExperience());
		// New lists and a new map, but they hold the same SkillData, EquipmentData and Attribute
		// objects.
		other.skills.addAll(skills);
		other.equipments.addAll(equipments);
		other.attributes.putAll(attributes);
		other.illusionId = illusionId;
		other.leftHP = leftHP;
		other.leftMaxHP = leftMaxHP;
		// guid and guardBeastData are the same objects in both avatars.
		other.guardBeastData = guardBeastData;
		for (DanAttriHolder holder : danAttriHolders)
		{
			// Each holder is passed through DanAttriHolder.CopyFrom rather than added as it is.
			other.danAttriHolders.add(DanAttriHolder.CopyFrom(holder));
		}
		return other;
	}

	// 0 front row, 1 back row
	public int getBattlePositionRow()
	{
		// The row sits in the upper 16 bits of battlePosition; for example 0x00010002 (65538)
		// gives row 1. The unsigned shift and the mask keep the result between 0 and 65535 even
		// for a negative position.
		return (battlePosition >>> 16) & 0xFFFF;
	}

	public Guid getGuid()
	{
		return guid;
	}

	public void setGuid(Guid guid)
	{
		this.guid = guid;
	}

	public int getAvatarType()
	{
		return avatarType;
	}

	public void setAvatarType(int avatarType)
	{
		this.avatarType = avatarType;
	}

	public int getResourceId()
	{
		return resourceId;
	}

	public void setResourceId(int resourceId)
	{
		this.resourceId = resourceId;
	}

	public int getNpcId()
	{
		return npcId;
	}

	public void setNpcId(int npcId)
	{
		this.npcId = npcId;
	}

	public int getNpcType()
	{
		return npcType;
	}

	public void setNpcType(int npcType)
	{
		this.npcType = npcType;
	}

	public float getScale()
	{
		return scale;
	}

	public void setScale(float scale)
	{
		this.scale = scale;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public int getCountryType()
	{
		return countryType;
	}

	public void setCountryType(int countryType)
	{
		this.countryType = countryType;
	}

	public int getBattlePosition()
	{
		return battlePosition;
	}

	public void setBattlePosition(int battlePosition)
	{
		this.battlePosition = battlePosition;
	}

	public int getBreakThrough()
	{
		return breakThrough;
	}

	public void setBreakThrough(int breakThrough)
	{
		this.breakThrough = breakThrough;
	}

	public LevelAttribute getLevelAttribute()
	{
		return levelAttribute;
	}

	public void setLevelAttribute(LevelAttribute levelAttribute)
	{
		this.levelAttribute = levelAttribute;
	}

	public void setIllusionId(int illusionId)
	{
		this.illusionId = illusionId;
	}

	public List<SkillData> getSkills()
	{
		return skills;
	}

	public List<EquipmentData> getEquipments()
	{
		return equipments;
	}
}
