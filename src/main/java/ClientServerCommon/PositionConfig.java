/*
 * Loads position settings in three lists: default position ints, positions that open by level, VIP
 * level and costs, and EmBattleAttribute entries. load reads all three lists and then indexes the
 * positions by Id. Default positions are reached only by index, and attributes only by a linear
 * search on type.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class PositionConfig extends Configuration
{
	private List_1<Integer> defaultPositions = new List_1<Integer>();
	private List_1<Position> positions = new List_1<Position>();
	private List_1<EmBattleAttribute> emBattleAttributes = new List_1<EmBattleAttribute>();
	private HashMap<Integer, Position> positionsById = new HashMap<Integer, Position>();

	public static class Position
	{
		private int Id;
		private int OpenLevel;
		private int OpenVipLevel;
		private List_1<Cost> Costs = new List_1<Cost>();

		public int get_OpenLevel()
		{
			return OpenLevel;
		}

		public int get_OpenVipLevel()
		{
			return OpenVipLevel;
		}

		public int Get_CostsCount()
		{
			return Costs.size();
		}

		public Cost Get_CostsByIndex(int index)
		{
			return Costs.get(index);
		}

		public static Position read(Element e)
		{
			Position item = new Position();
			item.Id = getInt(e, "Id");
			item.OpenLevel = getInt(e, "OpenLevel");
			item.OpenVipLevel = getInt(e, "OpenVipLevel");
			item.Costs = readList(e, "Costs", Cost::read);
			return item;
		}
	}

	public Position GetPositionById(int key)
	{
		return positionsById.get(key);
	}

	public int GetDefaultPositionCount()
	{
		return defaultPositions.size();
	}

	public int GetDefaultPosition(int index)
	{
		return defaultPositions.get(index);
	}

	/**
	 * Scans in list order and returns the first attribute whose type matches, so a later entry of
	 * the same type is never returned; returns null when nothing matches or the list is empty.
	 */
	public EmBattleAttribute GetEmBattleAttributeByType(int type)
	{
		for (EmBattleAttribute attribute : emBattleAttributes)
		{
			if (attribute.get_type() == type)
			{
				return attribute;
			}
		}
		return null;
	}

	@Override
	public void load(Element root)
	{
		this.defaultPositions = getInts(root, "defaultPositions");
		this.positions = readList(root, "positions", Position::read);
		this.emBattleAttributes = readList(root, "emBattleAttributes", EmBattleAttribute::read);
		// Only positions are indexed by Id; when an Id repeats, the later entry replaces the
		// earlier one in the map.
		for (Position entry : this.positions)
		{
			this.positionsById.put(entry.Id, entry);
		}
	}
}
