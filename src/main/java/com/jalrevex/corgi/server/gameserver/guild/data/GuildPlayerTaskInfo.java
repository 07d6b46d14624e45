/*
 * Keeps one player's daily guild dice-task state: the current task id and its progress, free and
 * paid counts of dice rolls and refreshes, the last roll, and how often each invisible task was
 * done today. refresh zeroes the daily counters when the calendar day of modifyTime differs from
 * now, and draws a task when the current id has no config. doDice and doRefreshGuildTask change
 * this state, charge costs and pay rewards through CostAndRewardManager, and fill the response
 * builder they are given. toNetProtoBuf builds the client view from the counters and the config,
 * and toProtoBufDb and fromProtoBuf round-trip the state for storage. Whether a roll meets a task
 * target is decided by testTaskTarget, which picks one of four static tests by task type.
 */
package com.jalrevex.corgi.server.gameserver.guild.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildConfig;
import ClientServerCommon.IncreaseCost;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.common.RandomWrapper;
import com.jalrevex.common.ValueRandomer;
import com.jalrevex.corgi.protocol.CommonGuild;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import system.Collections.Generic.List_1;

public class GuildPlayerTaskInfo
{
	private static Logger logger = LoggerFactory.getLogger(GuildPlayerTaskInfo.class);
	
	private int						taskId;
	/**
	 * Time in milliseconds of the last daily reset; refresh compares its day string with the
	 * current one.
	 */
	private long 					modifyTime;
	private int 					taskCompleteCount;
	/**
	 * Progress of the current task: the number of rolls that met its target, finished once it
	 * reaches the task's Total.
	 */
	private int 					taskTargetCompleteCount;	
	/**
	 * Free and paid counters are kept apart because paid costs are priced from the paid count
	 * only, and only once the free count reaches the daily free limit.
	 */
	private int 					diceDidCountFree;
	private int 					diceDidCountNotFree;
	private int 					refreshDidCountFree;
	private int 					refreshDidCountNotFree;					
	
	/**
	 * Values of the most recent three-dice roll, replaced as a whole by each doDice.
	 */
	private ArrayList<Integer> 		results 					= new ArrayList<>();
	
	/**
	 * Keyed by invisible task id, valued by how many times that task was completed today; cleared
	 * on each day change.
	 */
	private ConcurrentHashMap<Integer, Integer> invisibaleTaskCounts 	= new ConcurrentHashMap<>();
	
	public int getTaskId()
	{
		return taskId;
	}
	public void setTaskId(int taskId)
	{
		this.taskId = taskId;
	}
	public long getModifyTime()
	{
		return modifyTime;
	}
	public void setModifyTime(long modifyTime)
	{
		this.modifyTime = modifyTime;
	}
	public int getTaskCompleteCount()
	{
		return taskCompleteCount;
	}
	public void setTaskCompleteCount(int taskCompleteCount)
	{
		this.taskCompleteCount = taskCompleteCount;
	}
	public int getTaskTargetCompleteCount()
	{
		return taskTargetCompleteCount;
	}
	public void setTaskTargetCompleteCount(int taskTargetCompleteCount)
	{
		this.taskTargetCompleteCount = taskTargetCompleteCount;
	}
	public int getDiceDidCountFree()
	{
		return diceDidCountFree;
	}
	public void setDiceDidCountFree(int diceDidCountFree)
	{
		this.diceDidCountFree = diceDidCountFree;
	}
	public int getDiceDidCountNotFree()
	{
		return diceDidCountNotFree;
	}
	public void setDiceDidCountNotFree(int diceDidCountNotFree)
	{
		this.diceDidCountNotFree = diceDidCountNotFree;
	}
	public int getRefreshDidCountFree()
	{
		return refreshDidCountFree;
	}
	public void setRefreshDidCountFree(int refreshDidCountFree)
	{
		this.refreshDidCountFree = refreshDidCountFree;
	}
	public int getRefreshDidCountNotFree()
	{
		return refreshDidCountNotFree;
	}
	public void setRefreshDidCountNotFree(int refreshDidCountNotFree)
	{
		this.refreshDidCountNotFree = refreshDidCountNotFree;
	}
	public ArrayList<Integer> getResults()
	{
		return results;
	}
	public void setResults(ArrayList<Integer> results)
	{
		this.results = results;
	}
	
