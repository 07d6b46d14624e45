package com.jalrevex.corgi.server.gameserver.equipment.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.EquipmentConfig;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.gameserver.avatar.data.Card;
import com.jalrevex.corgi.server.gameserver.equipment.db.EquipmentDB;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.List;

public class EquipmentMgr
{

	static public Equipment getEquipment(Guid guid, PlayerNode playerNode)
	{
		return playerNode.getPlayerInfo().getEquipData().getEquip(guid);
	}

	/**
	 * Memory is checked and updated first; the database write happens only when the guid was new.
	 * Basic cards are stored as a count per resource; other equipments get their own row.
	 */
	static public boolean addEquipment(PlayerNode playerNode, Equipment equip)
	{
		EquipmentData equipData = playerNode.getPlayerInfo().getEquipData();
		if (equipData.addEquip(equip))
		{
			if (Card.isBasicCard(playerNode, equip))
			{
				equipData.addBasicCard(equip.getResourceId());
				EquipmentDB.addBasicEquipment(playerNode.getPlayerId(), equip.getResourceId(), equipData.getBasicCardCount(equip.getResourceId()));
			}
			else
			{
				EquipmentDB.addEquipment(playerNode.getPlayerId(), equip);
			}
			return true;
		}

		return false;
	}

	static public boolean removeEquipment(PlayerNode playerNode, Guid guid, ConfigDatabase cd)
	{
		Equipment equip = getEquipment(guid, playerNode);
		if (null == equip)
		{
			return false;
		}

		if (playerNode.getPlayerInfo().getEquipData().removeEquip(guid))
		{
			if (Card.isBasicCard(playerNode, equip))
			{
				removeBasicEquipment(playerNode, equip);
			}
			else
			{
				EquipmentConfig.Equipment equipCfg = cd.get_EquipmentConfig().GetEquipmentById(equip.getResourceId());
				// As with skills: quality 4 or higher, or above level 1, is only flagged deleted.
				if (equipCfg != null && (equipCfg.get_qualityLevel() >= 4 || equip.getLevel() > 1))
				{
					EquipmentDB.removeEquipment(playerNode.getPlayerId(), guid.toString(), false);
				}
				else
				{
					EquipmentDB.removeEquipment(playerNode.getPlayerId(), guid.toString(), true);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Removes the equipment's own row and counts it in the basic table instead. Does nothing when
	 * the equipment is not basic.
	 */
	static public void moveEquipToBasic(PlayerNode playerNode, Equipment equip)
	{
		if (Card.isBasicCard(playerNode, equip))
		{
			EquipmentDB.removeEquipment(playerNode.getPlayerId(), equip.getGuid().toString(), true);
			EquipmentData equipData = playerNode.getPlayerInfo().getEquipData();
			equipData.addBasicCard(equip.getResourceId());
			EquipmentDB.addBasicEquipment(playerNode.getPlayerId(), equip.getResourceId(), equipData.getBasicCardCount(equip.getResourceId()));
		}
	}

	static private void removeBasicEquipment(PlayerNode playerNode, Equipment equip)
	{
		EquipmentData equipData = playerNode.getPlayerInfo().getEquipData();
		int amount = equipData.getBasicCardCount(equip.getResourceId());
		if (amount > 0)
		{
			--amount;
			if (amount > 0)
			{
				equipData.getBasicEquipMap().put(equip.getResourceId(), amount);
			}
			else
			{
				equipData.getBasicEquipMap().remove(equip.getResourceId());
			}
			EquipmentDB.removeBasicEquipment(playerNode.getPlayerId(), equip.getResourceId(), amount);
		}
	}

	static public void updateEquipment(PlayerNode playerNode, Equipment equip, boolean isBasicCardBefore)
	{
		// An equipment counted as basic before the change leaves the basic count and gets its own
		// row; otherwise its row is updated in place.
		if (isBasicCardBefore && equip.isFromBasic())
		{
			removeBasicEquipment(playerNode, equip);
			EquipmentDB.addEquipment(playerNode.getPlayerId(), equip);
		}
		else
		{
			EquipmentDB.updateEquipment(playerNode.getPlayerId(), equip);
		}
	}

	/**
	 * Looks up an equipment in a protocol list by guid string; returns null when none matches.
	 */
	static public CommonProtocols.Equipment getEquipment(List<CommonProtocols.Equipment> equips, String guid)
	{
		for (CommonProtocols.Equipment equip : equips)
		{
			if (equip.getGuid().equals(guid))
			{
				return equip;
			}
		}
		return null;
	}
}
