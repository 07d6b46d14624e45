/*
 * Carries one exchange code entry: its table index, description ID, the code text and the reward
 * data tied to it. copyData fills an existing instance from another, so a caller can receive a
 * result without replacing its own reference.
 */
package com.jalrevex.corgi.server.gameserver.sevenelevengifts.data;

import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.Reward;

public class SevenElevenGiftExchangeCode
{
	private int idx;// 在表中的编号
	private int convertNumber;// 描述ID
	private String exchangCode;// 兑换码

	private CostAndRewardAndSync costAndRewardAndSync;
	private Reward reward;

	public int getIdx()
	{
		return idx;
	}

	public void setIdx(int idx)
	{
		this.idx = idx;
	}

	public int getConvertNumber()
	{
		return convertNumber;
	}

	public void setConvertNumber(int convertNumber)
	{
		this.convertNumber = convertNumber;
	}

	public String getExchangCode()
	{
		return exchangCode;
	}

	public void setExchangCode(String exchangCode)
	{
		this.exchangCode = exchangCode;
	}

	public CostAndRewardAndSync getCostAndRewardAndSync()
	{
		return costAndRewardAndSync;
	}

	public void setCostAndRewardAndSync(CostAndRewardAndSync costAndRewardAndSync)
	{
		this.costAndRewardAndSync = costAndRewardAndSync;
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
	 * Copies all five fields. costAndRewardAndSync and reward are assigned by reference, so the
	 * copy and the source share those objects afterwards.
	 */
	public void copyData(SevenElevenGiftExchangeCode exchangeCode)
	{
		this.idx = exchangeCode.getIdx();
		this.convertNumber = exchangeCode.getConvertNumber();
		this.exchangCode = exchangeCode.getExchangCode();
		this.costAndRewardAndSync = exchangeCode.getCostAndRewardAndSync();
		this.reward = exchangeCode.getReward();
	}

}