	public ConcurrentHashMap<Integer, Integer> getInvisibaleTaskCounts()
	{
		return invisibaleTaskCounts;
	}
	public void setInvisibaleTaskCounts(ConcurrentHashMap<Integer, Integer> invisibaleTaskCounts)
	{
		this.invisibaleTaskCounts = invisibaleTaskCounts;
	}
	/**
	 * Returns null for an empty list; otherwise each mini is added with its TaskWeight, and the
	 * index that ValueRandomer draws selects the mini returned.
	 */
	private static GuildConfig.TaskMini getRandomMini(List_1 taskMinis)
	{
		if (taskMinis.get_Count() > 0)
		{
			ValueRandomer random = new ValueRandomer();
			for(int i = 0; i < taskMinis.get_Count(); i++)
			{
				GuildConfig.TaskMini mini = (GuildConfig.TaskMini) taskMinis.get_Item(i);
				random.addValue(mini.get_TaskWeight(), mini);
			}
			
			random.SetTotalValue();
			int idx = random.Random();
			return (GuildConfig.TaskMini) random.GetData(idx);
		}
		
		return null;
	}
	
	// One activation at the threshold, then one more every ActiveDelta refreshes, capped at MaxActiveCount
	private static int calcActiveCount(GuildConfig.Counter cfg, int refreshCount)
	{
		// Example with threshold 5, delta 3 and max 3: refresh counts 4, 5, 8, 11 and 14 give 0,
		// 1, 2, 3 and 3 (capped). With delta zero or below the count stays 1 and the cap is not
		// applied.
		int totalActiveCount = 0;
		if (refreshCount > 0)
		{
			if (refreshCount >= cfg.get_ActiveThreshold())
			{
				totalActiveCount = 1;
				
				if (cfg.get_ActiveDelta() > 0)
				{
					int extraCount = (int)((refreshCount - cfg.get_ActiveThreshold())/cfg.get_ActiveDelta());
					totalActiveCount += extraCount;
				
					if (totalActiveCount >= cfg.get_MaxActiveCount())
					{
						totalActiveCount = cfg.get_MaxActiveCount();
					}
				}
			}
		}
		
		return totalActiveCount;
	}
	
	/**
	 * Picks the first refresh tier whose CompleteCount is at least count, else the last tier. With
	 * tiers at 2 and 5, a count of 0 gives the first, 3 the second, and 7 also the second as the
	 * fallback.
	 */
	private static GuildConfig.GuildTaskRefresh getGuildTaskRefreshByCompleteCount(ConfigDatabase cd, int count)
	{
		GuildConfig.GuildTaskInfo taskInfo = cd.get_GuildConfig().get_TaskInfo();
		int num = taskInfo.Get_GuildTaskRefreshesCount();
		for (int i = 0; i < num; ++i)
		{
			GuildConfig.GuildTaskRefresh refreshCfg = taskInfo.Get_GuildTaskRefreshesByIndex(i);
			if (refreshCfg.get_CompleteCount() >= count)
			{
				return refreshCfg;
			}
		}
		
		return taskInfo.Get_GuildTaskRefreshesByIndex(num-1);
	}
	
	/**
	 * True only when refreshCount is exactly a point where the activation count rises. With
	 * threshold 5, delta 3 and max 3 this holds for 5, 8 and 11 but not 14, where both sides are
	 * capped at 3.
	 */
	public static boolean thisRefreshCountCanActive(GuildConfig.Counter cfg, int refreshCount)
	{
		int oldActive = calcActiveCount(cfg, refreshCount-1);
		int newActive = calcActiveCount(cfg, refreshCount);
		
		return newActive != oldActive;
	}
	
