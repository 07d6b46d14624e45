/*
 * Loads the adventure event configuration: a cost, a delay reward cap, a restore time string, and
 * tables of groups, worlds, adventures, scenes and five kinds of events. A group is picked by vip
 * level, and then a select set inside it is picked by player level. Each select names a WorldId
 * along with a probability and count caps, and a world lists adventure ids with weights. Worlds
 * and adventures are indexed by id in maps built at the end of load, while groups, scenes and
 * events are searched linearly on every call. Events refer to one another through their GoTo ids,
 * and GetEventById resolves any such id to an event object of one of the five kinds.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.DateTime;
import system.Collections.Generic.List_1;

public class MarvellousAdventureConfig extends Configuration
{
	/**
	 * Starts as a new Cost and is replaced only when a "Cost" child exists, so get_Cost does not
	 * return null.
	 */
	private Cost cost = new Cost();
	private int MaxDelayRewardCount;
	private String RestoreMarvellousTime = "";
	private List_1<MarvellousAdventureGroup> MarvellousAdventureGroups = new List_1<MarvellousAdventureGroup>();
	private List_1<MarvellousWorld> MarvellousWorlds = new List_1<MarvellousWorld>();
	private List_1<Marvellous> Marvellouses = new List_1<Marvellous>();
	private List_1<Scene> Scenes = new List_1<Scene>();
	private List_1<DialogEvent> DialogEvents = new List_1<DialogEvent>();
	private List_1<SelectionEvent> SelectionEvents = new List_1<SelectionEvent>();
	private List_1<CombatEvent> CombatEvents = new List_1<CombatEvent>();
	private List_1<BuyEvent> BuyEvents = new List_1<BuyEvent>();
	private List_1<RewardEvent> RewardEvents = new List_1<RewardEvent>();
	/**
	 * Both maps are filled from their lists at the end of load. If an id is repeated, the map
	 * keeps the later entry.
	 */
	private HashMap<Integer, Marvellous> marvellousesByMarvellousId = new HashMap<Integer, Marvellous>();
	private HashMap<Integer, MarvellousWorld> marvellousWorldsByWorldId = new HashMap<Integer, MarvellousWorld>();

	/**
	 * Private, and reached only through GetSceneAvailableZoneCountById. Marvellous also carries
	 * its own SceneId and AvailableZoneCount, which are read separately and not checked against
	 * this table.
	 */
	private static class Scene
	{
		private int SceneId;
		private int AvailableZoneCount;

		public static Scene read(Element e)
		{
			Scene item = new Scene();
			item.SceneId = getInt(e, "SceneId");
			item.AvailableZoneCount = getInt(e, "AvailableZoneCount");
			return item;
		}
	}

	public static class MarvellousAdventureGroup
	{
		/**
		 * The lowest vip level the group serves, as used by GetMarvellousAdventureGroupByVip. It
		 * has no getter.
		 */
		private int VipLevel;
		private int WorldId;
		private List_1<MarvellousWorldSelectSet> MarvellousWorldSelectSets = new List_1<MarvellousWorldSelectSet>();

		public int get_WorldId()
		{
			return WorldId;
		}

		// The set of the highest minimum player level the given level reaches.
		public MarvellousWorldSelectSet GetMarvellousSelectSetByPlayerLevel(int playerLevel)
		{
			// For example, sets at levels 1, 20 and 40 give the set at 20 for a player at level
			// 25, and null for a player below 1. When two sets have the same level, the first one
			// seen is kept because the test is strictly greater.
			MarvellousWorldSelectSet found = null;
			for (MarvellousWorldSelectSet set : MarvellousWorldSelectSets)
			{
				if (set.PlayerLevel <= playerLevel && (found == null || set.PlayerLevel > found.PlayerLevel))
				{
					found = set;
				}
			}
			return found;
		}

		public static MarvellousAdventureGroup read(Element e)
		{
			MarvellousAdventureGroup item = new MarvellousAdventureGroup();
			item.VipLevel = getInt(e, "VipLevel");
			item.WorldId = getInt(e, "WorldId");
			item.MarvellousWorldSelectSets = readList(e, "MarvellousWorldSelectSets", MarvellousWorldSelectSet::read);
			return item;
		}
	}

	public static class MarvellousWorldSelectSet
	{
		/**
		 * Compared against the player level by GetMarvellousSelectSetByPlayerLevel. It has no
		 * getter.
		 */
		private int PlayerLevel;
		private List_1<MarvellousWorldSelect> MarvellousWorldSelects = new List_1<MarvellousWorldSelect>();

		public int Get_MarvellousWorldSelectsCount()
		{
			return MarvellousWorldSelects.size();
		}

		public MarvellousWorldSelect Get_MarvellousWorldSelectsByIndex(int index)
		{
			return MarvellousWorldSelects.get(index);
		}

		public static MarvellousWorldSelectSet read(Element e)
		{
			MarvellousWorldSelectSet item = new MarvellousWorldSelectSet();
			item.PlayerLevel = getInt(e, "PlayerLevel");
			item.MarvellousWorldSelects = readList(e, "MarvellousWorldSelects", MarvellousWorldSelect::read);
			return item;
		}
	}

	public static class MarvellousWorldSelect
	{
		private int WorldId;
		private int DailyMaxCount;
		private int AllMaxCount;
		/**
		 * Read as a double. Nothing here checks that the values in one set add up to any
		 * particular total.
		 */
		private double Possibility;

		public int get_WorldId()
		{
			return WorldId;
		}

		public int get_DailyMaxCount()
		{
			return DailyMaxCount;
		}

		public int get_AllMaxCount()
		{
			return AllMaxCount;
		}

		public double get_Possibility()
		{
			return Possibility;
		}

		public static MarvellousWorldSelect read(Element e)
		{
			MarvellousWorldSelect item = new MarvellousWorldSelect();
			item.WorldId = getInt(e, "WorldId");
			item.DailyMaxCount = getInt(e, "DailyMaxCount");
			item.AllMaxCount = getInt(e, "AllMaxCount");
			item.Possibility = getDouble(e, "Possibility");
			return item;
		}
	}

	public static class MarvellousWorld
	{
		/**
		 * Key of marvellousWorldsByWorldId, which is how GetMarvellousWorldById finds the world.
		 */
		private int WorldId;
		private List_1<MarvellousSelect> MarvellousSelects = new List_1<MarvellousSelect>();

		public int Get_MarvellousSelectsCount()
		{
			return MarvellousSelects.size();
		}

		public MarvellousSelect Get_MarvellousSelectsByIndex(int index)
		{
			return MarvellousSelects.get(index);
		}

		public static MarvellousWorld read(Element e)
		{
			MarvellousWorld item = new MarvellousWorld();
			item.WorldId = getInt(e, "WorldId");
			item.MarvellousSelects = readList(e, "MarvellousSelects", MarvellousSelect::read);
			return item;
		}
	}

	public static class MarvellousSelect
	{
		private int MarvellousId;
		/**
		 * A plain integer read as given. Nothing here normalises the weights or checks that they
		 * are positive.
		 */
		private int Weight;

		public int get_MarvellousId()
		{
			return MarvellousId;
		}

		public int get_Weight()
		{
			return Weight;
		}

		public static MarvellousSelect read(Element e)
		{
			MarvellousSelect item = new MarvellousSelect();
			item.MarvellousId = getInt(e, "MarvellousId");
			item.Weight = getInt(e, "Weight");
			return item;
		}
	}

	public static class Marvellous
	{
		/**
		 * Key of marvellousesByMarvellousId. It has no getter, so the adventure is reached only
		 * through GetMarvellousById.
		 */
		private int MarvellousId;
		private int SceneId;
		private int AvailableZoneCount;
		private List_1<MarvellousScenario> MarvellousScenarios = new List_1<MarvellousScenario>();

		public int get_SceneId()
		{
			return SceneId;
		}

		public int get_AvailableZoneCount()
		{
			return AvailableZoneCount;
		}

		public int Get_MarvellousScenariosCount()
		{
			return MarvellousScenarios.size();
		}

		public MarvellousScenario Get_MarvellousScenariosByIndex(int index)
		{
			return MarvellousScenarios.get(index);
		}

		public static Marvellous read(Element e)
		{
			Marvellous item = new Marvellous();
			item.MarvellousId = getInt(e, "MarvellousId");
			item.SceneId = getInt(e, "SceneId");
			item.AvailableZoneCount = getInt(e, "AvailableZoneCount");
			item.MarvellousScenarios = readList(e, "MarvellousScenarios", MarvellousScenario::read);
			return item;
		}
	}

	public static class MarvellousScenario
	{
		private int ScenarioId;
		/**
		 * An event id of the kind that GetEventById and GetEventTypeById resolve.
		 */
		private int StartEventId;

		public int get_ScenarioId()
		{
			return ScenarioId;
		}

		public int get_StartEventId()
		{
			return StartEventId;
		}

		public static MarvellousScenario read(Element e)
		{
			MarvellousScenario item = new MarvellousScenario();
			item.ScenarioId = getInt(e, "ScenarioId");
			item.StartEventId = getInt(e, "StartEventId");
			return item;
		}
	}

	public static class DialogEvent
	{
		/**
		 * Has no getter. It is read only by the search in GetEventById, as are the EventId fields
		 * of SelectionEvent, BuyEvent and the others.
		 */
		private int EventId;
		private int GoToEventId;

		public int get_GoToEventId()
		{
			return GoToEventId;
		}

		public static DialogEvent read(Element e)
		{
			DialogEvent item = new DialogEvent();
			item.EventId = getInt(e, "EventId");
			item.GoToEventId = getInt(e, "GoToEventId");
			return item;
		}
	}

	public static class SelectionEvent
	{
		private int EventId;
		private List_1<SelectionItem> selectionItem = new List_1<SelectionItem>();

		public int Get_SelectionItemCount()
		{
			return selectionItem.size();
		}

		public SelectionItem Get_SelectionItemByIndex(int index)
		{
			return selectionItem.get(index);
		}

		public static SelectionEvent read(Element e)
		{
			SelectionEvent item = new SelectionEvent();
			item.EventId = getInt(e, "EventId");
			// The list is read under the singular key "SelectionItem", while the field and
			// accessors use their own names.
			item.selectionItem = readList(e, "SelectionItem", SelectionItem::read);
			return item;
		}
	}

	public static class SelectionItem
	{
		private int GoToEventId;

		public int get_GoToEventId()
		{
			return GoToEventId;
		}

		public static SelectionItem read(Element e)
		{
			SelectionItem item = new SelectionItem();
			item.GoToEventId = getInt(e, "GoToEventId");
			return item;
		}
	}

	public static class CombatEvent
	{
		private int EventId;
		private int RobotId;
		private String RobotName = "";
		private int SceneId;
		private int MaxRound;
		private int MaxRoundWhoWin;
		private int FleeGoToEventId;

		public int get_EventId()
		{
			return EventId;
		}

		public int get_RobotId()
		{
			return RobotId;
		}

		public String get_RobotName()
		{
			return RobotName;
		}

		public int get_SceneId()
		{
			return SceneId;
		}

		public int get_MaxRound()
		{
			return MaxRound;
		}

		public int get_MaxRoundWhoWin()
		{
			return MaxRoundWhoWin;
		}

		public int get_FleeGoToEventId()
		{
			return FleeGoToEventId;
		}

		public static CombatEvent read(Element e)
		{
			CombatEvent item = new CombatEvent();
			item.EventId = getInt(e, "EventId");
			item.RobotId = getInt(e, "RobotId");
			// The only string in the event types, read with getStr.
			item.RobotName = getStr(e, "RobotName");
			item.SceneId = getInt(e, "SceneId");
			item.MaxRound = getInt(e, "MaxRound");
			item.MaxRoundWhoWin = getInt(e, "MaxRoundWhoWin");
			item.FleeGoToEventId = getInt(e, "FleeGoToEventId");
			return item;
		}
	}

	public static class BuyEvent
	{
		private int EventId;
		/**
		 * Stays a new Cost when the element has no "Costs" child, in the same way as the top-level
		 * cost.
		 */
		private Cost Costs = new Cost();
		private List_1<Reward> Rewards = new List_1<Reward>();
		private int BuyGoToEventId;
		private int RefuseBuyGoToEventId;

		public Cost get_Costs()
		{
			return Costs;
		}

		public int Get_RewardsCount()
		{
			return Rewards.size();
		}

		public Reward Get_RewardsByIndex(int index)
		{
			return Rewards.get(index);
		}

		public int get_BuyGoToEventId()
		{
			return BuyGoToEventId;
		}

		public int get_RefuseBuyGoToEventId()
		{
			return RefuseBuyGoToEventId;
		}

		public static BuyEvent read(Element e)
		{
			BuyEvent item = new BuyEvent();
			item.EventId = getInt(e, "EventId");
			if (e.element("Costs") != null)
			{
				item.Costs = Cost.read(e.element("Costs"));
			}
			item.Rewards = readList(e, "Rewards", Reward::read);
			item.BuyGoToEventId = getInt(e, "BuyGoToEventId");
			item.RefuseBuyGoToEventId = getInt(e, "RefuseBuyGoToEventId");
			return item;
		}
	}

	public static class RewardEvent
	{
		private int EventId;
		private int RewardType;
		private int GoToEventId;
		/**
		 * Held as a long and read with getLong, unlike the int fields around it.
		 */
		private long DelayTime;
		private List_1<Reward> FixedRewards = new List_1<Reward>();
		private List_1<Reward> DelayRewards = new List_1<Reward>();
		/**
		 * Read with getInts into boxed values, and Get_RandRewardSetsByIndex unboxes each one on
		 * return.
		 */
		private List_1<Integer> RandRewardSets = new List_1<Integer>();

		public int get_EventId()
		{
			return EventId;
		}

		public int get_RewardType()
		{
			return RewardType;
		}

		public int get_GoToEventId()
		{
			return GoToEventId;
		}

		public long get_DelayTime()
		{
			return DelayTime;
		}

		public int Get_FixedRewardsCount()
		{
			return FixedRewards.size();
		}

		public Reward Get_FixedRewardsByIndex(int index)
		{
			return FixedRewards.get(index);
		}

		public int Get_DelayRewardsCount()
		{
			return DelayRewards.size();
		}

		public Reward Get_DelayRewardsByIndex(int index)
		{
			return DelayRewards.get(index);
		}

		public int Get_RandRewardSetsCount()
		{
			return RandRewardSets.size();
		}

		public int Get_RandRewardSetsByIndex(int index)
		{
			return RandRewardSets.get(index);
		}

		public static RewardEvent read(Element e)
		{
			RewardEvent item = new RewardEvent();
			item.EventId = getInt(e, "EventId");
			item.RewardType = getInt(e, "RewardType");
			item.GoToEventId = getInt(e, "GoToEventId");
			item.DelayTime = getLong(e, "DelayTime");
			item.FixedRewards = readList(e, "FixedRewards", Reward::read);
			item.DelayRewards = readList(e, "DelayRewards", Reward::read);
			item.RandRewardSets = getInts(e, "RandRewardSets");
			return item;
		}
	}

	public Cost get_Cost()
	{
		return cost;
	}

	public int get_MaxDelayRewardCount()
	{
		return MaxDelayRewardCount;
	}

	public String get_RestoreMarvellousTime()
	{
		return RestoreMarvellousTime;
	}

	public Marvellous GetMarvellousById(int key)
	{
		return marvellousesByMarvellousId.get(key);
	}

	public MarvellousWorld GetMarvellousWorldById(int key)
	{
		return marvellousWorldsByWorldId.get(key);
	}

	// The group of the highest minimum vip level the given vip level reaches.
	public MarvellousAdventureGroup GetMarvellousAdventureGroupByVip(int vipLevel)
	{
		// Uses the same rule as the select-set search: the highest VipLevel not above the given
		// level wins, ties keep the first one, and null is returned when every group needs more.
		// For example, groups at 0 and 5 give the group at 0 for vip 3 and the group at 5 for vip
		// 7.
		MarvellousAdventureGroup found = null;
		for (MarvellousAdventureGroup group : MarvellousAdventureGroups)
		{
			if (group.VipLevel <= vipLevel && (found == null || group.VipLevel > found.VipLevel))
			{
				found = group;
			}
		}
		return found;
	}

	public int GetSceneAvailableZoneCountById(int sceneId)
	{
		// A linear scan. An unknown scene id gives 0, which cannot be told apart from a scene
		// configured with 0 zones.
		for (Scene scene : Scenes)
		{
			if (scene.SceneId == sceneId)
			{
				return scene.AvailableZoneCount;
			}
		}
		return 0;
	}

	// Events of all kinds share one id space; the type tells which kind the id names.
	public Object GetEventById(int eventId)
	{
		// Kinds are searched in a fixed order, dialog, selection, combat, buy, reward, and the
		// first match is returned, so an id present in two kinds resolves to the earlier kind.
		// Returns null when no kind holds the id. The result is an Object, so check its type
		// before casting.
		for (DialogEvent event : DialogEvents)
		{
			if (event.EventId == eventId)
			{
				return event;
			}
		}
		for (SelectionEvent event : SelectionEvents)
		{
			if (event.EventId == eventId)
			{
				return event;
			}
		}
		for (CombatEvent event : CombatEvents)
		{
			if (event.EventId == eventId)
			{
				return event;
			}
		}
		for (BuyEvent event : BuyEvents)
		{
			if (event.EventId == eventId)
			{
				return event;
			}
		}
		for (RewardEvent event : RewardEvents)
		{
			if (event.EventId == eventId)
			{
				return event;
			}
		}
		return null;
	}

	// 1 dialog, 2 selection, 3 combat, 4 buy, 5 reward; 0 for an unknown id.
	public int GetEventTypeById(int eventId)
	{
		// Built on GetEventById, so it performs the same scans. A null result fails every
		// instanceof test and falls through to 0.
		Object event = GetEventById(eventId);
		if (event instanceof DialogEvent)
		{
			return 1;
		}
		if (event instanceof SelectionEvent)
		{
			return 2;
		}
		if (event instanceof CombatEvent)
		{
			return 3;
		}
		if (event instanceof BuyEvent)
		{
			return 4;
		}
		if (event instanceof RewardEvent)
		{
			return 5;
		}
		return 0;
	}

	public DateTime toResetTime(String time)
	{
		// Passes the string unchanged to parseDateTime from the base class, so the format accepted
		// is whatever that method parses.
		return parseDateTime(time);
	}

	@Override
	public void load(Element root)
	{
		// The child is looked up twice. When it is missing, the test stops a null element from
		// reaching Cost.read and keeps the default Cost set on the field.
		if (root.element("Cost") != null)
		{
			this.cost = Cost.read(root.element("Cost"));
		}
		this.MaxDelayRewardCount = getInt(root, "MaxDelayRewardCount");
		this.RestoreMarvellousTime = getStr(root, "RestoreMarvellousTime");
		// Every list is read before the two maps are built below, because the maps are filled from
		// these lists.
		this.MarvellousAdventureGroups = readList(root, "MarvellousAdventureGroups", MarvellousAdventureGroup::read);
		this.MarvellousWorlds = readList(root, "MarvellousWorlds", MarvellousWorld::read);
		this.Marvellouses = readList(root, "Marvellouses", Marvellous::read);
		this.Scenes = readList(root, "Scenes", Scene::read);
		this.DialogEvents = readList(root, "DialogEvents", DialogEvent::read);
		this.SelectionEvents = readList(root, "SelectionEvents", SelectionEvent::read);
		this.CombatEvents = readList(root, "CombatEvents", CombatEvent::read);
		this.BuyEvents = readList(root, "BuyEvents", BuyEvent::read);
		this.RewardEvents = readList(root, "RewardEvents", RewardEvent::read);
		for (Marvellous entry : this.Marvellouses)
		{
			this.marvellousesByMarvellousId.put(entry.MarvellousId, entry);
		}
		for (MarvellousWorld entry : this.MarvellousWorlds)
		{
			this.marvellousWorldsByWorldId.put(entry.WorldId, entry);
		}
	}
}
