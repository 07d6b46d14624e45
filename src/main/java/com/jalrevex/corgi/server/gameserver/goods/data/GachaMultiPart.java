/*
 * Holds the state of one priority stage of a multi-part special recruit: draws counted toward it,
 * times it has fired, and the rewards it has already given. The owning data class counts each
 * draw, calls refresh before deciding whether the stage fires, and records each reward through the
 * genRewardMessage key. Every field except canActivityTimes is written to and read from the
 * database protobuf.
 */
package com.jalrevex.corgi.server.gameserver.goods.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.ItemConfig;
import ClientServerCommon.Reward;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;

import java.util.HashSet;

/**
 * 招募多阶段数据
 *
 */
public class GachaMultiPart
{
	/**
	 * Builds the "id,count,level,breakthrough" key that both records a received reward and filters
	 * candidates, so two rewards sharing these four values count as one.
	 */
	public static String genRewardMessage(Reward rewardConfig)
	{
		return rewardConfig.get_id() + "," + rewardConfig.get_count() + "," + rewardConfig.get_level() + "," + rewardConfig.get_breakthoughtLevel();
	}

	private int priority;

	private int activityTimes;

	private int totalOpenTimes;

	private HashSet<String> alreadyGetCards = new HashSet<String>();
	
	/**
	 * Derived only by refresh and never serialized, so it reads 0 after a load until refresh runs.
	 */
	private int canActivityTimes;
	
	public void refresh(ConfigDatabase cd, int gachaId, int priority)
	{
		ItemConfig.MultipartSpecialRecruit specialRecruitCfg = cd.get_ItemConfig().GetMultipartSpecialRecruitByIdAndPriority(gachaId, priority);
		
		canActivityTimes = 0;
		// Needs strictly more draws than activeNum, so at exactly activeNum the result stays 0;
		// thresholdNum must be nonzero for the integer division.
		if(totalOpenTimes > specialRecruitCfg.get_activeNum() && activityTimes < specialRecruitCfg.get_closeActiveTime())
		{
			// Example: activeNum 10, thresholdNum 5, totalOpenTimes 22 and activityTimes 1 give
			// (22-10)/5 = 2 earned firings minus 1 used = 1.
			canActivityTimes = (totalOpenTimes - specialRecruitCfg.get_activeNum()) / specialRecruitCfg.get_thresholdNum();
			canActivityTimes -= activityTimes;
		}
		
		// 已获得奖励组中全部奖励时重置
		if(!specialRecruitCfg.get_isResetRandom() 
				&& alreadyGetCards.size() >= cd.get_ItemConfig().GetRewardGroupById(specialRecruitCfg.get_rewardGroupId()).Get_rewardsCount())
		{
			alreadyGetCards.clear();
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

	public void addTotalOpenTimes()
	{
		++this.totalOpenTimes;
	}
	
	public void addActivityTimes()
	{
		++this.activityTimes;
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

	public int getTotalOpenTimes()
	{
		return totalOpenTimes;
	}

	public void setTotalOpenTimes(int totalOpenTimes)
	{
		this.totalOpenTimes = totalOpenTimes;
	}

	public HashSet<String> getAlreadyGetCards()
	{
		return alreadyGetCards;
	}

	public void setAlreadyGetCards(HashSet<String> alreadyGetCards)
	{
		this.alreadyGetCards = alreadyGetCards;
	}

	public DBProtocolsForServer.GachaMultiPart toProtoBuf()
	{
		DBProtocolsForServer.GachaMultiPart.Builder builder = DBProtocolsForServer.GachaMultiPart.newBuilder();
		builder.setActivityTimes(activityTimes);
		builder.setPriority(priority);
		builder.setTotalOpenTimes(totalOpenTimes);
		for(String resourceId : alreadyGetCards)
		{
			builder.addAlreadyGetCards(resourceId);
		}

		return builder.build();
	}

	/**
	 * Adds to the existing set rather than replacing it, so saved cards merge with any already
	 * held.
	 */
	public void fromProtoBuf(DBProtocolsForServer.GachaMultiPart multiPart)
	{
		this.priority = multiPart.getPriority();
		this.activityTimes = multiPart.getActivityTimes();
		this.totalOpenTimes = multiPart.getTotalOpenTimes();
		for(String cardMessage : multiPart.getAlreadyGetCardsList())
		{
			this.alreadyGetCards.add(cardMessage);
		}
	}
}
