/*
 * Holds one app-version rule from the gateway config. The rule has a version string, an inclusive
 * revision range and a default auth server name. It also holds the channel overrides that apply
 * under it, keyed by an upper-cased composite string. Channels are added and looked up by that
 * key, or found by numeric memory id through a linear scan. Removal by memory id reuses that scan
 * and then rebuilds the key from the channel's fields.
 */
package com.jalrevex.corgi.server.gatewayserver.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppVersion
{

	private String version;

	private int fromRevision;

	private int toRevision;

	private String authName;

	// platform + id + subid + revision -> Channel
	private Map<String, Channel> channels = new ConcurrentHashMap<String, Channel>();

	/**
	 * Assigned from MemoryIdMgr.genAppVersionId when the config is loaded; channels of this
	 * version derive their own ids from it.
	 */
	private int memoryId;

	public Channel getChannel(String platform, int channelId, int subChannelId, int revision)
	{
		return channels.get(getChannelKey(platform, channelId, subChannelId, revision));
	}

	public Channel getChannel(int memoryId)
	{
		// Linear scan over all channels; the first channel whose memory id matches is returned, or
		// null when none does.
		for (Channel channel : channels.values())
		{
			if (channel.getMemoryId() == memoryId)
			{
				return channel;
			}
		}

		return null;
	}

	public boolean removeChannel(int memoryId)
	{
		Channel channel = getChannel(memoryId);
		if (channel != null)
		{
			// The key is recomputed from the channel's current fields, so those fields must not
			// have changed since addChannel stored it.
			channels.remove(getChannelKey(channel));

			return true;
		}

		return false;
	}

	public void addChannel(Channel channel)
	{
		// A channel whose platform, ids and revision equal an existing one replaces it under the
		// same key.
		channels.put(getChannelKey(channel), channel);
	}

	public static String getChannelKey(Channel channel)
	{
		return getChannelKey(channel.getPlatform(), channel.getChannelId(), channel.getSubchannelId(),
								channel.getRevision());
	}

	public static String getChannelKey(String platform, int channelId, int subChannelId, int revision)
	{
		// Example: platform "ios", ids 3 and 0, revision 12 give "IOS@3@0@12"; upper-casing makes
		// platform matching case-insensitive.
		return String.format("%s@%s@%s@%s", platform, channelId, subChannelId, revision).toUpperCase();
	}

	/**
	 * Copies only version, revision range and auth name; the channel map and memory id of this
	 * object are left as they were.
	 */
	public void shallowCopy(AppVersion appVersion)
	{
		this.version = appVersion.version;
		this.fromRevision = appVersion.fromRevision;
		this.toRevision = appVersion.toRevision;
		this.authName = appVersion.authName;
	}

	public static boolean valid(String appVersion)
	{
		// Requires at least two dot-separated digit groups: "1.2" and "1.2.3" pass, while "1" and
		// "1.2a" fail; the anchors make find behave as a full match.
		String reg = "^\\d+(\\.\\d+)+$";
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(appVersion);
		if (m.find())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public Map<String, Channel> getChannels()
	{
		return channels;
	}

	public void setChannels(Map<String, Channel> channels)
	{
		this.channels = channels;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public int getFromRevision()
	{
		return fromRevision;
	}

	public void setFromRevision(int fromRevision)
	{
		this.fromRevision = fromRevision;
	}

	public int getToRevision()
	{
		return toRevision;
	}

	public void setToRevision(int toRevision)
	{
		this.toRevision = toRevision;
	}

	public String getAuthName()
	{
		return authName;
	}

	public void setAuthName(String authName)
	{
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
