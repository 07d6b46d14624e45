/*
 * Loads a layered-floor configuration from an XML element: a shop flag, two weekly rank reset time
 * strings, floors, challenges, rank rewards and rank display rules. load reads every list through
 * the inherited helpers, then indexes floors by Layer and challenges by Layers so callers can look
 * them up directly. The lists stay available for counted, indexed access in document order. Each
 * nested class builds itself from its own element in a static read, which is the only place its
 * fields are set. The lookup maps are filled only by load, so GetFloorByLayer and
 * GetChallengeByLayers return null before load runs or for a layer not in the data.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.DateTime;
import system.Collections.Generic.List_1;

public class MelaleucaFloorConfig extends Configuration
{
	private boolean IsMelaleucaShopOpen;
	private String ThisWeeekRankResetTime = "";
	private String LastWeekRankResetTime = "";
	private List_1<Floor> Floors = new List_1<Floor>();
	private List_1<Challenge> Challenges = new List_1<Challenge>();
	private List_1<RankReward> RankRewards = new List_1<RankReward>();
	private List_1<RankShowRule> RankShowRules = new List_1<RankShowRule>();
	/**
	 * Filled from Floors at the end of load. HashMap.put lets a later floor with a repeated Layer
	 * replace the earlier one: two floors with Layer 3 leave only the second reachable here, while
	 * both stay in Floors.
	 */
	private HashMap<Integer, Floor> floorsByLayer = new HashMap<Integer, Floor>();
	/**
	 * Keyed by each Challenge's Layers field and built in load after Challenges is read. A
	 * repeated key keeps the last entry.
	 */
	private HashMap<Integer, Challenge> challengesByLayers = new HashMap<Integer, Challenge>();

	public static class Floor
	{
		private int Layer;
		private int CombatMaxRound;
		private List_1<Npc> Npcs = new List_1<Npc>();
		private List_1<Reward> FirstPassReward = new List_1<Reward>();
		private List_1<Reward> PassReward = new List_1<Reward>();

		public int get_CombatMaxRound()
		{
			return CombatMaxRound;
		}

		public int Get_NpcsCount()
		{
			return Npcs.size();
		}

		public Npc Get_NpcsByIndex(int index)
		{
			return Npcs.get(index);
		}

		public int Get_FirstPassRewardCount()
		{
			return FirstPassReward.size();
		}

		public Reward Get_FirstPassRewardByIndex(int index)
		{
			return FirstPassReward.get(index);
		}

		public int Get_PassRewardCount()
		{
			return PassReward.size();
		}

		public Reward Get_PassRewardByIndex(int index)
		{
			return PassReward.get(index);
		}

		/**
		 * Reads the layer used as the floorsByLayer key and the combat round cap, then reads three
		 * child lists through readList, each item built with its own read.
		 */
		public static Floor read(Element e)
		{
			Floor item = new Floor();
			item.Layer = getInt(e, "Layer");
			item.CombatMaxRound = getInt(e, "CombatMaxRound");
			item.Npcs = readList(e, "Npcs", Npc::read);
			item.FirstPassReward = readList(e, "FirstPassReward", Reward::read);
			item.PassReward = readList(e, "PassReward", Reward::read);
			return item;
		}
	}

	/**
	 * Challenge settings keyed by Layers. Layers has no getter, so outside this config it is
	 * reachable only as the GetChallengeByLayers key.
	 */
	public static class Challenge
	{
		private int Layers;
		private int OpenByLayer;
		private boolean IsConsequent;
		private int ConsequentLimit;

		public int get_OpenByLayer()
		{
			return OpenByLayer;
		}

		public boolean get_IsConsequent()
		{
			return IsConsequent;
		}

		public int get_ConsequentLimit()
		{
			return ConsequentLimit;
		}

		public static Challenge read(Element e)
		{
			Challenge item = new Challenge();
			item.Layers = getInt(e, "Layers");
			item.OpenByLayer = getInt(e, "OpenByLayer");
			item.IsConsequent = getBool(e, "IsConsequent");
			item.ConsequentLimit = getInt(e, "ConsequentLimit");
			return item;
		}
	}

	/**
	 * A rank reward band holding a From value and its rewards. Nothing here matches a rank to a
	 * band, so callers walk the bands in file order through the indexed getters.
	 */
	public static class RankReward
	{
		private int From;
		private List_1<Reward> Rewards = new List_1<Reward>();

		public int get_From()
		{
			return From;
		}

		public int Get_RewardsCount()
		{
			return Rewards.size();
		}

		public Reward Get_RewardsByIndex(int index)
		{
			return Rewards.get(index);
		}

		public static RankReward read(Element e)
		{
			RankReward item = new RankReward();
			item.From = getInt(e, "From");
			item.Rewards = readList(e, "Rewards", Reward::read);
			return item;
		}
	}

	public static class RankShowRule
	{
		private int From;
		private int Step;

		public int get_From()
		{
			return From;
		}

		public int get_Step()
		{
			return Step;
		}

		public static RankShowRule read(Element e)
		{
			RankShowRule item = new RankShowRule();
			item.From = getInt(e, "From");
			item.Step = getInt(e, "Step");
			return item;
		}
	}

	public boolean get_IsMelaleucaShopOpen()
	{
		return IsMelaleucaShopOpen;
	}

	public String get_ThisWeeekRankResetTime()
	{
		return ThisWeeekRankResetTime;
	}

	public String get_LastWeekRankResetTime()
	{
		return LastWeekRankResetTime;
	}

	public int Get_FloorsCount()
	{
		return Floors.size();
	}

	public int Get_RankRewardsCount()
	{
		return RankRewards.size();
	}

	public RankReward Get_RankRewardsByIndex(int index)
	{
		return RankRewards.get(index);
	}

	public int Get_RankShowRulesCount()
	{
		return RankShowRules.size();
	}

	public RankShowRule Get_RankShowRulesByIndex(int index)
	{
		return RankShowRules.get(index);
	}

	public Floor GetFloorByLayer(int key)
	{
		return floorsByLayer.get(key);
	}

	public Challenge GetChallengeByLayers(int key)
	{
		return challengesByLayers.get(key);
	}

	/**
	 * Converts a time string, such as the two reset times above, through the inherited
	 * parseDateTime. The accepted format is whatever that parser takes.
	 */
	public DateTime ToDateTime(String time)
	{
		return parseDateTime(time);
	}

	@Override
	public void load(Element root)
	{
		this.IsMelaleucaShopOpen = getBool(root, "IsMelaleucaShopOpen");
		this.ThisWeeekRankResetTime = getStr(root, "ThisWeeekRankResetTime");
		this.LastWeekRankResetTime = getStr(root, "LastWeekRankResetTime");
		// Each list is replaced as a whole. The index loops below must run after both Floors and
		// Challenges are assigned, since they read the freshly loaded lists.
		this.Floors = readList(root, "Floors", Floor::read);
		this.Challenges = readList(root, "Challenges", Challenge::read);
		this.RankRewards = readList(root, "RankRewards", RankReward::read);
		this.RankShowRules = readList(root, "RankShowRules", RankShowRule::read);
		for (Floor entry : this.Floors)
		{
			this.floorsByLayer.put(entry.Layer, entry);
		}
		for (Challenge entry : this.Challenges)
		{
			this.challengesByLayers.put(entry.Layers, entry);
		}
	}
}
