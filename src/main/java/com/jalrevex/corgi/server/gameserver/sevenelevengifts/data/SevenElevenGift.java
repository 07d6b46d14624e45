/*
 * Holds one player's gift draw state and its outcome. That covers three digit positions and a
 * separate keyword wheel position, the conversion type and what it yields (gold, exchange code,
 * conversion area), the turn number and a reward. Each position starts at -1, which
 * SevenElevenGiftMgr.canActiveOrGetReward reads as not yet chosen. copyData fills an object the
 * caller already holds from a result built elsewhere, as the manager does after its database
 * transaction.
 */
package com.jalrevex.corgi.server.gameserver.sevenelevengifts.data;

import com.jalrevex.gamedata.player.costandreward.Reward;

public class SevenElevenGift
{
	private int playerId;// 取出来的那位玩家的ID
	private String deviceId;// 取出来的那位玩家的deviceId
	/**
	 * A value of -1 means this digit is still open; canActiveOrGetReward returns true for an open
	 * digit whose position the player's level has unlocked.
	 */
	private int hundredPos = -1;
	private int decadePos = -1;
	private int unitPos = -1;
	/**
	 * Set apart from the three digit positions, and likewise -1 until chosen.
	 */
	private int nowPos = -1;// 关键词转盘用的位置
	/**
	 * canActiveOrGetReward reads zero as eligible; any other value ends eligibility before the
	 * digits are looked at.
	 */
	private int convertType;
	private int goldQuantity;// 如果关键词转盘，转出来的是金币数量
	private String exchageCode;// 如果是兑换码，取表中那位玩家的兑换码
	private int convertArea;// 兑换区的描述ID
	private String convertAreaName;
	private boolean canSevenElevenConvert;
	private int turnNumber;
	private Reward reward;

	public int getPlayerId()
	{
		return playerId;
	}

	public void setPlayerId(int playerId)
	{
		this.playerId = playerId;
	}

	public String getDeviceId()
	{
		return deviceId;
	}

	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	public int getHundredPos()
	{
		return hundredPos;
	}

	public void setHundredPos(int hundredPos)
	{
		this.hundredPos = hundredPos;
	}

	public int getDecadePos()
	{
		return decadePos;
	}

	public void setDecadePos(int decadePos)
	{
		this.decadePos = decadePos;
	}

	public int getUnitPos()
	{
		return unitPos;
	}

	public void setUnitPos(int unitPos)
	{
		this.unitPos = unitPos;
	}

	public int getNowPos()
	{
		return nowPos;
	}

	public void setNowPos(int nowPos)
	{
		this.nowPos = nowPos;
	}

	public int getConvertType()
	{
		return convertType;
	}

	public void setConvertType(int convertType)
	{
		this.convertType = convertType;
	}

	public int getGoldQuantity()
	{
		return goldQuantity;
	}

	public void setGoldQuantity(int goldQuantity)
	{
		this.goldQuantity = goldQuantity;
	}

	public String getExchageCode()
	{
		return exchageCode;
	}

	public void setExchageCode(String exchageCode)
	{
		this.exchageCode = exchageCode;
	}

	public int getConvertArea()
	{
		return convertArea;
	}

	public void setConvertArea(int convertArea)
	{
		this.convertArea = convertArea;
	}

	public String getConvertAreaName()
	{
		return convertAreaName;
	}

	public void setConvertAreaName(String convertAreaName)
	{
		this.convertAreaName = convertAreaName;
	}

	public boolean isCanSevenElevenConvert()
	{
		return canSevenElevenConvert;
	}

	public void setCanSevenElevenConvert(boolean canSevenElevenConvert)
	{
		this.canSevenElevenConvert = canSevenElevenConvert;
	}

	public int getTurnNumber()
	{
		return turnNumber;
	}

	public void setTurnNumber(int turnNumber)
	{
		this.turnNumber = turnNumber;
	}

	public Reward getReward()
	{
		return reward;
	}

	public void setReward(Reward reward)
	{
		this.reward = reward;
	}

	/**
	 * Copies every field except playerId and deviceId, so the target keeps its own player and
	 * device identity. The reward is assigned by reference, so both objects then point to the same
	 * Reward instance.
	 */
	public void copyData(SevenElevenGift gift)
	{
		this.hundredPos = gift.getHundredPos();
		this.decadePos = gift.getDecadePos();
		this.unitPos = gift.getUnitPos();
		this.nowPos = gift.getNowPos();
		this.convertType = gift.getConvertType();
		this.goldQuantity = gift.getGoldQuantity();
		this.exchageCode = gift.getExchageCode();
		this.convertArea = gift.getConvertArea();
		this.convertAreaName = gift.getConvertAreaName();
		this.canSevenElevenConvert = gift.isCanSevenElevenConvert();
		this.turnNumber = gift.getTurnNumber();
		this.reward = gift.getReward();
		
	}

}
