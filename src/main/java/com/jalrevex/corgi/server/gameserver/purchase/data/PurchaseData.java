/*
 * Holds a player's purchase totals in RMB: the lifetime amount paid and the remainder left after
 * VIP level thresholds have been deducted.
 */
package com.jalrevex.corgi.server.gameserver.purchase.data;

public class PurchaseData
{
	private int allCostRMB = 0;
	private int remainingCostRMB = 0;
	
	public int getRemainingCostRMB()
	{
		return remainingCostRMB;
	}

	public void setRemainingCostRMB(int remainingCostRMB)
	{
		this.remainingCostRMB = remainingCostRMB;
	}
	
	public int getAllCostRMB()
	{
		return allCostRMB;
	}

	public void setAllCostRMB(int allCostRMB)
	{
		this.allCostRMB = allCostRMB;
	}
}