	/**
	 * Task texts and rewards are filled only when taskId has a config; the daily limits and the
	 * counters are always sent.
	 */
	public CommonGuild.GuildTaskInfo toNetProtoBuf(ConfigDatabase cd, long now)
	{
		CommonGuild.GuildTaskInfo.Builder builder = CommonGuild.GuildTaskInfo.newBuilder();

		GuildConfig.GuildTaskInfo cfg = cd.get_GuildConfig().get_TaskInfo();

		GuildConfig.GuildOneTask oneTaskCfg = cd.get_GuildConfig().GetGuildTaskById(taskId);
		
		builder.setTaskId(taskId);
		
	
		if (oneTaskCfg != null)
		{
			builder.setTaskName(oneTaskCfg.get_TaskName());
			builder.setTaskIconId(oneTaskCfg.get_TaskIconId());
			builder.setTaskDesc(oneTaskCfg.get_TaskDesc());
			builder.setTaskQuality(oneTaskCfg.get_TaskQuality());
			builder.setTaskType(oneTaskCfg.get_TaskType());
			builder.setTotal(oneTaskCfg.get_Total());
			builder.setTaskParamList(oneTaskCfg.get_TaskParamList());
			
			for (int i = 0; i < oneTaskCfg.Get_RewardsCount(); ++i)
			{
				builder.addRewardViews(GuildUtil.fromServerCommon(oneTaskCfg.Get_RewardsByIndex(i)));					
			}
			
			builder.setTaskExtRewardDesc(oneTaskCfg.get_TaskExtRewardDesc());
			if (oneTaskCfg.get_ExtReward() != null)
			{
				builder.setExtRewardView(GuildUtil.fromServerCommon(oneTaskCfg.get_ExtReward()));
			}						
		}
		
		builder.setMaxCompletedTaskPerDay(cd.get_GuildConfig().get_TaskInfo().get_MaxCompletedTaskPerDay());

		builder.setMaxFreeDiceCountPerDay(cd.get_GuildConfig().get_TaskInfo().get_FreeDiceCountPerDay());

		builder.setFreeRefreshCountPerDay(cd.get_GuildConfig().get_TaskInfo().get_FreeRefreshCountPerDay());
		builder.setFreeDiceCount(diceDidCountFree);
		// The client's refresh count is the paid count, not the free one.
		builder.setRefreshCount(refreshDidCountNotFree);
		
		builder.setCompletedTaskCount(taskCompleteCount);
		
		builder.setDoingTaskProgress(taskTargetCompleteCount);
		
		// A refresh cost is shown only after the free refreshes are used up, priced at
		// refreshDidCountNotFree + 1, the same step doRefreshGuildTask charges next; only the
		// first cost goes to the client.
		if (refreshDidCountFree >= cd.get_GuildConfig().get_TaskInfo().get_FreeRefreshCountPerDay())
		{
			ArrayList<Cost> costs = new ArrayList<>();
			List_1 cfgCosts = IncreaseCost.GetCosts(cfg.get_RefreshIncreaseCosts(), refreshDidCountNotFree + 1);
			for (int i = 0; i < cfgCosts.get_Count(); ++i)
			{
				ClientServerCommon.Cost costConf = (ClientServerCommon.Cost) cfgCosts.get_Item(i);
				Cost otherCost = new Cost(costConf.get_id(), costConf.get_count());
				costs.add(otherCost);
			}
			if (costs.size() > 0)
			{
				builder.setRefreshCost(costs.get(0).toProtobuf());
			}
			
		}
		
		// The dice cost uses diceDidCountNotFree without adding one, matching the index doDice
		// passes to GetCosts.
		if (diceDidCountFree >= cfg.get_FreeDiceCountPerDay())
		{
			ArrayList<Cost> costs = new ArrayList<>();
			List_1 cfgCosts = IncreaseCost.GetCosts(cfg.get_DiceIncreaseCosts(), diceDidCountNotFree);
			for (int i = 0; i < cfgCosts.get_Count(); ++i)
			{
				ClientServerCommon.Cost costConf = (ClientServerCommon.Cost) cfgCosts.get_Item(i);
				Cost otherCost = new Cost(costConf.get_id(), costConf.get_count());
				costs.add(otherCost);
			}
			
			if (costs.size() > 0)
			{
				builder.setDiceCost(costs.get(0).toProtobuf());
			}
		}
		
		for (int value : results)
		{
			builder.addLastDiceResults(value);
		}
		
		// Next refresh time is the Date that ServerUtil.getDay gives for a moment 24 hours after
		// now.
		builder.setNextRefreshTime(ServerUtil.getDay(now+24*3600*1000).getTime());
		
		return builder.build();
	}
	
	public byte[] toBytesDb()
	{
		return toProtoBufDb().toByteArray();
	}		
	
