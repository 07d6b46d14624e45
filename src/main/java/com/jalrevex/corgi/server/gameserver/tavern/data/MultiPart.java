/*
 * Tracks one priority level of a special multi-part recruit. It keeps the same cost and activation
 * counters as ExtraPart, plus the set of card keys already handed out. refresh recomputes the
 * available activations. It also empties the card set once every card of the configured group has
 * been drawn, unless the config resets randomly. Saving covers the counters and the card keys;
 * canActivityTimes is not saved and is rebuilt by refresh.
 */
package com.jalrevex.corgi.server.gameserver.tavern.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.TavernConfig;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;

import java.util.HashSet;

public class MultiPart
{
	// 记录优先级
	private int priority;
	// 记录当前已重置的次数
	private int activityTimes;
	// 总的花费
	private int totalCost;
	private HashSet<String> alreadyGetCards;
	private int canActivityTimes;

	public MultiPart()
	{
		this.alreadyGetCards = new HashSet<String>();
	}

	/**
	 * Builds the card key as resourceId, level and breakthrough level joined by commas. For
	 * example, 10, 3 and 1 give "10,3,1". Two cards differing in any of the three give different
	 * keys.
	 */
	public static String genCardMessage(TavernConfig.Card cardCfg)
	{
		return cardCfg.get_ResourceId() + "," + cardCfg.get_Level() + "," + cardCfg.get_BreakThoughLevel();
	}

	public void refresh(ConfigDatabase cd, int recruitId, int priority)
	{
		TavernConfig.MultipartSpecialRecruit specialRecruitCfg = cd.get_TavernConfig().GetMultipartSpecialRecruitByIdAndPriority(recruitId, priority);
		canActivityTimes = 0;
		// Same arithmetic as ExtraPart.refresh: (totalCost - ActiveCostNum) / ThresholdCostNum
		// minus activityTimes, and only when the cost is strictly above the activation cost and
		// under the activation cap.
		if (totalCost > specialRecruitCfg.get_ActiveCostNum() && activityTimes < specialRecruitCfg.get_CloseActiveTime())
		{
			canActivityTimes = (totalCost - specialRecruitCfg.get_ActiveCostNum()) / specialRecruitCfg.get_ThresholdCostNum();
			canActivityTimes -= activityTimes;
		}
		// With a group of 8 cards and non-reset-random config, the set is cleared once it holds 8
		// or more keys, so the draw can cycle through the group again.
		if (!specialRecruitCfg.get_IsResetRandom()
				&& alreadyGetCards.size() >= cd.get_TavernConfig().GetCardGroupById(specialRecruitCfg.get_CardGroupId()).Get_CardsCount())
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

	/**
	 * Returns the live set, so changes the caller makes are seen by refresh and toProtoBuf.
	 */
	public HashSet<String> getAlreadyGetCards()
	{
		return alreadyGetCards;
	}

	public void setAlreadyGetCards(HashSet<String> alreadyGetCards)
	{
		this.alreadyGetCards = alreadyGetCards;
	}

	public DBProtocolsForServer.MultiPart toProtoBuf()
	{
		DBProtocolsForServer.MultiPart.Builder builder = DBProtocolsForServer.MultiPart.newBuilder();
		builder.setActivityTimes(activityTimes);
		builder.setPriority(priority);
		builder.setTotalCost(totalCost);
		for (String resourceId : alreadyGetCards)
		{
			builder.addAlreadyGetCards(resourceId);
		}

		return builder.build();
	}

	/**
	 * Adds the saved keys to the current set without clearing it first, so loading into an
	 * instance that already holds cards merges the two.
	 */
	public void fromProtoBuf(DBProtocolsForServer.MultiPart multiPart)
	{
		priority = multiPart.getPriority();
		activityTimes = multiPart.getActivityTimes();
		totalCost = multiPart.getTotalCost();
		for (String cardMessage : multiPart.getAlreadyGetCardsList())
			alreadyGetCards.add(cardMessage);
	}
}
