/*
 * Wraps one AccumulateActivity, created eagerly so the getter returns an object until the setter
 * replaces it, possibly with null.
 */
package com.jalrevex.corgi.server.gameserver.activity.operationactivty.data;

public class OperationActivity
{
	private AccumulateActivity accumulateActivity = new AccumulateActivity();

	public AccumulateActivity getAccumulateActivity()
	{
		return accumulateActivity;
	}

	public void setAccumulateActivity(AccumulateActivity accumulateActivity)
	{
		this.accumulateActivity = accumulateActivity;
	}
}