	/**
	 * Empty, null or unparsable bytes reach fromProtoBuf as null, which leaves every field zeroed
	 * and the collections empty; returns this.
	 */
	public GuildPlayerTaskInfo fromBytesDb(byte[] bin)
	{
		DBProtocolsForServer.GuildTaskInfoDB protoDb = null;
		if (bin != null && bin.length > 0)
		{
			try
			{
				protoDb = DBProtocolsForServer.GuildTaskInfoDB.parseFrom(bin);
			}
			catch (InvalidProtocolBufferException e)
			{
				logger.error("{}", ExceptionUtils.getStackTrace(e));
			}
		}				
		return fromProtoBuf(protoDb);
	}
	
	public DBProtocolsForServer.GuildTaskInfoDB toProtoBufDb()
	{
		DBProtocolsForServer.GuildTaskInfoDB.Builder builder = DBProtocolsForServer.GuildTaskInfoDB.newBuilder();
		builder.setTaskId(taskId);				
		builder.setModifyTime(modifyTime);
		
		builder.setTaskCompleteCount(taskCompleteCount);

		builder.setTaskTargetCompleteCount(taskTargetCompleteCount);
		
		builder.setDiceDidCountFree(diceDidCountFree);
		builder.setDiceDidCountNotFree(diceDidCountNotFree);
		
		builder.setRefreshDidCountFree(refreshDidCountFree);
		builder.setRefreshDidCountNotFree(refreshDidCountNotFree);
		
		for (int value : results)
		{
			builder.addResults(value);
		}
		
		for (Map.Entry<Integer, Integer> kv : invisibaleTaskCounts.entrySet())
		{
			CommonGuild.GuildInvisibleTaskInfo.Builder infoBuilder = CommonGuild.GuildInvisibleTaskInfo.newBuilder();
			
			infoBuilder.setTaskId(kv.getKey());
			infoBuilder.setCount(kv.getValue());
			
			builder.addGuildInvisibleTaskInfos(infoBuilder);
		}
		
		return builder.build();
	}
	
	public GuildPlayerTaskInfo fromProtoBuf(DBProtocolsForServer.GuildTaskInfoDB proto)
	{
		// All fields are zeroed and the collections cleared first, so a null proto yields a blank
		// state and a reload never appends to old results or counts.
		taskId = 0;
		modifyTime = 0;

		taskCompleteCount = 0;			
		taskTargetCompleteCount = 0;
		
		diceDidCountFree = 0;
		diceDidCountNotFree = 0;		
		refreshDidCountFree = 0;
		refreshDidCountNotFree = 0;			

		results.clear();	

		invisibaleTaskCounts.clear();
		
		if (proto != null)
		{
			this.taskId = proto.getTaskId();
			this.modifyTime = proto.getModifyTime();

			this.taskCompleteCount = proto.getTaskCompleteCount();
			this.taskTargetCompleteCount = proto.getTaskTargetCompleteCount();
			this.diceDidCountFree = proto.getDiceDidCountFree();
			this.diceDidCountNotFree = proto.getDiceDidCountNotFree();
			
			this.refreshDidCountFree = proto.getRefreshDidCountFree();
			this.refreshDidCountNotFree = proto.getRefreshDidCountNotFree();
			
			if (proto.getResultsList() != null)
			{
				for (int value : proto.getResultsList())
				{
					this.results.add(value);
				}
			}
			
			if (proto.getGuildInvisibleTaskInfosList() != null)
			{
				for (CommonGuild.GuildInvisibleTaskInfo value : proto.getGuildInvisibleTaskInfosList())
				{
					this.invisibaleTaskCounts.put(value.getTaskId(), value.getCount()); 
				}
			}
		}
		return this;
	}
	
