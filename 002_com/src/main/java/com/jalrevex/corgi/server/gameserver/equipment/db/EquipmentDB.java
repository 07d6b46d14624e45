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
		String sql = "insert into " + TableSelect.get_equipment(playerId)
				+ " (guid,player_id,resource_id,level,experience,breakthought_level,status_did_delete,create_time)"
				+ " VALUES (?,?,?,?,?,?,0,?)";
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql, equip.getGuid().toString(), playerId,
				equip.getResourceId(), equip.getLevel(), equip.getExperience(), equip.getBreakthoughtLevel(), createTimeStr);
	}

	/**
	 * With relDel true the row is deleted. With false it stays, marked with status_did_delete=1.
	 */
	public static void removeEquipment(int playerId, String equipGuid, boolean relDel)
	{
		String sql;
		if (relDel)
		{
			sql = "delete from " + TableSelect.get_equipment(playerId) + " where player_id=? AND guid=?";
		}
		else
		{
			sql = "update " + TableSelect.get_equipment(playerId) + " set status_did_delete=1 where player_id=? AND guid=?";
		}
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql, playerId, equipGuid);
	}

	public static void updateEquipment(int playerId, Equipment equip)
	{
		String sql = "update " + TableSelect.get_equipment(playerId)
				+ " set resource_id=?, level=?, experience=?, breakthought_level=? where player_id=? AND guid=?";
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql, equip.getResourceId(), equip.getLevel(),
				equip.getExperience(), equip.getBreakthoughtLevel(), playerId, equip.getGuid().toString());
	}

	/**
	 * Stores the full count; 0 or less writes nothing.
	 */
	public static void addBasicEquipment(int playerId, int resourceId, int amount)
	{
		if (amount > 0)
		{
			String sql = "replace into " + TableSelect.get_equipment_basic(playerId) + " (player_id, resource_id, amount) VALUES (?,?,?)";
			ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql, playerId, resourceId, amount);
		}
	}

	/**
	 * amount is the count left; 0 or less deletes the row.
	 */
	public static void removeBasicEquipment(int playerId, int resourceId, int amount)
	{
		if (amount > 0)
		{
			String sql = "update " + TableSelect.get_equipment_basic(playerId) + " set amount=? where player_id=? AND resource_id=?";
			ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql, amount, playerId, resourceId);
		}
		else
		{
			String sql = "delete from " + TableSelect.get_equipment_basic(playerId) + " where player_id=? AND resource_id=?";
			ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql, playerId, resourceId);
		}
	}
}
