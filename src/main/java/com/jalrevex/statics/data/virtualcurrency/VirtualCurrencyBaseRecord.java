/*
 * Holds the running tallies for one event, reason and area bucket: a plain integer sum of amounts,
 * plus an EachTotalPerson created with the record, to which every frequency, level, channel and
 * VIP count is delegated.
 */
package com.jalrevex.statics.data.virtualcurrency;

import com.jalrevex.statics.data.EachTotalPerson;

/**
 * 虚拟货币基本资料档注册类
 *
 */
public class VirtualCurrencyBaseRecord {
	private int totalMoney;//次数和充值额度，每个区一个数据就够了
	private EachTotalPerson personData = new EachTotalPerson();//人数信息

	//计算金额
	public void addTotalMomey(int value) {
		// VirtualCurrencyManager feeds virtual currency amounts here; real money reaches only the
		// VIP tally.
		totalMoney += value;
	}
	
	//消费次数加1
	public void addFrequency(){
		personData.addFrequency();
	}
	
	public void setTotalMoney(int totalMoney) {
		this.totalMoney = totalMoney;
	}

	public EachTotalPerson getPersonData() {
		return personData;
	}
	
	/**
	 * 同个区<vip等级，人数>的人数统计
	 * @param realMomey 当前虚拟货币对应的真实金额
	 */
	public void addVipPersonEachArea(int realMomey) {
		personData.addVipPersonEachArea(realMomey);
	}

	/**
	 * 增加同个区在相同等级的人数
	 * @param levelId 等级
	 */
	public void addLevelPerson(int levelId) {
		personData.addLevelPerson(levelId);
	}
	
	/**
	 * 增加同个区用户的渠道统计
	 * @param channelId 渠道ID
	 */
	public void addChannelPerson(int channelId) {
		personData.addChannelPerson(channelId);
	}

	public int getTotalMoney() {
		return totalMoney;
	}
	
}
