/*
 * Static rules for a player's month cards, all working on the OneMonthCardInfo records in the
 * player's MonthCardInfo map. isCouldPickReward decides which reward kind (1 ten-pick, 2 purchase,
 * 3 daily) is available and pickRewardAndUpdate consumes it. buyAndUpdateMonthCard and
 * isCouldAddMonth handle purchases, while isTheSameDay and lastResetTime derive day boundaries
 * from the configured reset time. Each mutating method ends by writing the whole map back through
 * MonthCardDB.replaceMonthCardInfo.
 */
package com.jalrevex.corgi.server.gameserver.monthcard.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.ConvertTicksToMs;
import ClientServerCommon.MonthCardConfig;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.monthcard.db.MonthCardDB;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.Set;

public class MonthCardManager
{
	/**
	 * Picks needed for a type 1 reward; type 1 both checks and consumes exactly this many.
	 */
	public static final int TEN_TIMES = 10;
	
	/**
	 * 月卡奖励发放之后的处理
	 * @param cd
	 *            配置表
	 * @param playerNode
	 * @param cardInfo
	 *            玩家身上记录的月卡信息
	 * @param timeMs
	 *            领取时间
	 * @param monthCardRewardType
	 *            月卡奖励类型
	 */
	public static void pickRewardAndUpdate(ConfigDatabase cd, PlayerNode playerNode, OneMonthCardInfo cardInfo, long timeMs, int monthCardRewardType)
	{
		// Does no availability or same-day check of its own; that gate is isCouldPickReward. Type
		// 1 example: pickCounter 13 becomes 3, so leftover picks carry over.
		switch (monthCardRewardType)
		{
			// 累计领取十次的奖励
			case 1:
				if (cardInfo.getPickCounter() >= TEN_TIMES)
				{
					cardInfo.setPickCounter(cardInfo.getPickCounter() - TEN_TIMES);
				}
				break;
			// 购卡奖励
			case 2:
				if (cardInfo.getBuyRewardCount() >= 1)
				{
					cardInfo.setBuyRewardCount(cardInfo.getBuyRewardCount() - 1);
				}
				break;
			// 每日奖励
			case 3:
				MonthCardConfig.MonthCard monthCardConf = cd.get_MonthCardConfig().GetMonthCardById(cardInfo.getMonthCardId());
				int freeCount = 0;
				
				final int freeCountConfi = monthCardConf.get_freeTimes();
				// Free picks left are freeTimes minus used ones, floored at 0; with freeTimes 3
				// and freePickCount 3, freeCount is 0, so a pick with remainDates 5 leaves 4.
				final int temp = freeCountConfi - cardInfo.getFreePickCount();
				
				if (temp < 0)
				{
					freeCount = 0;
				}
				else
				{
					freeCount = temp;
				}
				
				// 剩余使用次数是否大于 0
				if (freeCount + cardInfo.getRemainDates() >= 1)
				{
					// 免费的优先减少
					if (freeCount >= 1)
					{
						cardInfo.setFreePickCount(cardInfo.getFreePickCount() + 1);
					}
					else
					{
						cardInfo.setRemainDates(cardInfo.getRemainDates() - 1);
					}
					
					// 记录领取了几次
					cardInfo.setPickCounter(cardInfo.getPickCounter() + 1);
					// 记录领取时机
					cardInfo.setLastPickTime(timeMs);
				}
				break;
			default:
				break;
		}
		
		// Persists even for an unknown type or when nothing was consumed.
		MonthCardDB.replaceMonthCardInfo(playerNode.getPlayerId(), playerNode.getPlayerInfo().getMonthCardInfo(), cd);
	}
	
	/**
	 * Gives every configured card a zeroed record, replacing any record with the same id, then
	 * persists; it always returns true.
	 */
	public static boolean init(ConfigDatabase cd, PlayerNode playerNode)
	{
		MonthCardInfo monthCardInfo = playerNode.getPlayerInfo().getMonthCardInfo();
		final int count = cd.get_MonthCardConfig().Get_monthCardsCount();
		for (int i = 0; i < count; i++)
		{
			final MonthCardConfig.MonthCard monthCard = cd.get_MonthCardConfig().Get_monthCardsByIndex(i);
			final int month_card_id = monthCard.get_id();
			final OneMonthCardInfo oneMonthCardInfo =
				new OneMonthCardInfo(month_card_id, monthCard.get_type(), 0, 0, 0, 0, 0, 0);
			monthCardInfo.getMonthCardInfos().put(month_card_id, oneMonthCardInfo);
		}
		
		MonthCardDB.replaceMonthCardInfo(playerNode.getPlayerId(), playerNode.getPlayerInfo().getMonthCardInfo(), cd);
		
		return true;
	}
	
