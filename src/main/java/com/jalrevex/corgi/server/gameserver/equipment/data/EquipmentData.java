package com.jalrevex.corgi.server.gameserver.equipment.data;

import com.jalrevex.common.Guid;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * In-memory equipment state for one player: equipments with their own guid, plus a per-resource
 * count of basic cards.
 */
public class EquipmentData
{
	private ArrayList<Equipment> equips = new ArrayList<Equipment>();
	private HashMap<Integer, Integer> basicEquipMap = new HashMap<Integer, Integer>();

	public HashMap<Integer, Integer> getBasicEquipMap()
	{
		return basicEquipMap;
	}

	public ArrayList<Equipment> getEquips()
	{
		return equips;
	}

	/**
	 * Linear scan by guid; returns null when the player does not hold it.
	 */
	public Equipment getEquip(Guid guid)
	{
		for (Equipment _equip : equips)
		{
			if (_equip.getGuid().equals(guid))
			{
				return _equip;
			}
		}
		return null;
	}

	/**
	 * A guid already present is rejected with false and the list is left unchanged.
	 */
	public boolean addEquip(Equipment equip)
	{
		if (getEquip(equip.getGuid()) == null)
		{
			return equips.add(equip);
		}
		return false;
	}

	public boolean removeEquip(Guid guid)
	{
		Equipment _equip = getEquip(guid);
		if (_equip != null)
		{
			return equips.remove(_equip);
		}
		return false;
	}

	public void addBasicCard(int resourcdId)
	{
		int amount = 1;
		if (basicEquipMap.containsKey(resourcdId))
		{
			amount = basicEquipMap.get(resourcdId) + 1;
		}
		basicEquipMap.put(resourcdId, amount);
	}

	public int getBasicCardCount(int resourceId)
	{
		if (basicEquipMap.containsKey(resourceId))
		{
			return basicEquipMap.get(resourceId);
		}
		return 0;
	}
}
