/*
 * Runs each mystery shop operation on the in-memory MysteryShop first and then writes the whole
 * shop back through MysteryShopDB. This keeps the stored copy in step after every auto refresh,
 * paid refresh and purchase.
 */
package com.jalrevex.corgi.server.gameserver.mysteryShop.data;

import ClientServerCommon.MysteryShopConfig;

import com.jalrevex.corgi.server.gameserver.mysteryShop.data.struct.CounterGroup;
import com.jalrevex.corgi.server.gameserver.mysteryShop.data.struct.MysteryShop;
import com.jalrevex.corgi.server.gameserver.mysteryShop.db.MysteryCounterDB;
import com.jalrevex.corgi.server.gameserver.mysteryShop.db.MysteryShopDB;

/**
 * 绅秘商店相关内存数据的管理类</br>
 * 每次操作针对某一个绅秘商店，并同步到数据库。</br>
 * 多个绅秘商店的集合由{@link MysteryShopData MysteryShopData类}管理
 *
 */
public class MysteryShopMgr
{
	public static void autoRefresh(Integer playerId, MysteryShop mysteryShop, MysteryShopConfig.Shop shopCfg)
	{
		mysteryShop.autoRefresh(shopCfg);
		MysteryShopDB.updateMysteryShop(playerId, mysteryShop);
	}
	
	public static void refreshShop(Integer playerId, Integer refreshId, MysteryShop mysteryShop, MysteryShopConfig.Shop shopCfg)
	{
		mysteryShop.refreshByCost(playerId, refreshId, shopCfg);
		
		MysteryShopDB.updateMysteryShop(playerId, mysteryShop);
		
		// refreshByCost has just loaded and cached this refresh ID's counter group, so it is saved
		// right after the shop; autoRefresh and buyGoods leave counters untouched.
		CounterGroup counterGroup = mysteryShop.getCounterGroup(refreshId);
		if (counterGroup != null)
		{
			MysteryCounterDB.updateCounterInfo(playerId,counterGroup);
		}
		
	}

	public static void buyGoods(Integer playerId, MysteryShop mysteryShop, Integer goodsId, Integer goodsIndex)
	{
		mysteryShop.buyGoods(goodsId, goodsIndex);
		MysteryShopDB.updateMysteryShop(playerId, mysteryShop);
	}
}
