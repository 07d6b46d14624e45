package com.jalrevex.corgi.core;

import com.jalrevex.corgi.protocol.CommonProtocols;

/**
 * Who a client connection belongs to, set when the connection is bound to a player.
 */
public class CorgiUID
{
	private int							playerID;
	private int							channelId;
	// tells two connections of the same player apart
	private int							sequenceId;
	private CommonProtocols.DeviceInfo	deviceInfo;

	public CorgiUID(int playerID, int channelId, int sequenceId, CommonProtocols.DeviceInfo deviceInfo)
	{
		this.playerID = playerID;
		this.channelId = channelId;
		this.sequenceId = sequenceId;
		this.deviceInfo = deviceInfo;
	}

	public int getPlayerID()
	{
		return playerID;
	}

	public int getChannelId()
	{
		return channelId;
	}

	public int getSequenceId()
	{
		return sequenceId;
	}

	public CommonProtocols.DeviceInfo getDeviceInfo()
	{
		return deviceInfo;
	}
}
