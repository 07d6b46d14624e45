/*
 * Holds one player's qin info state: the current question id, where 0 means none, the number of
 * questions answered in the run, a rank, and the current and best right streaks. genQuestionId
 * picks the next question by weight from the config package that matches the answer count. Once
 * the configured maximum is reached, it clears the question instead.
 */
package com.jalrevex.corgi.server.gameserver.qininfo.data;

import ClientServerCommon.QinInfoConfig;

import com.jalrevex.common.ValueRandomer;

public class QinInfoData
{
	private int											questionId;
	private int											continueAnswerCount;
	private int											rank;
	private int											continueRightCount;
	private int											maxContinueRightCount;
	/**
	 * Returns 0 and clears the question once the run is full; otherwise it draws a weighted
	 * question id, stores it and returns it.
	 */
	public int genQuestionId(QinInfoConfig qinInfoCfg)
	{
		if (alreadyMaxContinueAnswerCount(qinInfoCfg))
		{
			setQuestionId(0);
			return 0;
		}
		
		ValueRandomer random = new ValueRandomer();

		// The package, and therefore the pool of questions, depends on how many questions were
		// already answered in this run.
		QinInfoConfig.Package packageCfg = qinInfoCfg.GetPackageByContinueAnswerCount(continueAnswerCount);
		for (int i = 0; i < packageCfg.Get_QuestionsCount(); i++)
		{
			QinInfoConfig.Question questionCfg = packageCfg.Get_QuestionsByIndex(i);
			random.addValue(questionCfg.get_Weight(), questionCfg.get_QuestionId());
		}
		// This runs after every addValue and before RandomData.
		random.SetTotalValue(); // must call it.
		
		// The value is cast back to Integer because each addValue stored a question id.
		int questionId = (Integer) random.RandomData();
		setQuestionId(questionId);
		return questionId;
	}
	/**
	 * Counts up to the configured maximum and reports whether it did. For example, with a maximum
	 * of 10, a count of 9 becomes 10 and returns true, while a count of 10 stays 10 and returns
	 * false.
	 */
	public boolean addContinueAnswerCount(QinInfoConfig qinInfoCfg)
	{
		if (continueAnswerCount < qinInfoCfg.get_MaxContinueAnswerCount())
		{
			continueAnswerCount ++;
			return true;
		}
		return false;
	}
	/**
	 * The best streak only ever rises here. A streak of 4 against a best of 5 leaves the best at
	 * 5, and reaching 6 raises the best to 6.
	 */
	public void addContinueRightCount(QinInfoConfig qinInfoCfg)
	{
		continueRightCount++;
		if (continueRightCount > maxContinueRightCount)
			maxContinueRightCount = continueRightCount;
	}
	public boolean alreadyMaxContinueAnswerCount(QinInfoConfig qinInfoCfg)
	{
		return continueAnswerCount >= qinInfoCfg.get_MaxContinueAnswerCount();
	}
	/**
	 * 0 is the "no question" value that genQuestionId stores once the run is full.
	 */
	public boolean hasQuestion()
	{
		return questionId != 0;
	}
	public int getQuestionId()
	{
		return questionId;
	}
	public void setQuestionId(int questionId)
	{
		this.questionId = questionId;
	}
	public int getContinueAnswerCount()
	{
		return continueAnswerCount;
	}
	public void setContinueAnswerCount(int continueAnswerCount)
	{
		this.continueAnswerCount = continueAnswerCount;
	}
	public int getRank()
	{
		return rank;
	}
	public void setRank(int rank)
	{
		this.rank = rank;
	}
	public int getContinueRightCount()
	{
		return continueRightCount;
	}
	public void setContinueRightCount(int continueRightCount)
	{
		this.continueRightCount = continueRightCount;
	}
	public int getMaxContinueRightCount()
	{
		return maxContinueRightCount;
	}
	public void setMaxContinueRightCount(int maxContinueRightCount)
	{
		this.maxContinueRightCount = maxContinueRightCount;
	}
}
