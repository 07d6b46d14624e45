/*
 * Loads equipment definitions and the general sell rewards from a dom4j element. Each Equipment
 * indexes its own breakthrough entries by breakthrough count, and load indexes the equipment by
 * id, so a lookup goes from the config to an equipment by id and then to a breakthrough by times.
 * General sell rewards are parsed with AvatarConfig's SellGeneralReward type and searched through
 * its find method.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;
import system.Collections.Generic.List_1;

public class EquipmentConfig extends Configuration
{
	/**
	 * One breakthrough stage: a flag read from canGetSellItemGeneralRewards and the stage's own
	 * sellRewards list, keyed by breakThroughTimes in the owning Equipment.
	 */
	public static class EquipBreakthrough
	{
		private int breakThroughTimes;
		private boolean canGetSellItemGeneralRewards;
		private List_1<Reward> sellRewards = new List_1<Reward>();

		public static EquipBreakthrough read(Element e)
		{
			EquipBreakthrough o = new EquipBreakthrough();
			o.breakThroughTimes = getInt(e, "breakThroughTimes");
			o.canGetSellItemGeneralRewards = getBool(e, "canGetSellItemGeneralRewards");
			o.sellRewards = readList(e, "sellRewards", Reward::read);
			return o;
		}

		public boolean get_canGetSellItemGeneralRewards()
		{
			return canGetSellItemGeneralRewards;
		}

		public Reward Get_sellRewardsByIndex(int index)
		{
			return sellRewards.get_Item(index);
		}

		public int Get_sellRewardsCount()
		{
			return sellRewards.get_Count();
		}
	}

	public static class Equipment
	{
		private int id;
		private int type;
		private int qualityLevel;
		private List_1<EquipBreakthrough> breakthroughs = new List_1<EquipBreakthrough>();
		private HashMap<Integer, EquipBreakthrough> breakthroughsMap = new HashMap<Integer, EquipBreakthrough>();

		public static Equipment read(Element e)
		{
			Equipment o = new Equipment();
			o.id = getInt(e, "id");
			o.type = getInt(e, "type");
			o.qualityLevel = getInt(e, "qualityLevel");
			o.breakthroughs = readList(e, "breakthroughs", EquipBreakthrough::read);
			// Breakthroughs are keyed by breakThroughTimes; a repeated count replaces the earlier
			// entry, and GetBreakthroughByTimes returns null for a count with no entry.
			for (EquipBreakthrough item : o.breakthroughs)
			{
				o.breakthroughsMap.put(item.breakThroughTimes, item);
			}
			return o;
		}

		public int get_id()
		{
			return id;
		}

		public int get_type()
		{
			return type;
		}

		public int get_qualityLevel()
		{
			return qualityLevel;
		}

		public EquipBreakthrough GetBreakthroughByTimes(int id)
		{
			return breakthroughsMap.get(id);
		}
	}

	private List_1<Equipment> equipments = new List_1<Equipment>();
	private List_1<AvatarConfig.SellGeneralReward> sellGeneralRewards = new List_1<AvatarConfig.SellGeneralReward>();
	private HashMap<Integer, Equipment> equipmentsMap = new HashMap<Integer, Equipment>();

	@Override
	public void load(Element e)
	{
		equipments = readList(e, "equipments", Equipment::read);
		sellGeneralRewards = readList(e, "sellGeneralRewards", AvatarConfig.SellGeneralReward::read);
		for (Equipment item : equipments)
		{
			// A repeated equipment id keeps only the last item in the map, while
			// Get_equipmentsByIndex still sees every item in file order.
			equipmentsMap.put(item.id, item);
		}
	}

	public Equipment Get_equipmentsByIndex(int index)
	{
		return equipments.get_Item(index);
	}

	public int Get_equipmentsCount()
	{
		return equipments.get_Count();
	}

	public Equipment GetEquipmentById(int id)
	{
		return equipmentsMap.get(id);
	}

	/**
	 * Delegates to AvatarConfig.SellGeneralReward.find over the list loaded here, passing level
	 * and quality level through unchanged.
	 */
	public List_1<Reward> GetSellGeneralRewardsByLevel(int level, int qualityLevel)
	{
		return AvatarConfig.SellGeneralReward.find(sellGeneralRewards, level, qualityLevel);
	}
}
