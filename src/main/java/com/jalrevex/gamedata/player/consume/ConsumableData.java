/*
 * Holds a player's consumable amounts in memory, keyed by consumable id, and refuses changes that
 * would make an amount negative. A missing key reads as 0, and an entry brought to 0 by
 * addConsumableAmount is removed rather than stored.
 */
package com.jalrevex.gamedata.player.consume;

import java.util.HashMap;

/**
 *@Description 玩家的消耗品
 */
public class ConsumableData
{

	// K-消耗品ID, V-数量.
	private HashMap<Integer, Integer> consumables = new HashMap<>();
	
	public HashMap<Integer, Integer> getConsumables()
	{
		return consumables;
	}
	
	public void setConsumables(HashMap<Integer, Integer> consumables)
	{
		this.consumables = consumables;
	}
	
	public int getConsumableAmount(int consumableId)
	{
		if(consumables.containsKey(consumableId))
			return consumables.get(consumableId);
		return 0;
	}
	
	/**
	 * changeAmount为0时返回true.
	 * 否则若changeAmount + amount >= 0,则返回true.
	 * @param consumableId
	 * @param changeAmount
	 * @return
	 */
	public boolean testAddConsumableAmount(int consumableId, int changeAmount)
	{
		if(changeAmount == 0)
			return true;
		
		if(getConsumableAmount(consumableId) + changeAmount >= 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Package-private, so changes go through ConsumableMgr, which also writes the database.
	 */
	boolean addConsumableAmount(int consumableId, int changeAmount)
	{
		if(changeAmount == 0)
			return true;
		
		int amount = getConsumableAmount(consumableId);
		// E.g. amount 3 with change -3 gives 0, so the entry is removed and true is returned;
		// change -4 returns false and leaves the map unchanged.
		if(amount + changeAmount >= 0)
		{
			if(amount + changeAmount > 0)
				consumables.put(consumableId, amount + changeAmount);
			else
				consumables.remove(consumableId);
			
			return true;
		}
		else
			return false;
	}
}
