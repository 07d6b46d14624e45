package com.jalrevex.combat.record;

import ClientServerCommon.AttributeCalculator;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.PropertyModifier;

import java.util.ArrayList;
import java.util.List;

import system.Collections.Generic.List_1;

/**
 * The guard beast placed at an avatar's location: what the beast is, and the modifiers it adds to
 * the avatar's attributes (guardBeastParam, handed to the attribute calculator as guildBeastInfo).
 */
public class GuardBeastData
{
	public int							beastId;
	public int							breakthoughtLevel;
	public int							level;
	public List<Integer>				partAttributeIds	= new ArrayList<Integer>();
	public List_1<PropertyModifier>		guardBeastParam		= AttributeCalculator.CreatePropertyModifierListHelper();

	public static GuardBeastData CreateGuardBeastData(ConfigDatabase cd, int beastId, int breakthoughtLevel, int level, List<Integer> partAttributeIds)
	{
		GuardBeastData guardBeastData = new GuardBeastData();
		guardBeastData.beastId = beastId;
		guardBeastData.breakthoughtLevel = breakthoughtLevel;
		guardBeastData.level = level;
		if (partAttributeIds != null)
		{
			guardBeastData.partAttributeIds.addAll(partAttributeIds);
		}
		return guardBeastData;
	}
}
