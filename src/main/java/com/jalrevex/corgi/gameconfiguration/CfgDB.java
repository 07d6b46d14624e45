package com.jalrevex.corgi.gameconfiguration;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GameConfigContainer;

/**
 * Holds the game configs built from the client config files in GameConfigContainer. Until the
 * first initialize every config is empty.
 */
public class CfgDB
{
	private static volatile ConfigDatabase defaultConfig = new ConfigDatabase(new GameConfigContainer());

	// Counts the loads that asked for a new config version.
	private static int version = 0;

	public static synchronized void initialize(boolean increaseVersion)
	{
		defaultConfig = new ConfigDatabase(GameConfigContainer.Instance());
		if (increaseVersion)
		{
			version++;
		}
	}

	public static ConfigDatabase getDefautConfig()
	{
		return defaultConfig;
	}

	// Every player reads the current configs.
	public static ConfigDatabase getPlayerConfig(int playerId)
	{
		return defaultConfig;
	}
}
