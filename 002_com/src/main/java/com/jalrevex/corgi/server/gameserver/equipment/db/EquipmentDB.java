package com.jalrevex.corgi.server.gameserver.equipment.db;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.common.TableSelect;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;

/**
 * Asynchronous writes of a player's equipment rows, in the per-player tables chosen by
 * TableSelect, the same way SkillDB writes skills.
 */
public class EquipmentDB
{
	public static void addEquipment(int playerId, Equipment equip)
	{
		String createTimeStr = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), System.currentTimeMillis(), 1);
		String sql = String.format("insert into " + TableSelect.get_equipment(playerId)
				+ " (guid,player_id,resource_id,level,experience,breakthought_level,status_did_delete,create_time)"
				+ " VALUES ('%s',%d,%d,%d,%d,%d,0,'%s')"
				, equip.getGuid()
				, playerId
				, equip.getResourceId()
				, equip.getLevel()
				, equip.getExperience()
				, equip.getBreakthoughtLevel()
				, createTimeStr);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql);
	}

	/**
	 * With relDel true the row is deleted. With false it stays, marked with status_did_delete=1.
	 */
	public static void removeEquipment(int playerId, String equipGuid, boolean relDel)
	{
		String sql;
		if (relDel)
		{
			sql = String.format("delete from " + TableSelect.get_equipment(playerId) + " where player_id=%d AND guid='%s'", playerId, equipGuid);
		}
		else
		{
			sql = String.format("update " + TableSelect.get_equipment(playerId) + " set status_did_delete=1 where player_id=%d AND guid='%s'", playerId, equipGuid);
		}
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql);
	}

	public static void updateEquipment(int playerId, Equipment equip)
	{
		String sql = String.format("update " + TableSelect.get_equipment(playerId)
				+ " set resource_id=%d, level=%d, experience=%d, breakthought_level=%d where player_id=%d AND guid='%s'"
				, equip.getResourceId()
				, equip.getLevel()
				, equip.getExperience()
				, equip.getBreakthoughtLevel()
				, playerId
				, equip.getGuid());
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql);
	}

	/**
	 * Stores the full count; 0 or less writes nothing.
	 */
	public static void addBasicEquipment(int playerId, int resourceId, int amount)
	{
		if (amount > 0)
		{
			String sql = String.format("replace into " + TableSelect.get_equipment_basic(playerId)
					+ " (player_id, resource_id, amount) VALUES (%d,%d,%d)", playerId, resourceId, amount);
			ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql);
		}
	}

	/**
	 * amount is the count left; 0 or less deletes the row.
	 */
	public static void removeBasicEquipment(int playerId, int resourceId, int amount)
	{
		String sql;
		if (amount > 0)
		{
			sql = String.format("update " + TableSelect.get_equipment_basic(playerId) + " set amount=%d where player_id=%d AND resource_id=%d", amount, playerId, resourceId);
		}
		else
		{
			sql = String.format("delete from " + TableSelect.get_equipment_basic(playerId) + " where player_id=%d AND resource_id=%d", playerId, resourceId);
		}
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql);
	}
}
