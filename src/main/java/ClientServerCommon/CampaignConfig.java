/*
 * Models a campaign as zones holding difficulty tiers, which hold dungeons made of stages of NPCs,
 * plus travel traders keyed by dungeon. Each level's read parses its children and builds its own
 * id map, so Zone.read indexes difficulties and DungeonDifficulty.read indexes dungeons as they
 * are read. load then indexes zones by id and traders by dungeonId. Finding a dungeon by id alone
 * walks every zone and difficulty, while zone and trader lookups are single map reads.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;
import system.Collections.Generic.List_1;

public class CampaignConfig extends Configuration
{
	public static class Stage
	{
		private List_1<Npc> npcs = new List_1<Npc>();

		public static Stage read(Element e)
		{
			Stage o = new Stage();
			o.npcs = readList(e, "npcs", Npc::read);
			return o;
		}

		public Npc Get_npcsByIndex(int index)
		{
			return npcs.get_Item(index);
		}

		public int Get_npcsCount()
		{
			return npcs.get_Count();
		}
	}

	public static class Dungeon
	{
		private int dungeonId;
		private int ZoneId;
		private int DungeonDifficulty;
		private int passRewardSetId;
		private int firstPassRewardSetId;
		private int firstThreeStarRewardSetId;
		/**
		 * maxEnterTimes and enterCosts are stored as read; nothing here checks them.
		 */
		private int maxEnterTimes;
		private List_1<Cost> enterCosts = new List_1<Cost>();
		private List_1<Reward> fixedRewards = new List_1<Reward>();
		private List_1<Stage> stages = new List_1<Stage>();

		public static Dungeon read(Element e)
		{
			Dungeon o = new Dungeon();
			o.dungeonId = getInt(e, "dungeonId");
			o.ZoneId = getInt(e, "ZoneId");
			o.DungeonDifficulty = getInt(e, "DungeonDifficulty");
			o.passRewardSetId = getInt(e, "passRewardSetId");
			o.firstPassRewardSetId = getInt(e, "firstPassRewardSetId");
			o.firstThreeStarRewardSetId = getInt(e, "firstThreeStarRewardSetId");
			o.maxEnterTimes = getInt(e, "maxEnterTimes");
			o.enterCosts = readList(e, "enterCosts", Cost::read);
			o.fixedRewards = readList(e, "fixedRewards", Reward::read);
			o.stages = readList(e, "stages", Stage::read);
			return o;
		}

		public int get_dungeonId()
		{
			return dungeonId;
		}

		public int get_ZoneId()
		{
			return ZoneId;
		}

		public int get_DungeonDifficulty()
		{
			return DungeonDifficulty;
		}

		public int get_passRewardSetId()
		{
			return passRewardSetId;
		}

		public int get_firstPassRewardSetId()
		{
			return firstPassRewardSetId;
		}

		public int get_firstThreeStarRewardSetId()
		{
			return firstThreeStarRewardSetId;
		}

		public int get_maxEnterTimes()
		{
			return maxEnterTimes;
		}

		public Cost Get_enterCostsByIndex(int index)
		{
			return enterCosts.get_Item(index);
		}

		public int Get_enterCostsCount()
		{
			return enterCosts.get_Count();
		}

		public Reward Get_fixedRewardsByIndex(int index)
		{
			return fixedRewards.get_Item(index);
		}

		public int Get_fixedRewardsCount()
		{
			return fixedRewards.get_Count();
		}

		public Stage Get_stagesByIndex(int index)
		{
			return stages.get_Item(index);
		}

		public int Get_stagesCount()
		{
			return stages.get_Count();
		}
	}

	public static class DungeonDifficulty
	{
		private int difficulty;
		private List_1<Dungeon> dungeons = new List_1<Dungeon>();
		private HashMap<Integer, Dungeon> dungeonsMap = new HashMap<Integer, Dungeon>();

		public static DungeonDifficulty read(Element e)
		{
			DungeonDifficulty o = new DungeonDifficulty();
			o.difficulty = getInt(e, "difficulty");
			o.dungeons = readList(e, "dungeons", Dungeon::read);
			// A repeated dungeonId within one difficulty keeps the later dungeon in the map, and
			// both stay in the indexed list.
			for (Dungeon item : o.dungeons)
			{
				o.dungeonsMap.put(item.dungeonId, item);
			}
			return o;
		}

		public Dungeon Get_dungeonsByIndex(int index)
		{
			return dungeons.get_Item(index);
		}

		public int Get_dungeonsCount()
		{
			return dungeons.get_Count();
		}

		public Dungeon GetDungeonById(int id)
		{
			return dungeonsMap.get(id);
		}
	}

	public static class Zone
	{
		private int id;
		/**
		 * 0 marks a zone outside any activity, as IsActivityZoneId tests.
		 */
		private int activityId;
		private List_1<DungeonDifficulty> dungeonDifficulties = new List_1<DungeonDifficulty>();
		private HashMap<Integer, DungeonDifficulty> dungeonDifficultiesMap = new HashMap<Integer, DungeonDifficulty>();

		public static Zone read(Element e)
		{
			Zone o = new Zone();
			o.id = getInt(e, "id");
			o.activityId = getInt(e, "activityId");
			o.dungeonDifficulties = readList(e, "dungeonDifficulties", DungeonDifficulty::read);
			for (DungeonDifficulty item : o.dungeonDifficulties)
			{
				// Keyed by difficulty value, so two tiers with the same difficulty leave only the
				// later one in the map.
				o.dungeonDifficultiesMap.put(item.difficulty, item);
			}
			return o;
		}

		public int get_id()
		{
			return id;
		}

		public int get_activityId()
		{
			return activityId;
		}

		/**
		 * Looks up by the difficulty value, not by list position.
		 */
		public DungeonDifficulty GetDungeonDifficultyByDifficulty(int id)
		{
			return dungeonDifficultiesMap.get(id);
		}
	}

	public static class TravelTrader
	{
		private int dungeonId;
		private int openNeedStars;

		public static TravelTrader read(Element e)
		{
			TravelTrader o = new TravelTrader();
			o.dungeonId = getInt(e, "dungeonId");
			o.openNeedStars = getInt(e, "openNeedStars");
			return o;
		}

		public int get_openNeedStars()
		{
			return openNeedStars;
		}
	}

	private List_1<Zone> zones = new List_1<Zone>();
	private List_1<TravelTrader> travelTraders = new List_1<TravelTrader>();
	private HashMap<Integer, Zone> zonesMap = new HashMap<Integer, Zone>();
	private HashMap<Integer, TravelTrader> travelTradersMap = new HashMap<Integer, TravelTrader>();

	@Override
	public void load(Element e)
	{
		zones = readList(e, "zones", Zone::read);
		travelTraders = readList(e, "travelTraders", TravelTrader::read);
		// The maps are not cleared first, so a second load keeps zones and traders whose ids
		// disappeared.
		for (Zone item : zones)
		{
			zonesMap.put(item.id, item);
		}
		for (TravelTrader item : travelTraders)
		{
			// Traders are keyed by dungeonId, so at most one trader per dungeon is reachable, and
			// a later one replaces an earlier one.
			travelTradersMap.put(item.dungeonId, item);
		}
	}

	public Zone Get_zonesByIndex(int index)
	{
		return zones.get_Item(index);
	}

	public int Get_zonesCount()
	{
		return zones.get_Count();
	}

	public Zone GetZoneById(int id)
	{
		return zonesMap.get(id);
	}

	/**
	 * Returns null for a dungeon without a trader.
	 */
	public TravelTrader GetTravelTradeByDungeonId(int id)
	{
		return travelTradersMap.get(id);
	}

	public Dungeon GetDungeonById(int dungeonId)
	{
		// Zones are scanned in list order and difficulties in their list order, and the first
		// difficulty holding the id wins. A dungeon id repeated across zones therefore resolves to
		// the earliest zone. Returns null when none match.
		for (Zone zone : zones)
		{
			for (DungeonDifficulty difficulty : zone.dungeonDifficulties)
			{
				Dungeon dungeon = difficulty.GetDungeonById(dungeonId);
				if (dungeon != null)
				{
					return dungeon;
				}
			}
		}
		return null;
	}

	// A zone that belongs to an activity names it by a non-zero activityId.
	public boolean IsActivityZoneId(int zoneId)
	{
		Zone zone = GetZoneById(zoneId);
		// An unknown zone id counts as not an activity zone rather than failing.
		return zone != null && zone.activityId != 0;
	}
}
