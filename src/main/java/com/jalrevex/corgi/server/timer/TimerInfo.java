/*
 * Holds one scheduled timer: its next firing time, an optional end time, its repeat type and its
 * handler entries. TimerMgr reads and updates these package-private fields directly. Each
 * construction takes the next value of a class-wide counter as its ID, and the handler entry
 * stores the same ID.
 */
package com.jalrevex.corgi.server.timer;

import java.util.LinkedList;
import java.util.List;

public class TimerInfo
{
	long							targetTime;				// 下次唤醒时间
	long							endTime;				// 结束唤醒时间
	int								timerInterval;			// 唤醒周期类型

	public class TimerHandleInfo
	{
		int				timerID;
		TimerHandler	handler;
	}

	List<TimerHandleInfo>			handlersList	= new LinkedList<TimerHandleInfo>();
	private static int				timerID			= 0;
	private int						ownTimerID;				// 本定时器的 id

	public TimerInfo(long targetTime, long endTime, int timerInterval, TimerHandler handler)
	{
		// The counter is shared by all instances and starts at 0, so the first timer gets ID 1.
		timerID++;
		ownTimerID = timerID;
		TimerHandleInfo info = new TimerHandleInfo();
		info.timerID = timerID;
		info.handler = handler;
		this.targetTime = targetTime;
		this.endTime = endTime;
		this.timerInterval = timerInterval;
		handlersList.add(info);
	}

	public int getTimerID()
	{
		return ownTimerID;
	}

}
