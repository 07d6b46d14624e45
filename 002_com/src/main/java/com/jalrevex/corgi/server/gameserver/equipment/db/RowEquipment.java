package com.jalrevex.corgi.server.gameserver.equipment.db;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.common.TableSelect;
import com.jalrevex.corgi.server.gameserver.avatar.data.Card;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.equipment.data.EquipmentData;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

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
		String sql = "select * from " + TableSelect.get_equipment(playerNode.getPlayerId()) + " where player_id=? AND status_did_delete=0";
		vps[queryIndex] = con.prepareStatement(sql);

		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		CachedRowSet rs = vrs[queryIndex];
		if (rs != null)
		{
			EquipmentData equipData = playerNode.getPlayerInfo().getEquipData();
			while (rs.next())
			{
				Equipment equip = Equipment.genNewEquip(rs.getInt("resource_id"));
				equip.setGuid(Guid.genNewGuid(rs.getString("guid")));
				equip.setLevel(rs.getInt("level"));
				equip.setExperience(rs.getInt("experience"));
				equip.setBreakthoughtLevel(rs.getInt("breakthought_level"));
				// A row of its own means the equipment no longer counts as basic.
				equip.setFromBasic(false);
				equipData.addEquip(equip);
			}
		}
	}

	/**
	 * Each basic row of amount n gives n equipments with fresh guids, and sets the count.
	 */
	public static void selectBasicPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode, ConfigDatabase cd)
			throws SQLException
	{
		String sql = "select * from " + TableSelect.get_equipment_basic(playerNode.getPlayerId()) + " where player_id=?";
		vps[queryIndex] = con.prepareStatement(sql);

		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		CachedRowSet rs = vrs[queryIndex];
		if (rs != null)
		{
			EquipmentData equipData = playerNode.getPlayerInfo().getEquipData();
			while (rs.next())
			{
				int resourceId = rs.getInt("resource_id");
				int amount = rs.getInt("amount");
				for (int i = 0; i < amount; i++)
				{
					equipData.addEquip(Equipment.genNewEquip(resourceId));
				}
				if (amount > 0)
				{
					equipData.getBasicEquipMap().put(resourceId, amount);
				}
			}
		}
	}

	/**
	 * Inserts a row for every equipment that is not a basic card. Returns false as soon as
	 * one insert affects no row.
	 */
	public static boolean insertPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
			throws SQLException
	{
		int playerId = playerNode.getPlayerId();
		String sql = "insert into " + TableSelect.get_equipment(playerId)
				+ " (guid,player_id,resource_id,level,experience,breakthought_level,status_did_delete,create_time) VALUES (?,?,?,?,?,?,0,?)";
		vps[queryIndex] = con.prepareStatement(sql);
		String createTimeStr = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), System.currentTimeMillis(), 1);
		for (Equipment equip : playerNode.getPlayerInfo().getEquipData().getEquips())
		{
			if (Card.isBasicCard(playerNode, equip))
			{
				continue;
			}
			if (!DBEasy.doPrivateUpdate(vps[queryIndex], sql, equip.getGuid().toString(), playerId, equip.getResourceId(), equip.getLevel(),
					equip.getExperience(), equip.getBreakthoughtLevel(), createTimeStr))
			{
				return false;
			}
		}
		return true;
	}

	public static boolean insertBasicPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
			throws SQLException
	{
		int playerId = playerNode.getPlayerId();
		String sql = "replace into " + TableSelect.get_equipment_basic(playerId) + " (player_id, resource_id, amount) VALUES (?,?,?)";
		vps[queryIndex] = con.prepareStatement(sql);
		for (Map.Entry<Integer, Integer> entry : playerNode.getPlayerInfo().getEquipData().getBasicEquipMap().entrySet())
		{
			if (!DBEasy.doPrivateUpdate(vps[queryIndex], sql, playerId, entry.getKey(), entry.getValue()))
			{
				return false;
			}
		}
		return true;
	}
}
