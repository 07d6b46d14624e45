/*
 * Loads quest definitions and a daily reset time. Each quest has type, event and reset types, a
 * step count, a loop flag, a list of conditions and a list of rewards. load reads the reset time
 * and the quests, then indexes the quests by questId for GetQuestById. Condition values are not
 * exposed directly: callers pass a Condition and their own number to CompareConditionValue, which
 * reads the private compare and value fields.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.DateTime;
import system.Collections.Generic.List_1;

public class QuestConfig extends Configuration
{
	private DateTime dailyResetDateTime = new DateTime(0);
	private List_1<Quest> quests = new List_1<Quest>();
	private HashMap<Integer, Quest> questsByQuestId = new HashMap<Integer, Quest>();

	public static class Quest
	{
		private int questId;
		private int type;
		private int eventType;
		private int resetType;
		private int totalStepCount;
		private boolean loopEvent;
		private List_1<Condition> conditions = new List_1<Condition>();
		private List_1<Reward> rewards = new List_1<Reward>();

		public int get_questId()
		{
			return questId;
		}

		public int get_type()
		{
			return type;
		}

		public int get_eventType()
		{
			return eventType;
		}

		public int get_resetType()
		{
			return resetType;
		}

		public int get_totalStepCount()
		{
			return totalStepCount;
		}

		public boolean get_loopEvent()
		{
			return loopEvent;
		}

		public int Get_conditionsCount()
		{
			return conditions.size();
		}

		public int Get_rewardsCount()
		{
			return rewards.size();
		}

		public Reward Get_rewardsByIndex(int index)
		{
			return rewards.get(index);
		}

		/**
		 * Returns the stored list itself, so any change a caller makes to it changes the loaded
		 * quest.
		 */
		public List_1<Reward> get_rewards()
		{
			return rewards;
		}

		public Condition GetConditionByIndex(int index)
		{
			return conditions.get(index);
		}

		public static Quest read(Element e)
		{
			Quest item = new Quest();
			item.questId = getInt(e, "questId");
			item.type = getInt(e, "type");
			item.eventType = getInt(e, "eventType");
			item.resetType = getInt(e, "resetType");
			item.totalStepCount = getInt(e, "totalStepCount");
			item.loopEvent = getBool(e, "loopEvent");
			item.conditions = readList(e, "conditions", Condition::read);
			item.rewards = readList(e, "rewards", Reward::read);
			return item;
		}
	}

	public static class Condition
	{
		private int type;
		private int phase;
		private int questId;
		private int questType;
		private String compare = "";
		private int value;

		public int get_type()
		{
			return type;
		}

		public int get_phase()
		{
			return phase;
		}

		public int get_questId()
		{
			return questId;
		}

		public int get_questType()
		{
			return questType;
		}

		public static Condition read(Element e)
		{
			Condition item = new Condition();
			item.type = getInt(e, "type");
			item.phase = getInt(e, "phase");
			item.questId = getInt(e, "questId");
			item.questType = getInt(e, "questType");
			item.compare = getStr(e, "compare");
			item.value = getInt(e, "value");
			return item;
		}
	}

	public DateTime get_dailyResetDateTime()
	{
		return dailyResetDateTime;
	}

	public Quest Get_questsByIndex(int index)
	{
		return quests.get(index);
	}

	/**
	 * Also returns the stored list rather than a copy; adding or removing quests through it does
	 * not update questsByQuestId.
	 */
	public List_1<Quest> get_quests()
	{
		return quests;
	}

	public Quest GetQuestById(int key)
	{
		return questsByQuestId.get(key);
	}

	// Compares the value with the condition's value by its compare operator.
	public static boolean CompareConditionValue(Condition condition, int value)
	{
		// Any operator string not listed here, including "==", falls through to the equality test;
		// a null compare would make the String switch throw NullPointerException.
		switch (condition.compare)
		{
		case ">=":
			// The caller's value is the left operand: with compare ">=" and a condition value of
			// 10, a value of 12 gives true and a value of 9 gives false.
			return value >= condition.value;
		case "<=":
			return value <= condition.value;
		case ">":
			return value > condition.value;
		case "<":
			return value < condition.value;
		case "!=":
			return value != condition.value;
		default:
			return value == condition.value;
		}
	}

	@Override
	public void load(Element root)
	{
		this.dailyResetDateTime = getDateTime(root, "dailyResetDateTime");
		this.quests = readList(root, "quests", Quest::read);
		for (Quest entry : this.quests)
		{
			this.questsByQuestId.put(entry.questId, entry);
		}
	}
}
