/*
 * Holds one gag record taken from a GagInfo protobuf message. It keeps the player id, device id,
 * gag type and the gag time as the string the message supplies.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd.data;

import com.jalrevex.corgi.protocol.CommonProtocols;

public class SimpleGagInfo
{
	private int playerId;
	private String udid;
	private int gagType;
	private String gagTime;

	/**
	 * Copies each of the four fields one for one; no conversion or validation takes place.
	 */
	public static SimpleGagInfo fromProto(CommonProtocols.GagInfo info)
	{
		SimpleGagInfo gagInfo = new SimpleGagInfo();
		gagInfo.playerId = info.getPlayerId();
		gagInfo.udid = info.getUdid();
		gagInfo.gagType = info.getGagType();
		gagInfo.gagTime = info.getGagTime();
		return gagInfo;
	}

	public int getPlayerId()
	{
		return playerId;
	}

	public void setPlayerId(int playerId)
	{
		this.playerId = playerId;
	}

	public String getUdid()
	{
		return udid;
	}

	public void setUdid(String udid)
	{
		this.udid = udid;
	}

	public int getGagType()
	{
		return gagType;
	}

	public void setGagType(int gagType)
	{
		this.gagType = gagType;
	}

	public String getGagTime()
	{
		return gagTime;
	}

	public void setGagTime(String gagTime)
	{
		this.gagTime = gagTime;
	}

}
