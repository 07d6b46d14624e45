/*
 * Loads a player's equipments into EquipmentData from two per-player tables chosen by TableSelect,
 * and writes the in-memory state back on a first-time insert. All row work is handed to CardRows,
 * with each method using slot queryIndex of vps and vrs. selectPrivate builds each own equipment
 * with Equipment::genNewEquip and passes it to EquipmentData.addEquip, which refuses a guid
 * already held. selectBasicPrivate turns each basic resource id into a new equipment plus one
 * count. The two insert methods read the equips list and the basic count map.
 */
package com.jalrevex.corgi.server.gameserver.equipment.db;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.common.TableSelect;
import com.jalrevex.corgi.server.gameserver.avatar.db.CardRows;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.equipment.data.EquipmentData;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

/**
 * Loads and first-time inserts of a player's equipment rows: one row per own equipment, and a
 * count per resource id for basic equipments.
 */
public class RowEquipment
{
	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode, ConfigDatabase cd)
		throws SQLException
	{
		int playerId = playerNode.getPlayerId();
		CardRows.select(queryIndex, con, vps, vrs, playerId, TableSelect.get_equipment(playerId), true, Equipment::genNewEquip,
			playerNode.getPlayerInfo().getEquipData()::addEquip);
	}

	public static void selectBasicPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode, ConfigDatabase cd)
		throws SQLException
	{
		int playerId = playerNode.getPlayerId();
		EquipmentData data = playerNode.getPlayerInfo().getEquipData();
		CardRows.selectBasic(queryIndex, con, vps, vrs, playerId, TableSelect.get_equipment_basic(playerId), resourceId ->
		{
			// Both steps run for each resource id the callback gets, so the list and the count
			// grow together; addBasicCard adds one per call, so two calls for id 7 leave a count
			// of 2.
			data.addEquip(Equipment.genNewEquip(resourceId));
			data.addBasicCard(resourceId);
		});
	}

	public static boolean insertPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
		throws SQLException
	{
		return CardRows.insert(queryIndex, con, vps, playerNode, TableSelect.get_equipment(playerNode.getPlayerId()), true,
			playerNode.getPlayerInfo().getEquipData().getEquips());
	}

	public static boolean insertBasicPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
		throws SQLException
	{
		int playerId = playerNode.getPlayerId();
		return CardRows.insertBasic(queryIndex, con, vps, playerId, TableSelect.get_equipment_basic(playerId),
			playerNode.getPlayerInfo().getEquipData().getBasicEquipMap());
	}
}
