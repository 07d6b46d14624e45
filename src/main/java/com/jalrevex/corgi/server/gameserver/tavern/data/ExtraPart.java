/*
 * Tracks one priority level of an extra recruit reward. It holds the accumulated cost and the
 * number of times the reward has been granted, and refresh derives from these how many grants are
 * still available. Only priority, activityTimes and totalCost are saved by toProtoBuf and
 * fromProtoBuf. canActivityTimes is recomputed by refresh after a load and is 0 until then.
 */
package com.jalrevex.corgi.server.gameserver.tavern.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.TavernConfig;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;

public class ExtraPart
{
	private int priority;
	private int activityTimes;
	private int totalCost;
	private int canActivityTimes;

	/**
	 * Requires a config entry for this id and priority, and a nonzero ThresholdCostNum. Example:
	 * ActiveCostNum 100, ThresholdCostNum 50, CloseActiveTime 5, totalCost 260, activityTimes 1:
	 * (260-100)/50 = 3, minus 1 gives 2. Because the comparison is strict, a totalCost equal to
	 * ActiveCostNum leaves 0.
	 */
	public void refresh(ConfigDatabase cd, int recruitId, int priority)
	{
		TavernConfig.MultipartExtraRecruit extraRecruitCfg = cd.get_TavernConfig().GetMultipartExtraRecruitByIdAndPriority(recruitId, priority);
		canActivityTimes = 0;
		// Once activityTimes reaches CloseActiveTime, canActivityTimes stays 0 however much is
		// spent.
		if (totalCost > extraRecruitCfg.get_ActiveCostNum() && activityTimes < extraRecruitCfg.get_CloseActiveTime())
		{
			canActivityTimes = (totalCost - extraRecruitCfg.get_ActiveCostNum()) / extraRecruitCfg.get_ThresholdCostNum();
			canActivityTimes -= activityTimes;
		}
	}

	public int getCanActivityTimes()
	{
		return canActivityTimes;
	}

	public void setCanActivityTimes(int canActivityTimes)
	{
		this.canActivityTimes = canActivityTimes;
	}

	public void addTotalCost(int num)
	{
		totalCost += num;
	}

	public void addActivityTimes()
	{
		activityTimes++;
	}

	public int getPriority()
	{
		return priority;
	}

	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	public int getActivityTimes()
	{
		return activityTimes;
	}

	public void setActivityTimes(int activityTimes)
	{
		this.activityTimes = activityTimes;
	}

	public int getTotalCost()
	{
		return totalCost;
	}

	public void setTotalCost(int totalCost)
	{
		this.totalCost = totalCost;
	}

	public DBProtocolsForServer.ExtraPart toProtoBuf()
	{
		DBProtocolsForServer.ExtraPart.Builder builder = DBProtocolsForServer.ExtraPart.newBuilder();
		builder.setActivityTimes(activityTimes);
		builder.setPriority(priority);
		builder.setTotalCost(totalCost);

		return builder.build();
	}

	public void fromProtoBuf(DBProtocolsForServer.ExtraPart extraPart)
	{
		priority = extraPart.getPriority();
		activityTimes = extraPart.getActivityTimes();
		totalCost = extraPart.getTotalCost();
	}

}
