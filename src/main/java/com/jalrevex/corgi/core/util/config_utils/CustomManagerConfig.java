package com.jalrevex.corgi.core.util.config_utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom server configs by area and type; area ManagerConfig.AREA_COMMON applies to every area.
 */
public class CustomManagerConfig
{
	private final Map<Integer, Map<Integer, ServerConfig>> configs = new HashMap<>();

	void put(int area, int type, ServerConfig config)
	{
		configs.computeIfAbsent(area, k -> new HashMap<>()).put(type, config);
	}

	/**
	 * The default config covered by the common custom config of its type, then by that of the area.
	 * Null when none of them exists.
	 */
	public ServerConfig coverServerConfig(int area, int type, ServerConfig defaultConfig)
	{
		ServerConfig result = defaultConfig;
		for (int a : new int[] { ManagerConfig.AREA_COMMON, area })
		{
			ServerConfig custom = configs.getOrDefault(a, Map.of()).get(type);
			if (custom != null)
			{
				result = result == null ? custom : result.cover(custom);
			}
		}
		return result;
	}
}
