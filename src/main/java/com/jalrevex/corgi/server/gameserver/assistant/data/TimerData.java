package com.jalrevex.corgi.server.gameserver.assistant.data;

import com.jalrevex.corgi.server.gameserver.qininfo.data.struct.QinInfoAnswerCount;
import com.jalrevex.corgi.server.gameserver.tavern.data.Tavern;
import com.jalrevex.corgi.server.gameserver.task.timer.TimerSubject;
import com.jalrevex.gamedata.player.Stamina;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One player's timers; PlayerTimerMgr fires those whose time has come. The stamina, qin info and
 * free tavern timers count their interval from the time the player's data last changed.
 */
public class TimerData
{
	private CopyOnWriteArrayList<TimerSubject> timerSubjects = new CopyOnWriteArrayList<TimerSubject>();
	private TimerSubject stamina = addTimer();
	private TimerSubject qinInfo = addTimer();
	// tavernId - timer
	private ConcurrentHashMap<Integer, TimerSubject> tavernFree = new ConcurrentHashMap<Integer, TimerSubject>();

	private TimerSubject addTimer()
	{
		TimerSubject timerSubject = new TimerSubject();
		timerSubjects.add(timerSubject);
		return timerSubject;
	}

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

	public void refreshStamina(Stamina playerStamina)
	{
		stamina.setLastScheDuleTime(playerStamina.getLastIntervalTime());
	}

	public void refreshQinInfo(QinInfoAnswerCount qinInfoAnswerCount)
	{
		qinInfo.setLastScheDuleTime(qinInfoAnswerCount.getAnswerCountRecoverTime());
	}

	public void refreshTavernFree(HashMap<Integer, Tavern> taverns)
	{
		for (Tavern tavern : taverns.values())
		{
			tavernFree.computeIfAbsent(tavern.getTavernId(), id -> addTimer()).setLastScheDuleTime(tavern.getLastFreeTavernTime());
		}
	}
}
