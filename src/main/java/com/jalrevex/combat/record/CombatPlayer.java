package com.jalrevex.combat.record;

import java.util.ArrayList;
import java.util.List;

/**
 * One side of a battle. With extendsHP the avatars enter a battle of a series with the HP they
 * had left after the previous one.
 */
public class CombatPlayer
{
	private int						playerId;
	private String					displayName;
	private boolean					extendsHP;
	private List<CombatAvatarData>	combatAvatarDatas	= new ArrayList<CombatAvatarData>();

	// Each avatar is copied, so HP carried over in one copy leaves the others as they are.
	public CombatPlayer copy()
	{
		CombatPlayer other = new CombatPlayer();
		other.playerId = playerId;
		other.displayName = displayName;
		other.extendsHP = extendsHP;
		for (CombatAvatarData combatAvatarData : combatAvatarDatas)
		{
			other.combatAvatarDatas.add(combatAvatarData.copy());
		}
		return other;
	}

	public int getPlayerId()
	{
		return playerId;
	}

	public void setPlayerId(int playerId)
	{
		this.playerId = playerId;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public boolean isExtendsHP()
	{
		return extendsHP;
	}

	public void setExtendsHP(boolean extendsHP)
	{
		this.extendsHP = extendsHP;
	}

	public List<CombatAvatarData> getCombatAvatarDatas()
	{
		return combatAvatarDatas;
	}

	public void addCombatAvatarDatas(CombatAvatarData combatAvatarData)
	{
		combatAvatarDatas.add(combatAvatarData);
	}
}