	/**
	 * Returns whether any field changed. The day reset leaves taskId, taskTargetCompleteCount and
	 * results as they were, so a task in progress carries over into the new day.
	 */
	public boolean refresh(long now, ConfigDatabase cd)
	{
		boolean change = false;
		String strNow = ServerUtil.getDayStr(new Date(now));
		String strModify = ServerUtil.getDayStr(new Date(modifyTime));	
		
		// Days are compared through their string form from ServerUtil.getDayStr, so any two times
		// that give different day strings count as a new day.
		if (false == strNow.equals(strModify))
		{
			modifyTime = now;
			
			taskCompleteCount = 0;
    		diceDidCountFree = 0;
    		diceDidCountNotFree = 0;
    		refreshDidCountFree = 0;
    		refreshDidCountNotFree = 0;			

    		invisibaleTaskCounts.clear();
    		
    		change = true;
		}
		
		// An id with no config, such as 0 after loading blank data or after finishTask found no
		// task, is replaced by a default task from the tier for today's completions; if that list
		// is empty the id stays unchanged.
		GuildConfig.GuildOneTask oneCfg = cd.get_GuildConfig().GetGuildTaskById(taskId);
		if (oneCfg == null)
		{
			GuildConfig.GuildTaskRefresh refreshCfg = getGuildTaskRefreshByCompleteCount(cd, taskCompleteCount);
			
			GuildConfig.TaskMini mini = getRandomMini(refreshCfg.get_DefaultRefreshTasks());
			if (mini != null)
			{
				taskId = mini.get_TaskId();
				taskTargetCompleteCount = 0;
				
				change = true;
			}
		}
		
		return change;
	}
	
	
	
	/**
	 * Returns 0 on success or a nonzero error code; on failure no counter changes and nothing is
	 * charged. On success the task is replaced and its progress reset.
	 */
	public int doRefreshGuildTask(PlayerNode playerNode, ConfigDatabase cd, GameProtocolsForClient.GC_RefreshGuildTaskRes.Builder builder)
	{
		int result = 0;
		
		GuildConfig.TaskMini mini = null;

		GuildConfig.GuildTaskInfo cfg = cd.get_GuildConfig().get_TaskInfo();
		
		// Free refreshes draw from the tier's default task list and use no cost.
		if (refreshDidCountFree < cfg.get_FreeRefreshCountPerDay())
		{
			GuildConfig.GuildTaskRefresh refreshCfg = getGuildTaskRefreshByCompleteCount(cd, taskCompleteCount);
			mini = getRandomMini(refreshCfg.get_DefaultRefreshTasks());
			if (mini == null)
			{
				result = 7537075;
				return result;
			}
			
			refreshDidCountFree++;
		}
		else
		{
			CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
			
			ArrayList<Cost> costs = new ArrayList<>();
			// The paid refresh is priced as the (refreshDidCountNotFree + 1)th paid step, so each
			// paid refresh may cost more than the one before it.
			List_1 cfgCosts = IncreaseCost.GetCosts(cfg.get_RefreshIncreaseCosts(), refreshDidCountNotFree + 1);
			for (int i = 0; i < cfgCosts.get_Count(); ++i)
			{
				ClientServerCommon.Cost costConf = (ClientServerCommon.Cost) cfgCosts.get_Item(i);
				Cost otherCost = new Cost(costConf.get_id(), costConf.get_count());
				costs.add(otherCost);
			}
			
			Cost notEnoughCost = new Cost();
			// Costs are only checked here and consumed further down, after a task has been drawn,
			// so an empty task list never charges the player; the missing cost goes back in the
			// response.
			if (false == CostAndRewardManager.checkCosts(playerNode, costs, cd, 21006, notEnoughCost))
			{
				crsForClient.setNotEnoughCost(notEnoughCost);
				builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
				
				result = 6488499;
				
				return result;
			}
			
			GuildConfig.GuildTaskRefresh refreshCfg = getGuildTaskRefreshByCompleteCount(cd, taskCompleteCount);
			// When this paid refresh is an activation point of the tier's Counter, the task comes
			// from the Counter's list; otherwise it comes from the tier's paid-refresh list.
			if (thisRefreshCountCanActive(refreshCfg.get_Counter(), refreshDidCountNotFree + 1))
			{
				mini = getRandomMini(refreshCfg.get_Counter().get_Tasks());
				if (mini == null)
				{
					result = 8585651;
					return result;
				}				
			}
			else
			{
				mini = getRandomMini(refreshCfg.get_CostRefreshTasks());
				if (mini == null)
				{
					result = 9634227;
					return result;
				}				
			}					
			
			CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
			CostAndRewardManager.consumeCosts(playerNode, costs, cd, 21006,0,0);
			crsForCost.setCosts(costs);
			crsForClient.megerCostAndRewardAndSync(crsForCost);		
			builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
			
			refreshDidCountNotFree++;
			
		}
		
		// mini is non-null here because every branch that leaves it null has already returned.
		taskId = mini.get_TaskId();
		taskTargetCompleteCount = 0;

		return result;
	}
	
