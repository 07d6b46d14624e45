/*
 * Tracks a player's stamina and how many times stamina was bought in the current reset period,
 * regenerating stamina from elapsed time whenever it is checked rather than on a timer. Each test
 * method first runs its refresh step, so checks see current values, and each add method applies
 * its change only when the matching test passes. Caps come from the VIP config for the given VIP
 * level. canBuyStamina reads the count without refreshing, so it relies on an earlier refresh.
 */
package com.jalrevex.gamedata.player;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.common.ServerUtil;

public class Stamina
{
	private int stamina;
	/**
	 * Time in ms up to which regeneration has already been credited; 0 means regeneration has not
	 * started yet.
	 */
	private long lastIntervalTime;
	private int  buyStaminaCount;
	/**
	 * Start of the purchase period the count belongs to; 0 forces a reset on the next refresh.
	 */
	private long  buyStaminaCountLastResetTime;
	
	//返回 是否添加成功
	public boolean addStamina(int change, ConfigDatabase cd, int vipLevel )
	{
		if(testAddStamina(change, cd, vipLevel))
		{
			this.stamina += change;
			return true;
		}
		return false;
	}
	
	public boolean addBuyStaminaCount(int change, ConfigDatabase cd, int vipLevel)
	{
		if(testAddBuyStaminaCount(change, cd, vipLevel))
		{
			this.buyStaminaCount += change;
			return true;
		}
		return false;
	}
	
	public boolean testAddStamina(int change ,ConfigDatabase cd,int vipLevel)
	{
		this.refresh_stamina(cd, vipLevel);
		
		if(this.stamina + change < 0)//体力不能为负数
			return false;
		
		return true;
	}
	
	public boolean testAddBuyStaminaCount( int change ,ConfigDatabase cd ,int vipLevel )
	{
		this.refreshBuyStaminaCount(cd);
		
		// 32: 购买体力次数上限
		int limit = cd.get_VipConfig().GetVipLimitByVipLevel(vipLevel, 32);
		// Reaching the limit exactly is allowed: a count of 4 plus 1 against a limit of 5 passes.
		if(this.buyStaminaCount + change > limit)
		{
			return false;
		}
		
		return true;
	}		
	
	
	private boolean refreshBuyStaminaCount(ConfigDatabase cd)
	{
		boolean bChange = false;
		
		long nextResetTime = ServerUtil.nextRefreshTime(System.currentTimeMillis(), cd.get_GameConfig().get_restoreUseStaminaItemDataTime());
		if(buyStaminaCountLastResetTime == 0l)
		{
			bChange = true;
		}
		else if(ServerUtil.isNeedRefresh(cd.get_GameConfig().get_restoreUseStaminaItemDataTime(), buyStaminaCountLastResetTime))
		{
			bChange = true;
		}
		if(bChange)//到重置时间,重置
		{
			buyStaminaCount = 0;
			// Stores the start of the current period, one day (86,400,000 ms) before the next
			// reset, for later refreshes to compare against.
			buyStaminaCountLastResetTime = nextResetTime - 1000 * 3600 * 24;
		}
		
		return bChange;
	}
	
	private boolean refresh_stamina(ConfigDatabase cd,int vipLevel)
	{
		boolean bChange = false;
		
		long now = System.currentTimeMillis();
		
		if(lastIntervalTime == 0)
		{
			lastIntervalTime = now;
			bChange = true;
		}
			
		
		//如果体力满了则返回。1: 体力上限
		int maxStamina = cd.get_VipConfig().GetVipLimitByVipLevel(vipLevel, 1);
		
		if(stamina >= maxStamina)//体力已满
		{
			// Moving the clock to now while stamina is full means time spent at the cap is never
			// credited after stamina drops.
			lastIntervalTime = now;
			return bChange;
		}

		int old_stamina = stamina;
		int staminaGenerateTime = cd.get_GameConfig().get_staminaGenerateTime();
		
		// E.g. a 300,000 ms generate time and 950,000 ms elapsed give 3 points; the generate time
		// must be nonzero.
		int increasePoint = (int) ((now- lastIntervalTime) / staminaGenerateTime);
		
		// Advances by whole points only, so the 50,000 ms left over in that example still counts
		// toward the next point.
		setLastIntervalTime(lastIntervalTime + (long) increasePoint * staminaGenerateTime);
		
		if(increasePoint + old_stamina >= maxStamina)
		{
			setStamina(maxStamina);	
		}
		else 
		{
			setStamina(increasePoint + stamina );			
		}
		if(stamina != old_stamina)
			bChange = true;
		
		return bChange;
	}
	
	public void refresh(ConfigDatabase cd, int vipLevel)
	{
		this.refresh_stamina(cd,vipLevel);
		this.refreshBuyStaminaCount(cd);
	}
	
	public boolean canBuyStamina(ConfigDatabase cd, int vipLevel)
	{
		return this.buyStaminaCount < cd.get_VipConfig().GetVipLimitByVipLevel(vipLevel, 32);
	}
	
	public Stamina(int stamina, long lastIntervalTime)
	{
		this.stamina = stamina;
		this.lastIntervalTime = lastIntervalTime;
	}

	public int getStamina()
	{
		return stamina;
	}

	public void setStamina(int stamina)
	{
		this.stamina = stamina;
	}

	public long getLastIntervalTime()
	{
		return lastIntervalTime;
	}

	public void setLastIntervalTime(long lastIntervalTime)
	{
		this.lastIntervalTime = lastIntervalTime;
	}

	public int getBuyStaminaCount()
	{
		return buyStaminaCount;
	}

	public void setBuyStaminaCount(int buyStaminaCount)
	{
		this.buyStaminaCount = buyStaminaCount;
	}

	public long getBuyStaminaCountLastResetTime()
	{
		return buyStaminaCountLastResetTime;
	}

	public void setBuyStaminaCountLastResetTime(long buyStaminaCountLastResetTime)
	{
		this.buyStaminaCountLastResetTime = buyStaminaCountLastResetTime;
	}

}
