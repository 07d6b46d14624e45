/*
 * Tracks a player's regenerating energy and how many energy purchases they have made. Both are
 * updated lazily, from the current clock and ConfigDatabase settings, whenever a method is called.
 * refresh runs refresh_energy, which credits whole regeneration intervals, and
 * refreshBuyEnergyCount, which zeroes the purchase count once its reset time has passed. The add
 * and test methods call refresh first. Timestamps are epoch milliseconds.
 */
package com.jalrevex.gamedata.player;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.common.ServerUtil;

public class Energy
{
	private int energy;						// 玩家体力数量
	private long energyLastIntervalTime;	// 最后一次精力恢复的时间（一次恢复一点体力, 每个配置时间恢复一次）
	private int buyEnergyCount;				// 购买体力的次数
	private long buyEnergyCountLastResetTime;		// 购买精力次数最后一次刷新时间

	/**
	 * @param change:添加精力的数量
	 * @return ：true:添加成功，false:添加失败
	 */
	public boolean addEnergy(int change, ConfigDatabase cd)
	{
		// A negative change that would drop energy below zero leaves it untouched. A positive
		// change is not capped at the configured maximum.
		if (testAddEnergy(change, cd))
		{
			energy += change;

			return true;
		}
		return false;
	}

	public boolean addBuyEnergyCount(int change, ConfigDatabase cd, int vipLevel)
	{
		if(testAddBuyEnergyCount(change,cd,vipLevel))
		{
			buyEnergyCount += change;
			return true;
		}
		return false;
	}
	
	public boolean testAddEnergy(int change, ConfigDatabase cd)
	{
		// Because refresh runs first, regenerated points count toward the check, and even this
		// test call updates energy and its timestamp.
		refresh(cd);

		if (energy + change < 0)
			return false;

		return true;
	}

	public boolean testAddBuyEnergyCount(int change, ConfigDatabase cd, int vipLevel)
	{
		refreshBuyEnergyCount(cd);
		
		// 37: 购买体力次数的vip限制id
		int limit=cd.get_VipConfig().GetVipLimitByVipLevel(vipLevel, 37);
		// The bound is inclusive: with a limit of 5 and 4 purchases, adding 1 passes (5 <= 5) and
		// adding 2 fails.
		if(buyEnergyCount + change <= limit)
			return true;
		return false;
	}
	private boolean refreshBuyEnergyCount(ConfigDatabase cd)
	{
		boolean bChange = false;
		long nextResetTime= ServerUtil.nextRefreshTime(System.currentTimeMillis(),cd.get_GameConfig().get_restoreUseEnergyItemDataTime());
		//第一次为0，需要刷新一次,防止终身
		if(buyEnergyCountLastResetTime == 0)
			bChange = true;
		else if (ServerUtil.isNeedRefresh(cd.get_GameConfig().get_restoreUseEnergyItemDataTime(), buyEnergyCountLastResetTime))
			bChange = true;
		
		if(bChange)
		{
			buyEnergyCount = 0;
			// 下次刷新时间往前推一天
			buyEnergyCountLastResetTime = nextResetTime - 86400000L;
		}
		return bChange;
	}
	public boolean refresh_energy(ConfigDatabase cd)
	{
		boolean bChange = false;

		long now = System.currentTimeMillis();

		// A zero timestamp means the record was never set; using now credits no regeneration for
		// earlier time.
		if (energyLastIntervalTime == 0)
		{
			energyLastIntervalTime = now;
			bChange = true;
		}

		int maxStamina = cd.get_GameConfig().get_maxEnergy();
		if (energy >= maxStamina)
		{
			// While energy is full the clock keeps moving to now, so after energy is spent,
			// regeneration counts from that moment.
			energyLastIntervalTime = now;
			return bChange;
		}

		int old_engergy = energy;

		long cfgTime = cd.get_GameConfig().get_energyGenerateTime();

		// 计算增加多少个体力值
		int increasePoint = (int) ((now - energyLastIntervalTime) / cfgTime);

		setEnergyLastIntervalTime(energyLastIntervalTime + increasePoint * cfgTime);

		// 体力超过最大值的时候，一直保持满体力状态
		if (increasePoint + old_engergy >= maxStamina)
			setEnergy(maxStamina);
		else
			setEnergy(increasePoint + energy);

		if (energy != old_engergy)
			bChange = true;

		return bChange;
	}

	public void refresh(ConfigDatabase cd)
	{
		refresh_energy(cd);
		refreshBuyEnergyCount(cd);
	}
	public boolean canBuyEnergy(ConfigDatabase cd, int vipLevel)
	{
		// Reads the stored count without refreshing it and uses the same VIP limit id. The check
		// is strict: 4 against a limit of 5 is true, 5 is false.
		return this.buyEnergyCount < cd.get_VipConfig().GetVipLimitByVipLevel(vipLevel, 37);
	}

	public Energy(int energy,long energyLastIntervalTime)
	{
		this.energy = energy;
		this.energyLastIntervalTime = energyLastIntervalTime;
	}

	public int getEnergy()
	{
		return energy;
	}

	public void setEnergy(int energy)
	{
		this.energy = energy;
	}

	public long getEnergyLastIntervalTime()
	{
		return energyLastIntervalTime;
	}

	public void setEnergyLastIntervalTime(long energyLastIntervalTime)
	{
		this.energyLastIntervalTime = energyLastIntervalTime;
	}

	public int getBuyEnergyCount()
	{
		return buyEnergyCount;
	}

	public void setBuyEnergyCount(int buyEnergyCount)
	{
		this.buyEnergyCount = buyEnergyCount;
	}

	public long getBuyEnergyCountLastResetTime()
	{
		return buyEnergyCountLastResetTime;
	}

	public void setBuyEnergyCountLastResetTime(long buyEnergyCountLastResetTime)
	{
		this.buyEnergyCountLastResetTime = buyEnergyCountLastResetTime;
	}


}
