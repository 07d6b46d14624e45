package com.jalrevex.corgi.server.gameserver.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The text of each client config file last received from the manage server, to tell which files a
 * reload changes.
 */
public class ConfigStore
{
	public static final int CHANGED = 1;
	public static final int ACTIVITY_CHANGED = 2;

	private static final ConfigStore instance = new ConfigStore();

	private final Map<String, String> contents = new ConcurrentHashMap<String, String>();

	public static ConfigStore getInstance()
	{
		return instance;
	}

	/**
	 * Keeps the file's new text. 0 when it is the text already kept; otherwise CHANGED, with
	 * ACTIVITY_CHANGED added for an activity config.
	 */
	public int checkConfigRefresh(String name, String content)
	{
		if (content.equals(contents.put(name, content)))
			return 0;
		return name.contains("Activity") ? CHANGED | ACTIVITY_CHANGED : CHANGED;
	}
}
