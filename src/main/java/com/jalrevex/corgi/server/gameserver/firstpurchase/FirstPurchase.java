package com.jalrevex.corgi.server.gameserver.firstpurchase;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods ids the player has already bought once (first purchase done).
 */
public class FirstPurchase
{
	private List<Integer> firstPurchaseList = new ArrayList<Integer>();

	public List<Integer> getFirstPurchaseList()
	{
		return firstPurchaseList;
	}
}
