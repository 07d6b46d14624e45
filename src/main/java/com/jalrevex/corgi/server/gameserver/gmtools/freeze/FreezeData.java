/*
 * Holds one freeze as start and end times in epoch milliseconds, plus a type field. The shown code
 * reads only the start and end times; FreezeDB neither stores nor loads the type.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.freeze;

public class FreezeData
{
	/** 封号类型(目前未做区分) */
	private int freezeType;
	
	private long freezeStartTime;
	
	private long freezeEndTime;
	
	public int getFreezeType()
	{
		return freezeType;
	}
	
	public void setFreezeType(int freezeType)
	{
		this.freezeType = freezeType;
	}
	
	public long getFreezeStartTime()
	{
		return freezeStartTime;
	}
	
	public void setFreezeStartTime(long freezeStartTime)
	{
		this.freezeStartTime = freezeStartTime;
	}
	
	public long getFreezeEndTime()
	{
		return freezeEndTime;
	}
	
	public void setFreezeEndTime(long freezeEndTime)
	{
		this.freezeEndTime = freezeEndTime;
	}
}
