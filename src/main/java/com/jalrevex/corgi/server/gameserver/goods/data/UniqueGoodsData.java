/*
 * Holds a player's unique goods by goods id and the multi-part special recruit data, which is
 * loaded from storage on first use rather than at construction.
 */
package com.jalrevex.corgi.server.gameserver.goods.data;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.gameserver.goods.db.LazyRowGacha;

import java.util.HashMap;

public class UniqueGoodsData
{
	private HashMap<Integer, Goods> uniqueGoods = new HashMap<Integer, Goods>();

	private GachaSpecialMultiPartData specialMultiPartData = null;

	public HashMap<Integer, Goods> getUniqueGoods()
	{
		return uniqueGoods;
	}

	public void setUniqueGoods(HashMap<Integer, Goods> uniqueGoods)
	{
		this.uniqueGoods = uniqueGoods;
	}
	
	
	
	
	/**
	 * playerId and cd are used only for that load; if the loader returns null, every later call
	 * tries again, and setting null forces a reload.
	 */
	public GachaSpecialMultiPartData getSpecialMultiPartData(int playerId, ConfigDatabase cd)
	{
		// 首次访问时从数据库加载
		if(specialMultiPartData == null)
			this.specialMultiPartData = LazyRowGacha.getSpecialMultiPartData(playerId, cd);
		return specialMultiPartData;
	}

	public void setSpecialMultiPartData(GachaSpecialMultiPartData specialMultiPartData)
	{
		this.specialMultiPartData = specialMultiPartData;
	}
}
