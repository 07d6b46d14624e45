package com.jalrevex.corgi.server.gameserver.diner.data;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;

/**
 * A hired diner: its config id, tavern quality type, the guid it takes as an avatar, and when it
 * was last hired or renewed and when its hire ends (epoch millis).
 */
public class Diner
{
	private int dinerId;
	private int qualityType;
	private Guid avatarGuid;
	private long lastHireOrRenewTime;
	private long deadLineTime;

	public Diner fromProtoBuffer(CommonProtocols.HiredDiner proto)
	{
		this.dinerId = proto.getDinerId();
		this.qualityType = proto.getQualityType();
		this.avatarGuid = Guid.genNewGuid(proto.getAvatarGuid());
		this.lastHireOrRenewTime = proto.getHireTime();
		this.deadLineTime = proto.getEndTime();
		return this;
	}

	public CommonProtocols.HiredDiner toProtoBuffer()
	{
		CommonProtocols.HiredDiner.Builder builder = CommonProtocols.HiredDiner.newBuilder();
		builder.setDinerId(dinerId);
		builder.setQualityType(qualityType);
		builder.setAvatarGuid(avatarGuid.toString());
		builder.setHireTime(lastHireOrRenewTime);
		builder.setEndTime(deadLineTime);
		return builder.build();
	}

	public int getDinerId()
	{
		return dinerId;
	}

	public int getQualityType()
	{
		return qualityType;
	}

	public Guid getAvatarGuid()
	{
		return avatarGuid;
	}

	public long getLastHireOrRenewTime()
	{
		return lastHireOrRenewTime;
	}

	public void setLastHireOrRenewTime(long lastHireOrRenewTime)
	{
		this.lastHireOrRenewTime = lastHireOrRenewTime;
	}

	public long getDeadLineTime()
	{
		return deadLineTime;
	}

	public void setDeadLineTime(long deadLineTime)
	{
		this.deadLineTime = deadLineTime;
	}
}
