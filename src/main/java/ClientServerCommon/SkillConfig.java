/*
 * Holds skill definitions and per-quality upgrade tables parsed from an XML element. load reads
 * the skills list and the upgrade-setting list first, then fills the two lookup maps from them, so
 * the id and quality-level lookups find entries only after load has run. Each nested type builds
 * itself from its own child element through its static read, and SkillUpgradeSetting also indexes
 * its upgrades by level inside its read. Index getters follow file order, map getters go by key,
 * and an unknown key gives null from HashMap.get.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class SkillConfig extends Configuration
{
	private List_1<Skill> skills = new List_1<Skill>();
	private List_1<SkillUpgradeSetting> skillUpgradeSettings = new List_1<SkillUpgradeSetting>();
	/**
	 * Keyed by Skill.id; when two skills share an id, the later one replaces the earlier here
	 * while both stay in skills, so Get_skillsCount can exceed the number of distinct ids.
	 */
	private HashMap<Integer, Skill> skillsById = new HashMap<Integer, Skill>();
	/**
	 * Keyed by each setting's qualityLevel, the same kind of number a Skill exposes through
	 * get_qualityLevel; a repeated quality level keeps the last setting.
	 */
	private HashMap<Integer, SkillUpgradeSetting> skillUpgradeSettingsByQualityLevel = new HashMap<Integer, SkillUpgradeSetting>();

	public static class Skill
	{
		private int id;
		private int qualityLevel;
		private List_1<SellReward> sellRewards = new List_1<SellReward>();

		public int get_id()
		{
			return id;
		}

		public int get_qualityLevel()
		{
			return qualityLevel;
		}

		// The rewards of the highest level the given skill level reaches.
		public List_1<Reward> GetSellRewards(int level)
		{
			// null means no entry has qualified yet; if the loop never sets it, the level is below
			// every entry.
			SellReward found = null;
			for (SellReward sellReward : sellRewards)
			{
				// Keeps the entry with the largest level not above the argument. With entries at
				// 1, 5 and 10, level 7 selects 5, level 10 selects 10 and level 0 selects none.
				// The strict > keeps the first of two entries with equal levels.
				if (sellReward.level <= level && (found == null || sellReward.level > found.level))
				{
					found = sellReward;
				}
			}
			// Returns the stored list itself when a match exists and a fresh empty list otherwise,
			// so callers never receive null.
			return found == null ? new List_1<Reward>() : found.rewards;
		}

		public static Skill read(Element e)
		{
			Skill item = new Skill();
			item.id = getInt(e, "id");
			item.qualityLevel = getInt(e, "qualityLevel");
			item.sellRewards = readList(e, "sellRewards", SellReward::read);
			return item;
		}
	}

	private static class SellReward
	{
		private int level;
		private List_1<Reward> rewards = new List_1<Reward>();

		public static SellReward read(Element e)
		{
			SellReward item = new SellReward();
			item.level = getInt(e, "level");
			item.rewards = readList(e, "rewards", Reward::read);
			return item;
		}
	}

	public static class SkillUpgradeSetting
	{
		private int qualityLevel;
		/**
		 * maxLevel is read on its own and is not compared with the number of upgrade entries.
		 */
		private int maxLevel;
		private List_1<SkillUpgrade> skillUpgrades = new List_1<SkillUpgrade>();
		/**
		 * Filled only in read, after skillUpgrades is parsed; a repeated level keeps the later
		 * entry, while Get_skillUpgradesByIndex still reaches both by position.
		 */
		private HashMap<Integer, SkillUpgrade> skillUpgradesByLevel = new HashMap<Integer, SkillUpgrade>();

		public int get_maxLevel()
		{
			return maxLevel;
		}

		public SkillUpgrade Get_skillUpgradesByIndex(int index)
		{
			return skillUpgrades.get(index);
		}

		public SkillUpgrade GetSkillUpgradeByLevel(int key)
		{
			return skillUpgradesByLevel.get(key);
		}

		public static SkillUpgradeSetting read(Element e)
		{
			SkillUpgradeSetting item = new SkillUpgradeSetting();
			item.qualityLevel = getInt(e, "qualityLevel");
			item.maxLevel = getInt(e, "maxLevel");
			item.skillUpgrades = readList(e, "skillUpgrades", SkillUpgrade::read);
			for (SkillUpgrade entry : item.skillUpgrades)
			{
				item.skillUpgradesByLevel.put(entry.level, entry);
			}
			return item;
		}
	}

	public static class SkillUpgrade
	{
		private int level;
		private int upgrateExperiences;
		private int supplyExperiences;
		private List_1<Cost> upgrateCosts = new List_1<Cost>();

		public int get_upgrateExperiences()
		{
			return upgrateExperiences;
		}

		public int get_supplyExperiences()
		{
			return supplyExperiences;
		}

		public int Get_upgrateCostsCount()
		{
			return upgrateCosts.size();
		}

		public Cost Get_upgrateCostsByIndex(int index)
		{
			return upgrateCosts.get(index);
		}

		public static SkillUpgrade read(Element e)
		{
			SkillUpgrade item = new SkillUpgrade();
			item.level = getInt(e, "level");
			item.upgrateExperiences = getInt(e, "upgrateExperiences");
			item.supplyExperiences = getInt(e, "supplyExperiences");
			item.upgrateCosts = readList(e, "upgrateCosts", Cost::read);
			return item;
		}
	}

	public int Get_skillsCount()
	{
		return skills.size();
	}

	public Skill Get_skillsByIndex(int index)
	{
		return skills.get(index);
	}

	public Skill GetSkillById(int key)
	{
		return skillsById.get(key);
	}

	public SkillUpgradeSetting GetSkillUpgradeSettingByQualityLevel(int key)
	{
		return skillUpgradeSettingsByQualityLevel.get(key);
	}

	@Override
	public void load(Element root)
	{
		// Both lists must be read before the loops below build the maps from them.
		this.skills = readList(root, "skills", Skill::read);
		this.skillUpgradeSettings = readList(root, "skillUpgradeSettings", SkillUpgradeSetting::read);
		for (Skill entry : this.skills)
		{
			this.skillsById.put(entry.id, entry);
		}
		for (SkillUpgradeSetting entry : this.skillUpgradeSettings)
		{
			this.skillUpgradeSettingsByQualityLevel.put(entry.qualityLevel, entry);
		}
	}
}
