/*
 * Builds SQL statements with String.format and passes each to the game DB client's
 * executeAsynchronousUpdate keyed by player id, so every method returns without waiting for the
 * write. TableSelect picks the table from the player id. Skills are stored one row per guid with a
 * status_did_delete flag, and basic skills one row per player and resource id holding an amount.
 */
package com.jalrevex.corgi.server.gameserver.skill.db;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.common.TableSelect;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;

public class SkillDB
{
	public static void addSkill(int playerId, Skill skill)
	{
		// The creation time is formatted from the current clock in the configured game time zone.
		String createTimeStr = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), System.currentTimeMillis(), 1);
		// Every new row starts with status_did_delete set to 0.
		String sql = String.format("insert into " + TableSelect.get_skill(playerId) 
				+ " ("
				+ "guid,player_id,resource_id,level,experience"
				+ ",status_did_delete,create_time" 
				+ ")  VALUES ('%s',%d,%d,%d,%d,0,'%s')"
				, skill.getGuid()
				, playerId
				, skill.getResourceId()
				, skill.getLevel()
				, skill.getExperience()
				, createTimeStr);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql);
	}
	
	public static void removeSkill(int playerId, String skillGuid, boolean relDel)
	{
		// When relDel is true the row is deleted. When it is false the row is kept and
		// status_did_delete is set to 1.
		if(relDel)
		{
			String sql = String.format("delete from " + TableSelect.get_skill(playerId) + " where player_id=%d AND guid='%s'", playerId, skillGuid);
			ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql);
		}
		else
		{
			String sql = String.format("update " + TableSelect.get_skill(playerId) + " set status_did_delete=1 where player_id=%d AND guid='%s'", playerId, skillGuid);
			ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql);
		}
	}
	
	public static void updateSkill(int playerId, Skill skill)
	{
		// Rewrites resource id, level and experience for the row matched by player and guid.
		// create_time and the delete flag are left as they were.
		String sqlCommand = String.format( "update " + TableSelect.get_skill(playerId) 
				+ " set " 
				+ " resource_id = %d, level=%d, experience = %d where player_id=%d AND guid='%s'"
				, skill.getResourceId()
				, skill.getLevel()
				, skill.getExperience()
				, playerId
				, skill.getGuid());
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sqlCommand);
	}
	
	
	public static void addBasicSkill(int playerId, int resourceId, int amount)
	{
		//insert
		if(amount > 0)
		{
			String sql = String.format("replace into " + TableSelect.get_skill_basic(playerId) 
					+ " (" 
					+ "player_id, resource_id, amount"
					+ ")  VALUES ('%d',%d,%d)"
					, playerId
					, resourceId
					, amount
					);
			ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql);
		}
	}
	
	public static void removeBasicSkill(int playerId, int resourceId, int amount)
	{
		// amount is the count after the decrement: a positive value updates the row, and zero or
		// less deletes it.
		if(amount > 0)// amount > 0  update
		{
			String sql = String.format("update " + TableSelect.get_skill_basic(playerId) + "  set amount=%d where player_id=%d AND resource_id=%d", amount,playerId,resourceId);
			ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql);
		}
		else // amount = 0 del
		{
			String sql = String.format("delete from " + TableSelect.get_skill_basic(playerId) + " where player_id = %d and resource_id = %d", playerId, resourceId);
			ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql);
		}
	}
	
}
