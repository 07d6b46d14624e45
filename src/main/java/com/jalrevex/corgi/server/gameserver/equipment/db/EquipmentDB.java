package com.jalrevex.corgi.server.gameserver.equipment.db;

import com.jalrevex.corgi.server.common.TableSelect;
import com.jalrevex.corgi.server.gameserver.avatar.db.CardRows;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;

/**
 * Asynchronous writes of a player's equipment rows, in the per-player tables chosen by
 * TableSelect, the same way SkillDB writes skills (the card-row writes of CardRows).
 */
public class EquipmentDB
{
	public static void addEquipment(int playerId, Equipment equip)
	{
		CardRows.addRow(playerId, TableSelect.get_equipment(playerId), equip);
	}

	/**
	 * With relDel true the row is deleted. With false it stays, marked with status_did_delete=1.
	 */
	public static void removeEquipment(int playerId, String equipGuid, boolean relDel)
	{
		CardRows.removeRow(playerId, TableSelect.get_equipment(playerId), equipGuid, relDel);
	}

	public static void updateEquipment(int playerId, Equipment equip)
	{
		CardRows.updateRow(playerId, TableSelect.get_equipment(playerId), equip);
	}

	/**
	 * Stores the full count; 0 or less writes nothing.
	 */
	public static void addBasicEquipment(int playerId, int resourceId, int amount)
	{
		CardRows.addBasic(playerId, TableSelect.get_equipment_basic(playerId), resourceId, amount);
	}

	/**
	 * amount is the count left; 0 or less deletes the row.
	 */
	public static void removeBasicEquipment(int playerId, int resourceId, int amount)
	{
		CardRows.removeBasic(playerId, TableSelect.get_equipment_basic(playerId), resourceId, amount);
	}
}
