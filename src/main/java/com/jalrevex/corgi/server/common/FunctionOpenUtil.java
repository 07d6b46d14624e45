/*
 * Decides whether a game function is available to a player in two checks. The level configuration
 * must mark the function as enabled, and the player's level must reach the configured opening
 * level. The two getters are thin lookups into that configuration.
 */
package com.jalrevex.corgi.server.common;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.LevelConfig;

import com.jalrevex.gamedata.player.PlayerNode;

public class FunctionOpenUtil
{
	public static boolean isFunctionOpen(ConfigDatabase cd, PlayerNode playerNode, int functionType)
	{
		// 判断功能是否开启
		boolean isFuncOpen = getFunctionStatus(functionType, cd.get_LevelConfig());
		if (!isFuncOpen)
		{
			return false;
		}
		
		// 开启的等级
		int openLevel = getOpenPlayerLevel(functionType, cd.get_LevelConfig());
		
		// 判断等级
		if (playerNode.getGamePlayer().getLevel() < openLevel)
		{
			return false;
		}
		
		return true;
	}
	
	public static boolean getFunctionStatus(int functionType, LevelConfig levelCfg)
	{
		return levelCfg.GetFunctionStatusByOpenFunction(functionType);
	}
	
	public static int getOpenPlayerLevel(int functionType, LevelConfig levelCfg)
	{
		return levelCfg.GetPlayerLevelByOpenFunciton(functionType);
	}
}
