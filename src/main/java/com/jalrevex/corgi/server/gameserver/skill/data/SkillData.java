/*
 * Holds one player's skills in memory: a list of Skill objects found by Guid, plus a map from
 * resource id to a count of basic cards. addSkill refuses a duplicate Guid, and basic counts rise
 * by one per addBasicCard call.
 */
package com.jalrevex.corgi.server.gameserver.skill.data;

import com.jalrevex.common.Guid;

import java.util.ArrayList;
import java.util.HashMap;

public class SkillData
{
	private ArrayList<Skill> skills = new ArrayList<Skill>();
	private HashMap<Integer, Integer> basicSkillMap = new HashMap<Integer, Integer>();
	
	public HashMap<Integer, Integer> getBasicSkillMap()
	{
		return basicSkillMap;
	}

	public void setBasicSkillMap(HashMap<Integer, Integer> basicSkillMap)
	{
		this.basicSkillMap = basicSkillMap;
	}

	public ArrayList<Skill> getSkills()
	{
		return skills;
	}
	
	public void setSkills(ArrayList<Skill> skills)
	{
		this.skills = skills;
	}
	
	public Skill getSkill(Guid guid)
	{
		// Scans the list in order and returns the first Guid match, or null when there is none, so
		// each lookup costs time in proportion to the list size.
		for(Skill _skill : skills)
		{
			if(_skill.getGuid().equals(guid))
			{
				return _skill;
			}
		}
		return null;
	}
	
	public boolean addSkill(Skill skill)
	{
		// Goes through getSkill, so a second skill with an equal Guid is rejected with false and
		// the list is unchanged.
		if(getSkill(skill.getGuid()) == null)
		{
			return skills.add(skill);
		}
		return false;
	}
	
	public boolean removeSkill(Guid guid)
	{
		Skill _skill = getSkill(guid);
		if(_skill != null)
		{
			return skills.remove(_skill);
		}
		return false;
	}
	
	public void addBasicCard(int resourcdId)
	{
		// A resource id not yet in the map starts at 1, while an existing count of 2 becomes 3.
		int amount = 1;
		if(basicSkillMap.containsKey(resourcdId))
		{
			amount = basicSkillMap.get(resourcdId) + 1; 
		}
		basicSkillMap.put(resourcdId, amount);
	}
	
	public int getBasicCardCount(int resourceId)
	{
		if(basicSkillMap.containsKey(resourceId))
		{
			return basicSkillMap.get(resourceId);
		}
		// An absent resource id reports 0 rather than null, so callers can compare counts
		// directly.
		return 0;
	}
}
