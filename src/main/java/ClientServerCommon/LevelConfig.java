/*
 * Loads the player level table and a table of function unlock settings. After the level list is
 * read, load indexes the levels in a map keyed by level number. Function settings are searched
 * linearly on each query, and a default is returned when a function is absent.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class LevelConfig extends Configuration
{
	private int playerMaxLevel;
	private List_1<Level> levels = new List_1<Level>();
	private List_1<OpenFunction> openFunctions = new List_1<OpenFunction>();
	/**
	 * Keyed by Level.level, which has no getter of its own. If a level appears twice in the list,
	 * the map keeps the later entry.
	 */
	private HashMap<Integer, Level> levelsByLevel = new HashMap<Integer, Level>();

	public static class Level
	{
		private int level;
		private int playerExp;
		private List_1<Reward> rewards = new List_1<Reward>();

		public int get_playerExp()
		{
			return playerExp;
		}

		public List_1<Reward> get_rewards()
		{
			return rewards;
		}

		public static Level read(Element e)
		{
			Level item = new Level();
			item.level = getInt(e, "level");
			item.playerExp = getInt(e, "playerExp");
			item.rewards = readList(e, "rewards", Reward::read);
			return item;
		}
	}

	private static class OpenFunction
	{
		private int function;
		private int playerLevel;
		private boolean isOpen;

		public static OpenFunction read(Element e)
		{
			OpenFunction item = new OpenFunction();
			item.function = getInt(e, "function");
			item.playerLevel = getInt(e, "playerLevel");
			item.isOpen = getBool(e, "isOpen");
			return item;
		}
	}

	public int get_playerMaxLevel()
	{
		return playerMaxLevel;
	}

	public Level GetLevelByLevel(int key)
	{
		// Returns null for a level not in the table, for example one above the highest level
		// configured.
		return levelsByLevel.get(key);
	}

	// A function missing from the table is off.
	public boolean GetFunctionStatusByOpenFunction(int function)
	{
		// The first entry with a matching function decides the result, and later duplicates are
		// ignored. The same rule applies in GetPlayerLevelByOpenFunciton.
		for (OpenFunction openFunction : openFunctions)
		{
			if (openFunction.function == function)
			{
				return openFunction.isOpen;
			}
		}
		return false;
	}

	// A function missing from the table needs no level.
	public int GetPlayerLevelByOpenFunciton(int function)
	{
		for (OpenFunction openFunction : openFunctions)
		{
			if (openFunction.function == function)
			{
				return openFunction.playerLevel;
			}
		}
		return 0;
	}

	@Override
	public void load(Element root)
	{
		// Read separately from the level list, and nothing here checks it against the highest
		// level actually present.
		this.playerMaxLevel = getInt(root, "playerMaxLevel");
		this.levels = readList(root, "levels", Level::read);
		this.openFunctions = readList(root, "openFunctions", OpenFunction::read);
		for (Level entry : this.levels)
		{
			this.levelsByLevel.put(entry.level, entry);
		}
	}
}
