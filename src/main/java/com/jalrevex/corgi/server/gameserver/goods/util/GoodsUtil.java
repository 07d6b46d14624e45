package com.jalrevex.corgi.server.gameserver.goods.util;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GoodStatusConfig;

import com.jalrevex.gamedata.player.PlayerNode;

/**
 * Special limits of shop goods: goods of type 3 ask for a highest passed melaleuca floor, goods of
 * type 4 for a count of passed wolf smoke stages, each at least the limit's intValue.
 */
public class GoodsUtil
{
	/**
	 * Folds one more end time into the earliest end time so far; 0 stands for none on both sides.
	 */
	public static long getNextRefreshTime(long refreshTime, long endTime)
	{
		if (endTime <= 0)
			return refreshTime;
		return refreshTime <= 0 || endTime < refreshTime ? endTime : refreshTime;
	}

	public static boolean isSatisfyMelaleucaLimit(PlayerNode playerNode, GoodStatusConfig.Status statusConfig, ConfigDatabase cd, int goodType)
	{
		return getMelaleucaLimitUnEnoughText(playerNode, statusConfig, cd, goodType).isEmpty();
	}

	public static boolean isSatisfyWolfSmokeLimit(PlayerNode playerNode, GoodStatusConfig.Status statusConfig, ConfigDatabase cd, int goodType)
	{
		return getWolfSmokeLimitUnEnoughText(playerNode, statusConfig, cd, goodType).isEmpty();
	}

	/**
	 * The text of the first melaleuca limit the player fails, or "" when all pass or the goods is
	 * not of type 3.
	 */
	public static String getMelaleucaLimitUnEnoughText(PlayerNode playerNode, GoodStatusConfig.Status statusConfig, ConfigDatabase cd, int goodType)
	{
		if (goodType != 3)
			return "";
		int maxPassLayer = playerNode.getPlayerInfo().getMelaleucaFloorData().getMaxPassLayer();
		for (int i = 0; i < statusConfig.Get_melaleucaLimitsCount(); i++)
		{
			int need = statusConfig.Get_melaleucaLimitsByIndex(i).get_intValue();
			if (maxPassLayer < need)
				return String.format(cd.get_StringsConfig().GetString("UI", "ServerText_Goods_melaleuca"), need);
		}
		return "";
	}

	/**
	 * The text of the first wolf smoke limit the player fails, or "" when all pass or the goods is
	 * not of type 4.
	 */
	public static String getWolfSmokeLimitUnEnoughText(PlayerNode playerNode, GoodStatusConfig.Status statusConfig, ConfigDatabase cd, int goodType)
	{
		if (goodType != 4)
			return "";
		int passCount = playerNode.getPlayerInfo().getWolfSmokeData().getPassStageIds().size();
		for (int i = 0; i < statusConfig.Get_wolfSmokeLimitsCount(); i++)
		{
			int need = statusConfig.Get_wolfSmokeLimitsByIndex(i).get_intValue();
			if (passCount < need)
				return String.format(cd.get_StringsConfig().GetString("UI", "ServerText_Goods_wolfSmoke"), need);
		}
		return "";
	}
}
