/*
 * Caches mystery shops by shop type. The first request for a type loads it from MysteryShopDB, or
 * builds an empty shop when none is stored, and later requests return the same cached object.
 */
package com.jalrevex.corgi.server.gameserver.mysteryShop.data;

import com.jalrevex.corgi.server.gameserver.mysteryShop.data.struct.MysteryShop;
import com.jalrevex.corgi.server.gameserver.mysteryShop.db.MysteryShopDB;

import java.util.HashMap;
import java.util.Map;

/**
 * 绅秘商店中数据的管理类
 *
 */
public class MysteryShopData
{
	private Map<Integer, MysteryShop> shops = new HashMap<>();

	public MysteryShop getMysteryShop(Integer playerId, Integer type)
	{
		MysteryShop shop = shops.get(type);
		if (shop == null)
		{
			shop = MysteryShopDB.loadMysteryShop(playerId, type);
			if (shop == null)
			{
				// A newly built shop is cached but not written to the database here.
				shop = new MysteryShop(type);
			}
			shops.put(type, shop);
		}
		return shop;
	}
}
