/*
 * Keeps one player's state for one month card: paid days left, pending purchase rewards, pick
 * counters and the last pick time. Free picks are the config's freeTimes minus freePickCount. The
 * client message and the reward checks both add them to remainDates, while the database message
 * keeps the raw fields so RowMonthCard can rebuild the record.
 */
package com.jalrevex.corgi.server.gameserver.monthcard.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MonthCardConfig;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;

public class OneMonthCardInfo
{
	/** 月卡id */
	private int monthCardId;
	/** 月卡类别 */
	private int monthCardType;
	/** 剩余天数 */
	private int remainDates;
	/** 可领取购卡奖励的次数 这里指的是购买就增加一个 不是每天可领取的奖励 */
	private int buyRewardCount;
	/** 已领取每日奖励的次数 */
	private int pickCounter;
	/** 上次领取每日奖励的时间 */
	private long lastPickTime;
	/** 累计购买次数 */
	private int everTotal;
	
	/** 已经使用的免费领取次数 */
	private int freePickCount;
	
	/**
	 * Leaves every field at zero.
	 */
	public OneMonthCardInfo()
	{
	}
	
	/**
	 * Argument order matches the field order; the shown callers pass values straight from config
	 * or from the stored protobuf.
	 */
	public OneMonthCardInfo(int monthCardId, int monthCardType, int remainDates, int buyRewardCount, int pickCounter, long lastPickTime, int everTotal,
			int freePickCount)
	{
		this.monthCardId = monthCardId;
		this.monthCardType = monthCardType;
		this.remainDates = remainDates;
		this.buyRewardCount = buyRewardCount;
		this.pickCounter = pickCounter;
		this.lastPickTime = lastPickTime;
		this.everTotal = everTotal;
		this.freePickCount = freePickCount;
	}
	
	public int getMonthCardId()
	{
		return this.monthCardId;
	}
	
	public void setMonthCardId(int monthCardId)
	{
		this.monthCardId = monthCardId;
	}
	
	public void setRemainDates(int remainDates)
	{
		this.remainDates = remainDates;
	}
	
	public void setBuyRewardCount(int buyRewardCount)
	{
		this.buyRewardCount = buyRewardCount;
	}
	
	public void setPickCounter(int pickCounter)
	{
		this.pickCounter = pickCounter;
	}
	
	public void setLastPickTime(long lastPickTime)
	{
		this.lastPickTime = lastPickTime;
	}
	
	public void setEverTotal(int everTotal)
	{
		this.everTotal = everTotal;
	}
	
	public int getRemainDates()
	{
		return this.remainDates;
	}
	
	public int getBuyRewardCount()
	{
		return this.buyRewardCount;
	}
	
	public int getPickCounter()
	{
		return this.pickCounter;
	}
	
	public long getLastPickTime()
	{
		return this.lastPickTime;
	}
	
	public int getEverTotal()
	{
		return this.everTotal;
	}
	
	public int getFreePickCount()
	{
		return freePickCount;
	}
	
	public void setFreePickCount(int freePickCount)
	{
		this.freePickCount = freePickCount;
	}
	
	/**
	 * Only acts when cardId is this record's id. A purchase adds one purchase reward, durationDay
	 * paid days and one to everTotal; for example, 5 days left plus durationDay 30 gives 35.
	 */
	public void addOneCard(ConfigDatabase cd, int cardId)
	{
		MonthCardConfig.MonthCard cardCfg = cd.get_MonthCardConfig().GetMonthCardById(cardId);
		if (this.monthCardId == cardId)
		{
			//只增加购买奖励次数和剩余天数和总购买次数.每日领取由各个领取事件及接口判定
			this.buyRewardCount++;
			this.remainDates += cardCfg.get_durationDay();
			this.everTotal++;
		}
	}
	
	/**
	 * Client view: remainDates is sent with free picks added, so 4 paid days and 2 free picks show
	 * as 6. A missing config counts as no free picks, and everTotal and freePickCount are not
	 * sent.
	 */
	public CommonProtocols.OneMonthCardInfo toProtoBuf(boolean isCouldPickDailyReward, ConfigDatabase cd)
	{
		CommonProtocols.OneMonthCardInfo.Builder builder = CommonProtocols.OneMonthCardInfo.newBuilder();
		MonthCardConfig.MonthCard monthCardConf = cd.get_MonthCardConfig().GetMonthCardById(monthCardId);
		int freeCount = 0;
		
		final int freeCountConfi = (null == monthCardConf) ? 0 : monthCardConf.get_freeTimes();
		final int temp = freeCountConfi - freePickCount;
		
		if (temp < 0)
		{
			freeCount = 0;
		}
		else
		{
			freeCount = temp;
		}
		
		builder.setMonthCardId(monthCardId);
		builder.setMonthCardType(monthCardType);
		builder.setRemainDates(remainDates + freeCount);
		builder.setBuyRewardCount(buyRewardCount);
		builder.setPickCounter(pickCounter);
		builder.setLastPickTime(lastPickTime);
		builder.setRemainFreeCounts(freeCount);
		builder.setIsCouldPickDailyReward(isCouldPickDailyReward);
		
		return builder.build();
	}
	
	/**
	 * Example: freeTimes 3 with 1 used returns 2, and with 5 used returns 0; an unknown card id
	 * returns 0.
	 */
	public int getRemainFreeCounts(ConfigDatabase cd)
	{
		MonthCardConfig.MonthCard monthCardConf = cd.get_MonthCardConfig().GetMonthCardById(monthCardId);
		
		if (null == monthCardConf)
		{
			return 0;
		}
		
		int freeCount = 0;
		
		final int freeCountConfi = monthCardConf.get_freeTimes();
		final int temp = freeCountConfi - freePickCount;
		
		if (temp < 0)
		{
			freeCount = 0;
		}
		else
		{
			freeCount = temp;
		}
		
		return freeCount;
	}
	
	/**
	 * Stores remainDates without free picks added, plus freePickCount and everTotal, which the
	 * client message lacks, so the record can be rebuilt unchanged.
	 */
	public DBProtocolsForServer.MonthCardDB.OneMonthCardInfoDB toProtoBufDB()
	{
		DBProtocolsForServer.MonthCardDB.OneMonthCardInfoDB.Builder builder = DBProtocolsForServer.MonthCardDB.OneMonthCardInfoDB.newBuilder();
		
		builder.setMonthCardId(monthCardId);
		builder.setMonthCardType(monthCardType);
		builder.setRemainDates(remainDates);
		builder.setBuyRewardCount(buyRewardCount);
		builder.setPickCounter(pickCounter);
		builder.setLastPickTime(lastPickTime);
		builder.setFreePickCounts(freePickCount);
		builder.setEverTotal(everTotal);
		
		return builder.build();
	}
}
