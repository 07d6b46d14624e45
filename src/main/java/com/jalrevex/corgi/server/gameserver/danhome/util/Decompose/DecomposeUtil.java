package com.jalrevex.corgi.server.gameserver.danhome.util.Decompose;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.gamedata.player.PlayerNode;

public class DecomposeUtil
{
	/**
	 * The config holds no decompose activity and the dan home no decompose state, so a change of
	 * activity leaves the player as it is.
	 */
	public static void activityChange(PlayerNode playerNode, ConfigDatabase cd)
	{
	}
}
