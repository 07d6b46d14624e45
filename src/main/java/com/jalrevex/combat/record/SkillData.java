/*
 * Pairs a skillId with a level. Both are fixed by the constructor, because the class has only
 * getters.
 */
package com.jalrevex.combat.record;

public class SkillData
{
	private int	skillId;
	private int	level;

	public SkillData(int skillId, int level)
	{
		this.skillId = skillId;
		this.level = level;
	}

	public int getSkillId()
	{
		return skillId;
	}

	public int getLevel()
	{
		return level;
	}
}
