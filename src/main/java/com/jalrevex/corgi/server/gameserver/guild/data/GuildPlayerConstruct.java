/*
 * Keeps one player's guild construction state (a short list of tasks, two daily counters and a
 * counter group) and rerolls tasks by weighted random draws from groups in the construction
 * config. systemRefresh, once ServerUtil.isNeedRefresh reports a refresh is due, replaces the
 * whole list with distinct default tasks and zeroes both counters. accomplishTaskRefresh refills
 * one finished slot, and costRefresh rerolls every slot that is not running, using the counter
 * group to choose the task group. The state is saved and loaded through the GuildPlayerConstructDB
 * protobuf, raw or as bytes.
 */
package com.jalrevex.corgi.server.gameserver.guild.data;

import ClientServerCommon.GuildConfig;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.common.ValueRandomer;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.common.ServerUtil;

import java.util.ArrayList;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuildPlayerConstruct
{
	private static final Logger logger = LoggerFactory.getLogger(GuildPlayerConstruct.class);

	/**
	 * Upper bound on tasks drawn by a system refresh; fewer are drawn when the default group runs
	 * out first.
	 */
	private static int MAX_TASK_NUM = 3;

	public static class GuildPlayerConstructTask
	{
		private int taskId;

		/**
		 * Running tasks survive costRefresh unchanged and make containsDoingTask return true.
		 */
		private boolean isRunning;

		public int getTaskId()
		{
			return taskId;
		}

		public void setTaskId(int taskId)
		{
			this.taskId = taskId;
		}

		public boolean isRunning()
		{
			return isRunning;
		}

		public void setRunning(boolean isRunning)
		{
			this.isRunning = isRunning;
		}
	}

	/**
	 * Epoch milliseconds of the last system refresh, handed to ServerUtil.isNeedRefresh with the
	 * configured refresh time.
	 */
	private long constructLastRefreshTime;

	/**
	 * Raised by accomplishTaskRefresh and zeroed by systemRefresh; it decides when the last-task
	 * group is used.
	 */
	private int constructCompletedCount;

	/**
	 * Raised once per costRefresh call and zeroed by systemRefresh.
	 */
	private int constructCostRefreshCount;

	private ArrayList<GuildPlayerConstructTask> tasks = new ArrayList<GuildPlayerConstructTask>();

	private CounterGroup counterGroup = new CounterGroup();

	public GuildPlayerConstruct()
	{

	}

	/**
	 * Returns true only when a refresh ran; the task list is redrawn before the timestamp is
	 * stored.
	 */
	public boolean systemRefresh(GuildConfig.GuildConstruction constructCfg)
	{
		boolean needRefresh = ServerUtil.isNeedRefresh(constructCfg.get_RefreshDateTime(), this.constructLastRefreshTime);

		if (needRefresh)
		{
			systemTaskRefresh(constructCfg);
			this.constructLastRefreshTime = System.currentTimeMillis();
			this.setConstructCompletedCount(0);

			this.setConstructCostRefreshCount(0);

			return true;
		}

		return false;
	}

	/**
	 * With a daily maximum of 5 and 4 tasks completed, 4 + 1 == 5, so the new task comes from the
	 * last-task group; otherwise it comes from the default refresh group. The new task starts not
	 * running, and taskIndex must be an existing slot, since ArrayList.set throws for any other
	 * index. accomplishTaskId is not read.
	 */
	public void accomplishTaskRefresh(int accomplishTaskId, int taskIndex, GuildConfig.GuildConstruction guildConstructionCfg)
	{
		int addTaskId = 0;
		// The last task of the day is drawn from the last-task group
		if (this.constructCompletedCount + 1 == guildConstructionCfg.get_PlayerMaxCompletedTaskPerDay())
		{
			ValueRandomer random = new ValueRandomer();
			for (int index = 0; index < guildConstructionCfg.Get_LastTaskGroupCount(); ++index)
			{
				GuildConfig.TaskMini taskCfg = guildConstructionCfg.Get_LastTaskGroupByIndex(index);
				random.addValue(taskCfg.get_TaskWeight(), taskCfg.get_TaskId());
			}

			random.SetTotalValue();
			addTaskId = (Integer) random.RandomData();
		}
		else
		{
			ValueRandomer random = new ValueRandomer();
			for (int index = 0; index < guildConstructionCfg.Get_DefaultRefreshTaskGroupCount(); ++index)
			{
				GuildConfig.TaskMini taskCfg = guildConstructionCfg.Get_DefaultRefreshTaskGroupByIndex(index);
				random.addValue(taskCfg.get_TaskWeight(), taskCfg.get_TaskId());
			}

			random.SetTotalValue();
			addTaskId = (Integer) random.RandomData();
		}

		GuildPlayerConstructTask constructTask = new GuildPlayerConstructTask();
		constructTask.setTaskId(addTaskId);
		this.tasks.set(taskIndex, constructTask);
		++this.constructCompletedCount;
	}

	/**
	 * Builds a replacement list in the same slot order. Running tasks are kept as the same
	 * objects, and the counter group is consulted once per non-running slot. With three tasks and
	 * one running, countAndGetActiveCounter runs twice.
	 */
	public void costRefresh(GuildConfig.GuildConstruction guildConstructionCfg)
	{
		ArrayList<GuildPlayerConstructTask> newTasks = new ArrayList<GuildPlayerConstructTask>();
		for (GuildPlayerConstructTask task : this.tasks)
		{
			if (task.isRunning())
			{
				newTasks.add(task);
			}
			else
			{
				int getCounterId = this.counterGroup.countAndGetActiveCounter(guildConstructionCfg);

				// -1 means no counter is active, so the slot falls through to the cost refresh
				// group.
				if (getCounterId != -1)
				{
					GuildConfig.Counter counterCfg = guildConstructionCfg.GetCounterById(getCounterId);
					if (counterCfg != null)
					{
						ValueRandomer random = new ValueRandomer();
						for (int index = 0; index < counterCfg.Get_TasksCount(); ++index)
						{
							GuildConfig.TaskMini taskCfg = counterCfg.Get_TasksByIndex(index);
							random.addValue(taskCfg.get_TaskWeight(), taskCfg.get_TaskId());
						}

						random.SetTotalValue();

						GuildPlayerConstructTask constructTask = new GuildPlayerConstructTask();
						constructTask.setTaskId((Integer) random.RandomData());
						newTasks.add(constructTask);
						// Skips the fallback draw once the counter's own task group has filled the
						// slot.
						continue;
					}
				}

				// Reached when no counter is active or the config has no counter with the returned
				// id.
				ValueRandomer random = new ValueRandomer();
				for (int index = 0; index < guildConstructionCfg.Get_CostRefreshTaskGroupCount(); ++index)
				{
					GuildConfig.TaskMini taskCfg = guildConstructionCfg.Get_CostRefreshTaskGroupByIndex(index);
					random.addValue(taskCfg.get_TaskWeight(), taskCfg.get_TaskId());
				}

				random.SetTotalValue();

				GuildPlayerConstructTask constructTask = new GuildPlayerConstructTask();
				constructTask.setTaskId((Integer) random.RandomData());
				newTasks.add(constructTask);
			}
		}

		// The old list is swapped out whole, so a reference taken earlier from getTasks no longer
		// reflects the player's tasks.
		this.tasks = newTasks;
		this.constructCostRefreshCount += 1;
	}

	public boolean containsDoingTask()
	{
		for (GuildPlayerConstructTask task : tasks)
		{
			if (task.isRunning)
				return true;
		}

		return false;
	}

	/**
	 * Returns null when taskIndex is outside 0..size-1 or the slot holds a different task id. For
	 * example, with three tasks an index of 3 gives null.
	 */
	public GuildPlayerConstructTask getConstructTask(int taskId, int taskIndex)
	{
		if (taskIndex < 0 || taskIndex > (this.tasks.size() - 1))
		{
			return null;
		}

		GuildPlayerConstructTask task = this.tasks.get(taskIndex);
		if (task.taskId != taskId)
			return null;

		return task;
	}

	/**
	 * Clears the list first, so the result holds only fresh draws from the default task group.
	 */
	private void systemTaskRefresh(GuildConfig.GuildConstruction guildConstructionCfg)
	{
		this.tasks.clear();

		ValueRandomer random = new ValueRandomer();
		for (int index = 0; index < guildConstructionCfg.Get_DefaultTaskGroupCount(); ++index)
		{
			GuildConfig.TaskMini taskCfg = guildConstructionCfg.Get_DefaultTaskGroupByIndex(index);
			random.addValue(taskCfg.get_TaskWeight(), taskCfg.get_TaskId());
		}

		random.SetTotalValue();

		// Draw distinct tasks: each picked entry is removed before the next draw
		for (int counter = 0; counter < GuildPlayerConstruct.MAX_TASK_NUM; ++counter)
		{
			GuildPlayerConstructTask task = new GuildPlayerConstructTask();

			// A negative index ends the loop early and leaves fewer than MAX_TASK_NUM tasks.
			int idx = random.Random();

			if (idx < 0)
				break;

			task.setTaskId((Integer) random.GetData(idx));

			this.tasks.add(task);

			// The drawn entry is removed and the total recomputed, as after building, so later
			// draws in this refresh cannot repeat a task.
			random.removeValue(idx);
			random.SetTotalValue();
		}
	}

	public long getConstructLastRefreshTime()
	{
		return constructLastRefreshTime;
	}

	public void setConstructLastRefreshTime(long constructLastRefreshTime)
	{
		this.constructLastRefreshTime = constructLastRefreshTime;
	}

	public int getConstructCompletedCount()
	{
		return constructCompletedCount;
	}

	public void setConstructCompletedCount(int constructCompletedCount)
	{
		this.constructCompletedCount = constructCompletedCount;
	}

	public int getConstructCostRefreshCount()
	{
		return constructCostRefreshCount;
	}

	public void setConstructCostRefreshCount(int constructCostRefreshCount)
	{
		this.constructCostRefreshCount = constructCostRefreshCount;
	}

	public ArrayList<GuildPlayerConstructTask> getTasks()
	{
		return tasks;
	}

	public CounterGroup getCounterGroup()
	{
		return counterGroup;
	}

	public void setCounterGroup(CounterGroup counterGroup)
	{
		this.counterGroup = counterGroup;
	}

	public void setTasks(ArrayList<GuildPlayerConstructTask> tasks)
	{
		this.tasks = tasks;
	}

	public byte[] toBytes()
	{
		DBProtocolsForServer.GuildPlayerConstructDB proto = toProtoBuf();

		return proto.toByteArray();
	}

	/**
	 * Null, empty or unparsable bytes leave proto null. fromProtoBuf then only clears the task
	 * list and keeps the counters and counter group as they were.
	 */
	public void fromBytes(byte[] bin)
	{
		DBProtocolsForServer.GuildPlayerConstructDB proto = null;
		if (bin != null && bin.length > 0)
		{
			try
			{
				proto = DBProtocolsForServer.GuildPlayerConstructDB.parseFrom(bin);
			}
			catch (InvalidProtocolBufferException e)
			{
				GuildPlayerConstruct.logger.error("{}", ExceptionUtils.getStackTrace(e));
			}
		}

		this.fromProtoBuf(proto);
	}

	/**
	 * A null task list, which setTasks can store, is written as no tasks instead of failing.
	 */
	public DBProtocolsForServer.GuildPlayerConstructDB toProtoBuf()
	{

		DBProtocolsForServer.GuildPlayerConstructDB.Builder builder = DBProtocolsForServer.GuildPlayerConstructDB.newBuilder();

		builder.setConstructLastRefreshTime(this.constructLastRefreshTime);
		builder.setConstructCompletedCount(this.constructCompletedCount);
		builder.setConstructCostRefreshCount(this.constructCostRefreshCount);

		if (this.tasks != null)
		{
			DBProtocolsForServer.GuildConstructTaskDB.Builder taskBuilder;
			for (GuildPlayerConstructTask task : this.tasks)
			{
				taskBuilder = DBProtocolsForServer.GuildConstructTaskDB.newBuilder();
				taskBuilder.setTaskId(task.getTaskId());
				taskBuilder.setIsRunning(task.isRunning());
				builder.addGuildConstructTaskDBs(taskBuilder);
			}
		}

		// The counter group writes its own sub-message into the CounteGroupDB field.
		builder.setCounteGroupDB(this.counterGroup.toProtoBufDB());

		return builder.build();
	}

	public void fromProtoBuf(DBProtocolsForServer.GuildPlayerConstructDB proto)
	{
		// Clearing first keeps a reload from appending to tasks already held, even when proto is
		// null.
		this.tasks.clear();
		if (proto == null)
			return;

		this.constructLastRefreshTime = proto.getConstructLastRefreshTime();
		this.constructCompletedCount = proto.getConstructCompletedCount();
		this.constructCostRefreshCount = proto.getConstructCostRefreshCount();

		if (proto.getGuildConstructTaskDBsList() != null)
		{
			for (DBProtocolsForServer.GuildConstructTaskDB taskProto : proto.getGuildConstructTaskDBsList())
			{
				if (taskProto == null)
					continue;

				GuildPlayerConstructTask task = new GuildPlayerConstructTask();
				task.setTaskId(taskProto.getTaskId());
				task.setRunning(taskProto.getIsRunning());
				this.tasks.add(task);
			}
		}

		// The counter group is restored last, after the counters and tasks.
		this.counterGroup.fromProtoBufDB(proto.getCounteGroupDB());
	}
}