	/**
	 * 当前是否可以领取对应的月卡奖励
	 * @param monthCardRewardType
	 *            月卡奖励类型
	 * @param cardInfo
	 *            玩家身上记录的月卡信息
	 * @param cd
	 *            配置表
	 * @param time
	 *            领取时间
	 * @return
	 */
	public static int isCouldPickReward(int monthCardRewardType, OneMonthCardInfo cardInfo, ConfigDatabase cd, long time)
	{
		// Returns the reward type that can be picked now, or 0 if none.
		switch (monthCardRewardType)
		{
			case 1:
				if (cardInfo.getPickCounter() >= TEN_TIMES)
				{
					return 1;
				}
				break;
			case 2:
				if (cardInfo.getBuyRewardCount() >= 1)
				{
					return 2;
				}
				break;
			case 3:
				long lastPickTime = cardInfo.getLastPickTime();
				// 是否到了可领取的时间 && 是否有免费领取剩余
				if (cardInfo.getRemainFreeCounts(cd) + cardInfo.getRemainDates() >= 1)
				{
					if (isTheSameDay(lastPickTime, time, cd) == false)
					{
						return 3;
					}
				}
				break;
			// 依次检查所有奖励类型
			case 4:
				// Type 4 tries 1, 2, then 3 and returns the first available, so with pickCounter
				// 10 and a purchase reward pending it returns 1.
				int tenResult = MonthCardManager.isCouldPickReward(1, cardInfo, cd, time);
				if (0 != tenResult)
				{
					return tenResult;
				}
				
				int buyResult = MonthCardManager.isCouldPickReward(2, cardInfo, cd, time);
				if (0 != buyResult)
				{
					return buyResult;
				}
				
				int dailyReward = MonthCardManager.isCouldPickReward(3, cardInfo, cd, time);
				if (0 != dailyReward)
				{
					return dailyReward;
				}
				break;
			default:
				break;
		}
		
		return 0;
	}
	
	/**
	 * A missing record for cardId changes nothing, but the map is still persisted.
	 */
	public static void buyAndUpdateMonthCard(ConfigDatabase cd, PlayerNode playerNode, int cardId, long timeMs)
	{
		//更新玩家身上的月卡信息
		OneMonthCardInfo cardInfo = playerNode.getPlayerInfo().getMonthCardInfo().getMonthCardInfos().get(cardId);
		if (cardInfo != null)
		{
			cardInfo.addOneCard(cd, cardId);
		}
		
		MonthCardDB.replaceMonthCardInfo(playerNode.getPlayerId(), playerNode.getPlayerInfo().getMonthCardInfo(), cd);
	}
	
	/**
	 * 判断当前月卡是否可以充值
	 * @param cd
	 *            配置表
	 * @param playerNode
	 * @param cardId
	 *            月卡id
	 * @return
	 */
	public static boolean isCouldAddMonth(ConfigDatabase cd, PlayerNode playerNode, int cardId)
	{
		OneMonthCardInfo cardInfo = playerNode.getPlayerInfo().getMonthCardInfo().getMonthCardInfos().get(cardId);
		MonthCardConfig.MonthCard cardCfg = cd.get_MonthCardConfig().GetMonthCardById(cardId);
		
		if (cardInfo != null)
		{
			//当前时间点下免费使用次数
			int freeTime = cardInfo.getRemainFreeCounts(cd);
			
			//剩余天数 + 免费使用次数 + 增加天数是否不超过配置的上限
			if (cardInfo.getRemainDates() + freeTime + cardCfg.get_durationDay() <= cardCfg.get_remainDaysLimit())
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 判断两个时间是否在同一天
	 * @param time
	 *            第一个时间
	 * @param now
	 *            第二个时间
	 * @param cd
	 *            配置表
	 * @return
	 */
	public static boolean isTheSameDay(long time, long now, ConfigDatabase cd)
	{
		// A zero time means no earlier pick, so it never matches a day.
		if (0 == time)
		{
			return false;
		}
		
		// Converts the configured reset time to Java milliseconds in the server time zone; two
		// instants share a day when getNextRefreshTime maps both to the same value.
		long noZone_ConfigTime = ConvertTicksToMs.DateTimeToInt64(cd.get_MonthCardConfig().get_resetDateTime());
		long cfgTime_withZone = ServerUtil.getLongForJava(noZone_ConfigTime, TimeZoneData.getTimeZone());
		
		long nextResetTimeFirst = ServerUtil.getNextRefreshTime(time, cfgTime_withZone);
		long nextResetTimeSecond = ServerUtil.getNextRefreshTime(now, cfgTime_withZone);
		
		if (nextResetTimeFirst == nextResetTimeSecond)
		{
			return true;
		}
		
		return false;
	}
	
	/*
	 * 单一月卡是否可领取
	 */
	public static boolean isCanGetMonthCardReward(PlayerNode playerNode, ConfigDatabase cd, int monthCardId)
	{
		// Uses the current wall clock and type 4, so any of the three reward kinds counts; no
		// record for the id means false.
		long time = System.currentTimeMillis();
		
		OneMonthCardInfo oneMonthCardInfo = playerNode.getPlayerInfo().getMonthCardInfo().getMonthCardInfos().get(monthCardId);
		if (null == oneMonthCardInfo)
		{
			return false;
		}
		
		if (0 != isCouldPickReward(4, oneMonthCardInfo, cd, time))
		{
			return true;
		}
		
		return false;
	}
	
	/*
	 * 是否有月卡可领取
	 */
	public static boolean isCanGetAnyMonthCardReward(PlayerNode playerNode, ConfigDatabase cd)
	{
		//获取所有MonthCardId
		Set<Integer> set = playerNode.getPlayerInfo().getMonthCardInfo().getMonthCardInfos().keySet();
		// Stops at the first card with any reward available; an empty map gives false.
		for (Integer monthCardId : set)
		{
			// 有一个可领取 就返回true
			if (isCanGetMonthCardReward(playerNode, cd, monthCardId))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Steps back one day (86400000 ms) from the getNextRefreshTime result for now, using the same
	 * zoned reset time as isTheSameDay.
	 */
	public static long lastResetTime(ConfigDatabase cd, long now)
	{
		long noZone_ConfigTime = ConvertTicksToMs.DateTimeToInt64(cd.get_MonthCardConfig().get_resetDateTime());
		long cfgTime_withZone = ServerUtil.getLongForJava(noZone_ConfigTime, TimeZoneData.getTimeZone());
		
		long nextResetTime = ServerUtil.getNextRefreshTime(now, cfgTime_withZone);
		
		return nextResetTime - 86400000;
	}
	
}
