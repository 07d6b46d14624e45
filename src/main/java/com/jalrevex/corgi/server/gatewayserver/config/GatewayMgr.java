/*
 * Resolves which auth server a client should use from its app version, platform, revision and
 * channel ids, reading the current GatewayConfig. An empty version, or one above MaxVersion,
 * yields null. Otherwise the first AppVersion of that exact version whose inclusive revision range
 * contains the revision decides, preferring a matching channel override over its own auth name.
 * Versions with no entry or no matching range fall back to the first "Default" AppVersion.
 */
package com.jalrevex.corgi.server.gatewayserver.config;

import java.util.List;

public class GatewayMgr
{
	public static final String DEFAULT_VERSION = "Default";

	public static AuthResult getAuthResult(String version, String platform, int revision, int channelId,
											int subChannelId)
	{
		if (version == null || version.equals(""))
		{
			return null;
		}
		else
		{
			GatewayConfig config = GatewayConfig.getInstance();
			// Example: "1.10" against MaxVersion "1.9" compares 10 with 9, giving 1, so it is
			// rejected; a non-numeric segment throws NumberFormatException.
			if (versionCompare(version, GatewayConfig.getInstance().getMaxVersion()) > 0)
			{
				return null;
			}

			List<AppVersion> appVersions = config.getAppVersionMap().get(version);
			if (appVersions == null)
			{
				return getDefaultAuthResult(platform, revision, channelId, subChannelId);
			}

			for (AppVersion appVersion : appVersions)
			{
				// The range is inclusive at both ends, and the first matching AppVersion returns
				// even when it has no channel override.
				if (revision >= appVersion.getFromRevision() && revision <= appVersion.getToRevision())
				{
					Channel channel = appVersion.getChannel(platform, channelId, subChannelId, revision);
					if (channel != null)
					{
						return getAuthServer(channel.getAuthName());
					}
					else
					{
						return getAuthServer(appVersion.getAuthName());
					}
				}
			}

			return getDefaultAuthResult(platform, revision, channelId, subChannelId);
		}
	}

	// "Default" 表示没有App版本之分
	public static AuthResult getDefaultAuthResult(String platform, int revision, int channelId, int subChannelId)
	{
		// Requires a "Default" group with at least one entry. Only its first entry is used, and
		// its revision range is not checked.
		List<AppVersion> appVersions = GatewayConfig.getInstance().getAppVersionMap().get("Default");
		AppVersion defaultVersion = appVersions.get(0);
		Channel channel = defaultVersion.getChannel(platform, channelId, subChannelId, revision);
		if (channel != null)
		{
			return getAuthServer(channel.getAuthName());
		}
		else
		{
			return getAuthServer(defaultVersion.getAuthName());
		}
	}

	/**
	 * Returns null when no auth server is configured under authName.
	 */
	public static AuthServer getAuthServer(String authName)
	{
		AuthServer authServer = new AuthServer();

		GatewayConfig config = GatewayConfig.getInstance();
		authServer = config.getAuthServer(authName);

		return authServer;
	}

	public static boolean isInWhitelist(String ip)
	{
		return GatewayConfig.getInstance().getWhitelist().contains(ip);
	}

	/**
	 * Compares numeric segments left to right. Example: "1.2.3" against "1.2" has equal shared
	 * segments, so the result is 3 - 2 = 1; "1.02" against "1.2" gives 0.
	 */
	public static int versionCompare(String v1, String v2)
	{
		String[] a1 = v1.split("\\.");
		String[] a2 = v2.split("\\.");

		int len = Math.min(a1.length, a2.length);
		for (int i = 0; i < len; i++)
		{
			int iv1 = Integer.parseInt(a1[i]);
			int iv2 = Integer.parseInt(a2[i]);
			if (iv1 != iv2)
			{
				return iv1 - iv2;
			}
		}

		return a1.length - a2.length;
	}
}
