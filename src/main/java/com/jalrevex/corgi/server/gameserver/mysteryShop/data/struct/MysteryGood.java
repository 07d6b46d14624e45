/*
 * Represents the goods in one shop slot: the configured goods ID and whether it has been bought.
 * New goods start unbought unless the two-argument constructor sets the flag. genGoodsInfoForDB
 * copies both fields into the DB protobuf.
 */
package com.jalrevex.corgi.server.gameserver.mysteryShop.data.struct;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;

/**
 * 奥秘商店中的商品对象
 *
 */
public class MysteryGood
{
	// 商品ID
	private int goodsId;
	// 是否已经被买了
	private boolean alreadyBuy;
	
	public MysteryGood()
	{}
	
	public MysteryGood(int goodsId)
	{
		this.goodsId = goodsId;
		this.alreadyBuy = false;
	}
	
	public MysteryGood(int goodsId, boolean isBought)
	{
		this.goodsId = goodsId;
		this.alreadyBuy = isBought;
	}
	
	public int getGoodsId()
	{
		return goodsId;
	}
	
	public void setGoodsId(int goodsId)
	{
		this.goodsId = goodsId;
	}
	
	public boolean isAlreadyBuy()
	{
		return alreadyBuy;
	}
	
	public void setAlreadyBuy(boolean alreadyBuy)
	{
		this.alreadyBuy = alreadyBuy;
	}
	
	public DBProtocolsForServer.MysteryShopGoods.GoodsInfo genGoodsInfoForDB()
	{
		DBProtocolsForServer.MysteryShopGoods.GoodsInfo.Builder builder = DBProtocolsForServer.MysteryShopGoods.GoodsInfo.newBuilder();
		builder.setGoodsId(goodsId);
		builder.setBuyOrNot(alreadyBuy);
		return builder.build();
	}
}
