/*
 * Keeps a player's in-memory SkillData and the skill tables in step: each change is applied to
 * SkillData first and then written through SkillDB. Skills that Card.isBasicCard classifies as
 * basic are stored as per-resource counts, and the others as individual rows keyed by guid.
 * updateSkill moves a skill out of the basic count into its own row when it was basic before an
 * upgrade and is marked as coming from basic.
 */
package com.jalrevex.corgi.server.gameserver.skill.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.SkillConfig;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.gameserver.avatar.data.Card;
import com.jalrevex.corgi.server.gameserver.skill.db.SkillDB;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.List;

public class SkillMgr
{

	static public Skill getSkill(Guid guid, PlayerNode playerNode)
	{
		return playerNode.getPlayerInfo().getSkillData().getSkill(guid);
	}
	
	static public boolean addSkill(PlayerNode playerNode, Skill skill)
	{
		SkillData skillData = playerNode.getPlayerInfo().getSkillData();
		// The database is written only when the in-memory add succeeds, so a duplicate Guid leaves
		// both untouched and returns false.
		if(skillData.addSkill(skill))
		{
			if(Card.isBasicCard(playerNode, skill))
			{
				skillData.addBasicCard(skill.getResourceId());
				
				// Writes the total after the increment, so a count of 2 becomes 3 and 3 is stored.
				SkillDB.addBasicSkill(playerNode.getPlayerId(), skill.getResourceId(), skillData.getBasicCardCount(skill.getResourceId()));
			}
			else
			{
				SkillDB.addSkill(playerNode.getPlayerId(), skill);
			}
			return true;
		}
		
		return false;
	}
	
	static public boolean removeSkill(PlayerNode playerNode, Guid guid, ConfigDatabase cd)
	{
		Skill skill = getSkill(guid, playerNode);
		if(null == skill)
		{
			return false;
		}
		
		if(playerNode.getPlayerInfo().getSkillData().removeSkill(guid))
		{
			if(Card.isBasicCard(playerNode, skill))
			{
				removeBasicSkill(playerNode, skill);
			}
			else 
			{
				SkillConfig.Skill skillCfg = cd.get_SkillConfig().GetSkillById(skill.getResourceId());
				// Skills of quality level 4 or more, or above level 1, are only flagged as
				// deleted. All others, including any whose config is missing, are deleted
				// outright.
				if(skillCfg != null && (skillCfg.get_qualityLevel() >= 4 || skill.getLevel() > 1))
				{
					SkillDB.removeSkill(playerNode.getPlayerId(),guid.toString(), false);
				}
				else
				{
					SkillDB.removeSkill(playerNode.getPlayerId(),guid.toString(), true);
				}
			}
			return true; 
		}	
		return false;
	}
	
	/**
	 * Does nothing for a non-basic skill. Otherwise it drops the skill's individual row and raises
	 * the basic count for its resource id, then writes the new count.
	 */
	static public void moveSkillToBasic(PlayerNode playerNode, Skill skill)
	{
		if(Card.isBasicCard(playerNode, skill))
		{
			//del from skill table
			SkillDB.removeSkill(playerNode.getPlayerId(),skill.getGuid().toString(), true);
			//add to basic skill table
			SkillData skillData = playerNode.getPlayerInfo().getSkillData();
			skillData.addBasicCard(skill.getResourceId());
			SkillDB.addBasicSkill(playerNode.getPlayerId(), skill.getResourceId(), skillData.getBasicCardCount(skill.getResourceId()));
		}
	}
	
	static private void removeBasicSkill(PlayerNode playerNode, Skill skill)
	{
		SkillData skillData = playerNode.getPlayerInfo().getSkillData();
		int amount = skillData.getBasicCardCount(skill.getResourceId());
		// A count of zero is left alone with no database write. Otherwise the count drops by one:
		// 1 becomes 0, which removes both the map entry and the table row, while 3 becomes 2 and
		// is updated.
		if(amount > 0 )
		{
			--amount;
			if(amount > 0)
			{
				skillData.getBasicSkillMap().put(skill.getResourceId(), amount);
			}
			else
			{
				skillData.getBasicSkillMap().remove(skill.getResourceId());
			}
			SkillDB.removeBasicSkill(playerNode.getPlayerId(), skill.getResourceId(), amount);
		}
	}
	
	static public void updateSkill(PlayerNode playerNode, Skill skill, boolean isBasicCardBefore)
	{
		// A skill that was basic and isFromBasic leaves the basic count and gets a new row through
		// an insert. Any other skill updates its existing row.
		if(isBasicCardBefore && skill.isFromBasic())
		{
			removeBasicSkill(playerNode, skill);
			SkillDB.addSkill(playerNode.getPlayerId(), skill);
		}
		else
		{
			SkillDB.updateSkill(playerNode.getPlayerId(), skill);
		}
	}
	
	/**
	 * Overload over protobuf skills that matches on the guid string and returns null when none
	 * matches.
	 */
	static public CommonProtocols.Skill getSkill(List<CommonProtocols.Skill> skills, String guid)
	{
		for(CommonProtocols.Skill skill : skills)
		{
			if(skill.getGuid().equals(guid))
			{ 
				return skill;
			}
		}
		return null;
	}
	
}
