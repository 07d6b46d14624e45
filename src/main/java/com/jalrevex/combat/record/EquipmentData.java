/*
 * Pairs a resourceId with its breakthoughtLevel. Both are set by the constructor and cannot change
 * afterwards, because the class has only getters.
 */
package com.jalrevex.combat.record;

public class EquipmentData
{
	private int	resourceId;
	private int	breakthoughtLevel;

	public EquipmentData(int resourceId, int breakthoughtLevel)
	{
		this.resourceId = resourceId;
		this.breakthoughtLevel = breakthoughtLevel;
	}

	public int getResourceId()
	{
		return resourceId;
	}

	public int getBreakthoughtLevel()
	{
		return breakthoughtLevel;
	}
}
