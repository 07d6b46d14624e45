package com.jalrevex.corgi.server.gameserver.assistant.data;

import com.jalrevex.corgi.server.gameserver.task.timer.TimerSubject;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One player's timers; PlayerTimerMgr fires those whose time has come.
 */
public class TimerData
{
	private CopyOnWriteArrayList<TimerSubject> timerSubjects = new CopyOnWriteArrayList<TimerSubject>();

	/**
	 * Notifies the observers of each active timer and starts its next interval at now.
	 */
	public void notifyActiveObservers(long now)
	{
		for (TimerSubject timerSubject : timerSubjects)
		{
			if (timerSubject.isActive(now))
			{
				timerSubject.setLastScheDuleTime(now);
				timerSubject.notifyObservers();
			}
		}
	}
}
