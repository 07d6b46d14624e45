/*
 * Describes one channel override inside an AppVersion. Its platform, channel id, sub-channel id
 * and revision form the lookup key. Its auth name picks the server used when a request matches.
 */
package com.jalrevex.corgi.server.gatewayserver.config;

public class Channel 
{
	/**
	 * Platform, channelId, subchannelId and revision together make the AppVersion map key, so
	 * changing them after the channel is added leaves it stored under its old key.
	 */
	private String platform;
	private int channelId;
	private int subchannelId;

	private int revision;
	private String authName;

	/**
	 * Assigned by MemoryIdMgr.genChannelId from the parent app version's id.
	 */
	private int memoryId;

	/**
	 * Copies every field except memoryId, so the target keeps its own identity.
	 */
	public void copy(Channel channel)
	{
		this.platform = channel.platform;
		this.channelId = channel.channelId;
		this.subchannelId = channel.subchannelId;
		this.revision = channel.revision;
		this.authName = channel.authName;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public int getSubchannelId() {
		return subchannelId;
	}

	public void setSubchannelId(int subchannelId) {
		this.subchannelId = subchannelId;
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public String getAuthName() {
		return authName;
	}

	public void setAuthName(String authName) {
		this.authName = authName;
	}

	public int getMemoryId()
	{
		return memoryId;
	}

	public void setMemoryId(int memoryId)
	{
		this.memoryId = memoryId;
	}
}
