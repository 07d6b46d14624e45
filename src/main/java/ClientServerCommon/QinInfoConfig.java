/*
 * Loads the settings of a question-and-answer activity: answer limits, a recover time, the
 * continue-answer reward set ids, answer costs, question packages keyed by a continue answer
 * count, and a flat question list. load reads the scalar values first, then the optional
 * ContinueRewards element, then the three lists. It finishes by indexing only the top-level
 * Questions by QuestionId. Packages keep their own Question lists, which GetQuestionById does not
 * see; callers reach them through GetPackageByContinueAnswerCount.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class QinInfoConfig extends Configuration
{
	private int MaxQinAnswerCount;
	private int MaxContinueAnswerCount;
	private int RecoverTime;
	/**
	 * Starts as an empty ContinueReward, so get_ContinueRewards never returns null, even when the
	 * XML has no ContinueRewards element; both of its ids are then 0.
	 */
	private ContinueReward ContinueRewards = new ContinueReward();
	private List_1<Cost> AnswerCost = new List_1<Cost>();
	private List_1<Package> Packages = new List_1<Package>();
	private List_1<Question> Questions = new List_1<Question>();
	private HashMap<Integer, Question> questionsByQuestionId = new HashMap<Integer, Question>();

	public static class ContinueReward
	{
		private int FixRewardSetId;
		private int RandomRewardSetId;

		public int get_FixRewardSetId()
		{
			return FixRewardSetId;
		}

		public int get_RandomRewardSetId()
		{
			return RandomRewardSetId;
		}

		public static ContinueReward read(Element e)
		{
			ContinueReward item = new ContinueReward();
			item.FixRewardSetId = getInt(e, "FixRewardSetId");
			item.RandomRewardSetId = getInt(e, "RandomRewardSetId");
			return item;
		}
	}

	public static class Package
	{
		/**
		 * Threshold that GetPackageByContinueAnswerCount compares against the caller's count; it
		 * has no getter.
		 */
		private int ContinueAnswerCount;
		private List_1<Question> Questions = new List_1<Question>();

		public int Get_QuestionsCount()
		{
			return Questions.size();
		}

		public Question Get_QuestionsByIndex(int index)
		{
			return Questions.get(index);
		}

		public static Package read(Element e)
		{
			Package item = new Package();
			item.ContinueAnswerCount = getInt(e, "ContinueAnswerCount");
			item.Questions = readList(e, "Questions", Question::read);
			return item;
		}
	}

	public static class Question
	{
		private int QuestionId;
		private int Weight;
		private int RightAnswer;
		private List_1<Reward> Rewards = new List_1<Reward>();

		public int get_QuestionId()
		{
			return QuestionId;
		}

		public int get_Weight()
		{
			return Weight;
		}

		public int get_RightAnswer()
		{
			return RightAnswer;
		}

		public int Get_RewardsCount()
		{
			return Rewards.size();
		}

		public Reward Get_RewardsByIndex(int index)
		{
			return Rewards.get(index);
		}

		public static Question read(Element e)
		{
			Question item = new Question();
			item.QuestionId = getInt(e, "QuestionId");
			item.Weight = getInt(e, "Weight");
			item.RightAnswer = getInt(e, "RightAnswer");
			item.Rewards = readList(e, "Rewards", Reward::read);
			return item;
		}
	}

	public int get_MaxQinAnswerCount()
	{
		return MaxQinAnswerCount;
	}

	public int get_MaxContinueAnswerCount()
	{
		return MaxContinueAnswerCount;
	}

	public int get_RecoverTime()
	{
		return RecoverTime;
	}

	public ContinueReward get_ContinueRewards()
	{
		return ContinueRewards;
	}

	public int Get_AnswerCostCount()
	{
		return AnswerCost.size();
	}

	public Cost Get_AnswerCostByIndex(int index)
	{
		return AnswerCost.get(index);
	}

	public Question GetQuestionById(int key)
	{
		return questionsByQuestionId.get(key);
	}

	// The package of the highest continue count the given count reaches.
	public Package GetPackageByContinueAnswerCount(int continueAnswerCount)
	{
		// Example: with packages whose ContinueAnswerCount is 0, 3 and 5 and an input of 4, the
		// loop skips 5, takes 0 and then 3, and returns the package for 3. An input below every
		// threshold, or an empty package list, returns null.
		Package found = null;
		for (Package pack : Packages)
		{
			// The strict > keeps the first of several packages that share the same count.
			if (pack.ContinueAnswerCount <= continueAnswerCount && (found == null || pack.ContinueAnswerCount > found.ContinueAnswerCount))
			{
				found = pack;
			}
		}
		return found;
	}

	@Override
	public void load(Element root)
	{
		this.MaxQinAnswerCount = getInt(root, "MaxQinAnswerCount");
		this.MaxContinueAnswerCount = getInt(root, "MaxContinueAnswerCount");
		this.RecoverTime = getInt(root, "RecoverTime");
		// The element is read only when present, so a missing element leaves the default object in
		// place rather than passing null to ContinueReward.read.
		if (root.element("ContinueRewards") != null)
		{
			this.ContinueRewards = ContinueReward.read(root.element("ContinueRewards"));
		}
		this.AnswerCost = readList(root, "AnswerCost", Cost::read);
		this.Packages = readList(root, "Packages", Package::read);
		this.Questions = readList(root, "Questions", Question::read);
		// Only the top-level Questions are indexed; when a QuestionId repeats, the last entry is
		// kept.
		for (Question entry : this.Questions)
		{
			this.questionsByQuestionId.put(entry.QuestionId, entry);
		}
	}
}
