/*
 * Applies a change to a player's consumable amount in memory and then mirrors the new amount to
 * the database: the row is deleted at 0 and replaced otherwise.
 */
package com.jalrevex.gamedata.player.consume;

import com.jalrevex.gamedata.player.PlayerNode;

public class ConsumableMgr
{
	
	/**
	 * @param playerNode
	 * @param consumableId
	 * @param amount 数量,为负数表示减少
	 * @return 若数量加上amount导致总数为负数(数量不足)则返回false
	 */
	public static boolean addConsumableAmount(PlayerNode playerNode,int consumableId,int amount)
	{
		if(playerNode.getPlayerInfo().getConsumableData().addConsumableAmount(consumableId, amount))
		{
			int newCount = playerNode.getPlayerInfo().getConsumableData().getConsumableAmount(consumableId);
			// A count of 0 means the map entry was removed, so the row is deleted to match.
			if(newCount == 0)
			{
				ConsumableDB.removeConsumableId(playerNode.getPlayerId(), consumableId);
			}
			else if( amount != 0 )//如果数量是0,则不更新数据库.
			{
				ConsumableDB.updateConsumableId(playerNode.getPlayerId(), consumableId,newCount);
			}
			return true;
		}
		// A refused change leaves both memory and the database untouched.
		return false;
	}
	
	
	
	
}