	/**
	 * Counts a completion, draws the next task while under the daily maximum, and merges the
	 * finished task's rewards into crsForClient without granting them; doDice grants them later.
	 */
	private void finishTask(GuildConfig.GuildTaskInfo cfg, ConfigDatabase cd, PlayerNode playerNode, CostAndRewardAndSync crsForClient)
	{
		++taskCompleteCount;
		
		// Resetting the paid refresh count restarts the refresh cost steps and the Counter
		// activations for the next task.
		refreshDidCountNotFree = 0;
		
		// The config is looked up before taskId is replaced, so the rewards belong to the task
		// just finished.
		GuildConfig.GuildOneTask oneTaskCfg = cd.get_GuildConfig().GetGuildTaskById(taskId);
		// At the daily maximum no new task is drawn, and taskId and progress stay as they are;
		// doDice then refuses further rolls until the day changes.
		if (taskCompleteCount < cfg.get_MaxCompletedTaskPerDay())
		{
			GuildConfig.GuildTaskRefresh refreshCfg = getGuildTaskRefreshByCompleteCount(cd, taskCompleteCount);
			GuildConfig.TaskMini mini = getRandomMini(refreshCfg.get_DefaultRefreshTasks());
			if (mini == null)
			{
				// An empty default list leaves taskId at 0, which refresh replaces on a later
				// call.
				taskId = 0;
			}
			else
			{
				taskId = mini.get_TaskId();
			}
			taskTargetCompleteCount = 0;
		}
		
		if (oneTaskCfg != null)
		{
			CostAndRewardAndSync crsGetReward = new CostAndRewardAndSync();
			 
			for (int i = 0; i < oneTaskCfg.Get_RewardsCount(); ++i)
			{
				Reward reward = new Reward();
				reward.fromClientServerCommon(oneTaskCfg.Get_RewardsByIndex(i));
				crsGetReward.mergeReward(reward);					
			}
	
			Reward extReward = new Reward();
			extReward.fromClientServerCommon(oneTaskCfg.get_ExtReward());
			crsGetReward.mergeReward(extReward);
			
			crsForClient.megerCostAndRewardAndSync(crsGetReward);
		}
	}
	
	
	/**
	 * Returns 0 on success or an error code; a missing task config or the daily maximum stop the
	 * roll before any counter changes or any cost is taken.
	 */
	public int doDice(PlayerNode playerNode, ConfigDatabase cd, GameProtocolsForClient.GC_DiceRes.Builder builder)
    {
    	int result = 0;
    	
    	GuildConfig.GuildTaskInfo cfg = cd.get_GuildConfig().get_TaskInfo();
    	CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
		if (taskCompleteCount >= cfg.get_MaxCompletedTaskPerDay())
		{
			result = 7537073;
		}
		else
		{
			GuildConfig.GuildOneTask taskCfg = cd.get_GuildConfig().GetGuildTaskById(taskId);
			if (taskCfg == null)
			{
				result = 4391347;
			}
			else
			{		
				
				// Free rolls are used first; after that each roll is priced from the paid count,
				// checked, then consumed before rolling.
				if (diceDidCountFree < cfg.get_FreeDiceCountPerDay())
				{
					diceDidCountFree++;
				}
				else
				{
					ArrayList<Cost> costs = new ArrayList<>();
					List_1 cfgCosts = IncreaseCost.GetCosts(cfg.get_DiceIncreaseCosts(), diceDidCountNotFree);
					for (int i = 0; i < cfgCosts.get_Count(); ++i)
					{
						ClientServerCommon.Cost costConf = (ClientServerCommon.Cost) cfgCosts.get_Item(i);
						Cost otherCost = new Cost(costConf.get_id(), costConf.get_count());
						costs.add(otherCost);
					}
					
					Cost notEnoughCost = new Cost();
					if (false == CostAndRewardManager.checkCosts(playerNode, costs, cd, 21005, notEnoughCost))
					{
						crsForClient.setNotEnoughCost(notEnoughCost);
						builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
						
						result = 6488497;
						
						return result;
					}
					
					CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
					CostAndRewardManager.consumeCosts(playerNode, costs, cd, 21005,0,0);
					crsForCost.setCosts(costs);
					crsForClient.megerCostAndRewardAndSync(crsForCost);		
					
					diceDidCountNotFree++;
				}
				
				ArrayList<Integer> diceValues = new ArrayList<>();
				// Three values are drawn with RandomWrapper.getRandInt(1, 6) and stored as results
				// before any target is tested.
				for(int i = 0; i < 3; i++)
				{
					diceValues.add(RandomWrapper.getRandInt(1, 6));
				}
				
				setResults(diceValues);
				

				// Progress already at or past Total, for example after Total was lowered in
				// config, finishes the task at once without testing this roll.
				if (taskTargetCompleteCount >= taskCfg.get_Total())
				{
					finishTask(cfg, cd, playerNode, crsForClient);						
				}
				else if (testTaskTarget(taskCfg, diceValues) == true)
				{
					taskTargetCompleteCount++;
					
					if (taskTargetCompleteCount >= taskCfg.get_Total())
					{
						finishTask(cfg, cd, playerNode, crsForClient);	
					}
				}
				
				// Each invisible task is tested against the same roll on its own, whatever
				// happened to the main task, and is skipped once its count for today reaches
				// CompleteLimitPerDay.
				for (int i = 0; i < cfg.Get_InvisibleTasksCount(); ++i)
				{
					GuildConfig.GuildOneTask invisibleCfg = cfg.Get_InvisibleTasksByIndex(i);
					
					Integer completeNum = invisibaleTaskCounts.get(invisibleCfg.get_TaskId());									
					if (completeNum == null || completeNum < invisibleCfg.get_CompleteLimitPerDay())
					{
						if (testTaskTarget(invisibleCfg, diceValues) == true)
						{
							int num = completeNum == null ? 1 : completeNum + 1;
							// The count is stored before completeInvisibleTask, which sends the
							// new count to the client as the task status.
							invisibaleTaskCounts.put(invisibleCfg.get_TaskId(), num);
							
							completeInvisibleTask(playerNode.getPlayerId(), invisibleCfg, num, playerNode, crsForClient);
						}
					}
					
				}
				
				// One grant covers the main-task and invisible-task rewards merged during this
				// roll; costs were consumed earlier.
				CostAndRewardManager.addReward(playerNode, crsForClient.getRewardForRead(), cd, 21005);
				
				builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
			}
		}
		
		return result;    	
    }
	
