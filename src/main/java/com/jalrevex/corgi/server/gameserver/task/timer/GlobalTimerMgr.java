/*
 * A process-wide singleton that indexes task ids by task type. execute(taskType, activityId)
 * notifies each task registered for that type through ObserverMgr.notifyByTaskId. For type 5, each
 * task id is first resolved through the task config to a campaign zone, and only tasks whose
 * zone's activityId matches the argument are notified. The activityId argument is ignored for
 * every other type.
 */
package com.jalrevex.corgi.server.gameserver.task.timer;

import ClientServerCommon.CampaignConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.TaskConfig;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.gameserver.assistant.data.ObserverMgr;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalTimerMgr
{

	private ConcurrentHashMap<Integer, HashSet<Integer>> timerSubjects;
	private static GlobalTimerMgr instance = new GlobalTimerMgr();

	private GlobalTimerMgr()
	{
		timerSubjects = new ConcurrentHashMap<Integer, HashSet<Integer>>();
	}

	public static GlobalTimerMgr getInstance()
	{
		return instance;
	}

	/**
	 * The HashSet drops duplicates, so registering the same task id twice for one type still
	 * notifies it once.
	 */
	public void registerGlobalTimerSubjects(int taskId, int taskType)
	{
		if (timerSubjects.containsKey(taskType))
		{
			timerSubjects.get(taskType).add(taskId);
		} else
		{
			HashSet<Integer> temp = new HashSet<Integer>();
			temp.add(taskId);
			timerSubjects.put(taskType, temp);
		}
	}

	public void execute(int taskType, int activityId)
	{
		if (timerSubjects.containsKey(taskType))
		{
			HashSet<Integer> temp = timerSubjects.get(taskType);
			// For types other than 5, every registered task is notified.
			if (taskType != 5)
			{
				for (Integer taskId : temp)
				{
					ObserverMgr.getInstance().notifyByTaskId(taskId);
				}
			} else
			{
				for (Integer taskId : temp)
				{
					ConfigDatabase cd = CfgDB.getDefautConfig();
					TaskConfig.Task task = cd.get_TaskConfig().GetTaskById(taskId);
					// A task id with no config entry is skipped without notice.
					if (task != null)
					{
						// 仅当活动id和任务中的相同时才进行通知操作
						CampaignConfig.Zone secretZone = cd.get_CampaignConfig().GetZoneById(task.GetDataValueByType(0));
						if (secretZone.get_activityId() == activityId)
							ObserverMgr.getInstance().notifyByTaskId(taskId);
					}
				}
			}
		}
	}

}
