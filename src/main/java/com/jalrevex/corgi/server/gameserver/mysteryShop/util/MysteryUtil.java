/*
 * Helpers for mystery shops: a time-based refresh check, a pass-through for paid refreshes, and a
 * weighted random pick of a goods id from a card pack.
 */
package com.jalrevex.corgi.server.gameserver.mysteryShop.util;

import ClientServerCommon.MysteryShopConfig;

import com.jalrevex.common.ValueRandomer;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.mysteryShop.data.MysteryShopMgr;
import com.jalrevex.corgi.server.gameserver.mysteryShop.data.struct.MysteryShop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import system.DateTime;

public class MysteryUtil
{
	// 检查是否需要刷新,若需要则刷新
	public static void autoRefresh(Integer playerId, MysteryShop mysteryShop, MysteryShopConfig.Shop shopCfg)
	{
		boolean isNeedRefresh = false;
		List<Long> nextRefreshTimes = new ArrayList<Long>();
		int size = shopCfg.get_refreshTime().get_Count();
		// 遍历配置表中的刷新时间
		for (int i = 0; i < size; ++i)
		{
			DateTime refreshTime = shopCfg.ToDateTime(shopCfg.Get_refreshTimeByIndex(i));
			// One due time is enough to set the flag, and the manager refresh then runs once
			// however many times are due.
			if (ServerUtil.isNeedRefresh(refreshTime, mysteryShop.getLastRefreshTime()))
				isNeedRefresh = true;
			nextRefreshTimes.add(ServerUtil.nextRefreshTime(System.currentTimeMillis(), refreshTime));
		}
		// The earliest next occurrence is cached; with no configured times the cached value is
		// left as it was.
		if (nextRefreshTimes.size() > 0)
		{
			// 缓存下次刷新时间（根据时间配置）
			mysteryShop.setNextRefreshTime(Collections.min(nextRefreshTimes));
		}
		if (isNeedRefresh)
			MysteryShopMgr.autoRefresh(playerId, mysteryShop, shopCfg);
	}

	public static void refreshShop(Integer playerId, Integer refreshId, MysteryShop mysteryShop, MysteryShopConfig.Shop shopCfg)
	{
		MysteryShopMgr.refreshShop(playerId, refreshId, mysteryShop, shopCfg);
	}

	public static int randomGoodsId(MysteryShopConfig.CardPack cardPackConfig)
	{
		ValueRandomer random = new ValueRandomer();
		for (int i = 0; i < cardPackConfig.Get_goodsWeightsCount(); ++i)
		{
			random.addValue(cardPackConfig.Get_goodsWeightsByIndex(i).get_weight(), cardPackConfig.Get_goodsWeightsByIndex(i).get_goodsId());
		}
		// Must come after the last addValue and before RandomData; the drawn value is cast back to
		// a goods id.
		random.SetTotalValue();
		return (Integer)random.RandomData();
	}

}