	/**
	 * Merges the task's rewards and extra reward into crsForClient without granting them, then
	 * sends the client a notify message with the task id and completeNum as its status.
	 */
	public static void completeInvisibleTask(int playerId, GuildConfig.GuildOneTask invisibleCfg, int completeNum, 
			PlayerNode playerNode, CostAndRewardAndSync crsForClient)
	{
		if (invisibleCfg != null)
		{
			CostAndRewardAndSync crsGetReward = new CostAndRewardAndSync();
			
			for (int i = 0; i < invisibleCfg.Get_RewardsCount(); ++i)
			{
				Reward reward = new Reward();
				reward.fromClientServerCommon(invisibleCfg.Get_RewardsByIndex(i));
				crsGetReward.mergeReward(reward);					
			}
		
			Reward extReward = new Reward();
			extReward.fromClientServerCommon(invisibleCfg.get_ExtReward());
			crsGetReward.mergeReward(extReward);				
			
			crsForClient.megerCostAndRewardAndSync(crsGetReward);
		}				
					
		GameProtocolsForClient.GC_AccomplishInvisibleTaskNotify.Builder builder = GameProtocolsForClient.GC_AccomplishInvisibleTaskNotify.newBuilder();
		Protocol protocol = new Protocol(196967);
		builder.setTaskId(invisibleCfg.get_TaskId());
		builder.setTaskStatus(completeNum);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(playerId, protocol);
	}
	
	
	
	
	/**
	 * Splits on '|' and drops parts that are not integers, so "3|a|5" gives [3, 5] and an empty
	 * string gives an empty list.
	 */
	private static ArrayList<Integer> parseParams(String param)
	{
		ArrayList<Integer> rets = new ArrayList<>();
		
		String[] values = param.split("\\|");
		
		for (int i = 0; i < values.length; i++)
		{
			String value = values[i];
			Integer iv = parseInt(value);
			if (iv != null)
			{
				rets.add(iv);
			}
		}
		
		return rets;
	}
	
