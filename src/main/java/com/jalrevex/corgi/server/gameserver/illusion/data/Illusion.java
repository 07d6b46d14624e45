/*
 * Holds one illusion's id, use status and end time, and converts them to the shared protobuf
 * message. Status 1 is unused, 2 is everything, 3 is the look only and 4 is the attributes only;
 * setUseStatus combines 3 and 4 into 2.
 */
package com.jalrevex.corgi.server.gameserver.illusion.data;

import com.jalrevex.corgi.protocol.CommonProtocols;

public class Illusion
{
	private int id;// 幻化编号
	private int useStatus = 1;// 使用状态 1：未使用 2：全部 3: 外型 4:属性
	private long endTime;// 结束时间

	public Illusion(int id)
	{
		this.id = id;
		this.useStatus = 1;
		this.endTime = 0;
	}

	public Illusion(int id, int useStatus, long endTime)
	{
		this.id = id;
		this.useStatus = useStatus;
		this.endTime = endTime;
	}
	
	public boolean isUsed()
	{
		// Any status other than 1 counts as in use, so 2, 3 and 4 all return true.
		return useStatus == 3 || useStatus == 4 || useStatus == 2;
	}

	public CommonProtocols.Illusion toProtocolBuf()
	{
		CommonProtocols.Illusion.Builder builder = CommonProtocols.Illusion.newBuilder();
		builder.setIllusionId(this.id);
		builder.setUseStatus(this.useStatus);
		builder.setEndTime(this.endTime);
		return builder.build();
	}


	public int getId()
	{
		return id;
	}


	public void setId(int id)
	{
		this.id = id;
	}


	public int getUseStatus()
	{
		return useStatus;
	}


	/**
	 * Setting 3 while at 4, or 4 while at 3, yields 2; any other value simply replaces the status,
	 * so setting 1 always clears it.
	 */
	public void setUseStatus(int useStatus)
	{
		if(this.useStatus == 4 && useStatus == 3)//属性使用中 服务器收到皮肤请求 变为全部
		{
			this.useStatus = 2;
		}
		else if(this.useStatus == 3 && useStatus == 4)//皮肤使用中 服务器收到属性请求 变为全部
		{
			this.useStatus = 2;
		}
		else
		{
			this.useStatus = useStatus;		
		}
	}


	public long getEndTime()
	{
		return endTime;
	}


	public void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}

}
