/*
 * Tracks a player's answer charges, which regenerate over time. A charge is added for every full
 * RecoverTime milliseconds, up to MaxQinAnswerCount. The count is brought up to date lazily
 * whenever it is tested or changed, so the stored count may be stale until refresh runs.
 */
package com.jalrevex.corgi.server.gameserver.qininfo.data.struct;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.QinInfoConfig;

public class QinInfoAnswerCount
{
	// 答题次数
	private int 				answerCount;

	// 答题次数恢复时间点
	private long 				answerCountRecoverTime;
	
	/**
	 * A negative change spends charges and is refused if the count would drop below 0. A positive
	 * change is not capped at the maximum.
	 */
	public boolean addAnswerCount(int change, ConfigDatabase cd)
	{
		if (testAddAnswerCount(change, cd))
		{
			answerCount += change;
			return true;
		}
		return false;
	}
	public boolean testAddAnswerCount(int change, ConfigDatabase cd)
	{
		refresh_answerCount(cd);
		if (answerCount + change < 0)
			return false;
		return true;
	}
	
	/**
	 * Returns whether the count or the timer changed.
	 */
	private boolean refresh_answerCount(ConfigDatabase cd)
	{
		QinInfoConfig qinInfoCfg = cd.get_QinInfoConfig();
		boolean bChange = false;
		long now = System.currentTimeMillis();
		// 0 means the timer never started, so regeneration starts counting now.
		if (answerCountRecoverTime == 0)
		{
			answerCountRecoverTime = now;
			bChange = true;
		}
		
		int maxAnswerCount = qinInfoCfg.get_MaxQinAnswerCount();
		// While the count is full, the timer is kept at the latest refresh, so regeneration after
		// a spend counts from that moment.
		if (answerCount >= maxAnswerCount)
		{
			answerCountRecoverTime = now;
			return bChange;
		}
		
		int old_answerCount = answerCount;
		int recoverNeedTime = qinInfoCfg.get_RecoverTime();
		// For example, with a RecoverTime of 600000 and 25 minutes elapsed, 2 charges are added
		// and the timer moves on 20 minutes, so the spare 5 minutes carry over. RecoverTime must
		// be positive, because 0 makes this long division throw ArithmeticException.
		int increasePoint = (int)((now - answerCountRecoverTime)/recoverNeedTime);
		setAnswerCountRecoverTime(answerCountRecoverTime + (long) increasePoint * recoverNeedTime);
		// The count is capped at the maximum, even though the timer has already moved forward.
		if (increasePoint + old_answerCount >= maxAnswerCount)
		{
			setAnswerCount(maxAnswerCount);
		}
		else
		{
			setAnswerCount(increasePoint + answerCount);
		}
		if (answerCount != old_answerCount)
			bChange = true;
		
		return bChange;
	}
	public void refresh(ConfigDatabase cd)
	{
		refresh_answerCount(cd);
	}
	public QinInfoAnswerCount(int answerCount, long answerCountRecover_time)
	{
		super();
		this.answerCount = answerCount;
		this.answerCountRecoverTime = answerCountRecover_time;
	}
	public int getAnswerCount()
	{
		return answerCount;
	}
	public void setAnswerCount(int answerCount)
	{
		this.answerCount = answerCount;
	}
	public long getAnswerCountRecoverTime()
	{
		return answerCountRecoverTime;
	}
	public void setAnswerCountRecoverTime(long answerCountRecoverTime)
	{
		this.answerCountRecoverTime = answerCountRecoverTime;
	}

}