	/**
	 * Returns null instead of throwing when the text is not an int, including surrounding spaces
	 * or an out-of-range value.
	 */
	private static Integer parseInt(String str)
	{
		Integer result = null;
		
		try
		{
			int v = Integer.parseInt(str);
			result = Integer.valueOf(v);
		}
		catch (Exception e)
		{
			result = null;
		}
		
		return result;
	}
	
	/**
	 * True when every param can be matched to a different roll value, counting repeats. With a
	 * roll of [1,3,3], params [3,3] match, but [3,3,3] fail because each match is removed from the
	 * working copy. Empty params give false.
	 */
	public static boolean testTaskTypeCount(ArrayList<Integer> values, ArrayList<Integer> params)
	{
		if (params.size() > 0)
		{
			ArrayList<Integer> datas = new ArrayList<>();
			datas.addAll(values);
			for (int i = 0; i < params.size(); i++)
			{
				if (datas.contains(params.get(i)) == false)
				{
					return false;
				}
				datas.remove(params.get(i));
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * True when some value appears at least params[0] times. With a roll of [2,2,5] and params
	 * [2], the second 2 brings the count to 2 and it returns there. A params[0] of zero or less
	 * returns true before any value is counted.
	 */
	public static boolean testTaskTypeSame(ArrayList<Integer> values, ArrayList<Integer> params)
	{
		if (params.size() > 0)
		{
			int paramValue = params.get(0).intValue();
			ArrayList<Integer> datas = new ArrayList<>();
			datas.addAll(values);
						
			Map<Integer, Integer> map = new HashMap<Integer, Integer>();
			int maxNum = 0;
						
			if (maxNum >= paramValue)
			{
				return true;
			}
			
			for (int i = 0; i < datas.size(); i++)
			{
				Integer num = map.get(Integer.valueOf(datas.get(i)));
				if (num == null)
				{
					map.put(datas.get(i), 1);
					if (maxNum < 1)
					{
						maxNum = 1;
						if (maxNum >= paramValue)
						{
							return true;
						}
					}
				}
				else
				{
					map.put(datas.get(i), num+1);
					if (maxNum < num+1)
					{
						maxNum = num+1;
						if (maxNum >= paramValue)
						{
							return true;
						}						
					}
				}
			}			
		}
		
		return false;
	}
	
	/**
	 * Both bounds are inclusive: a roll of [2,4,6] sums to 12 and passes for params 10|12. Fewer
	 * than two params give false.
	 */
	public static boolean testTaskTypeSumRange(ArrayList<Integer> values, ArrayList<Integer> params)
	{
		if (params.size() >= 2)
		{
			ArrayList<Integer> datas = new ArrayList<>();
			datas.addAll(values);
						
			int sum = 0;
			for (int dice : datas)
			{
				sum += dice;
			}
			
			if (sum >= params.get(0).intValue() && sum <= params.get(1).intValue())
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * True when the roll's sum is one of the params, so params 7|11 accept a sum of 7 but not 8.
	 */
	public static boolean testTaskTypeSumGroup(ArrayList<Integer> values, ArrayList<Integer> params)
	{
		if (params.size() > 0)
		{
			ArrayList<Integer> datas = new ArrayList<>();
			datas.addAll(values);
						
			int sum = 0;
			for (int dice : datas)
			{
				sum += dice;
			}
			
		    if (params.contains(sum))
		    {
		    	return true;
		    }
			
		}
		
		return false;
	}
	

	/**
	 * Task types 1 to 4 choose count, same-value, sum-range and sum-group tests on the task's
	 * parsed param list; any other type never meets its target.
	 */
	public static boolean testTaskTarget(GuildConfig.GuildOneTask taskCfg, ArrayList<Integer> values)
	{
		switch(taskCfg.get_TaskType())
		{
			case 1:
			{
				return testTaskTypeCount(values, parseParams(taskCfg.get_TaskParamList()));
			}
			
			case 2:
			{
				return testTaskTypeSame(values, parseParams(taskCfg.get_TaskParamList()));
			}
			
			case 3:
			{
				return testTaskTypeSumRange(values, parseParams(taskCfg.get_TaskParamList()));
			}
			
			case 4:
			{
				return testTaskTypeSumGroup(values, parseParams(taskCfg.get_TaskParamList()));
			}
		}
		
		return false;
	}
}
