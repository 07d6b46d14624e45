/*
 * A slot in the mystery shop, named by a goods config id and flagged when the player has bought
 * it; genGoodsInfoForDB copies both fields into the protobuf message used for storage.
 */
package com.jalrevex.corgi.server.gameserver.mysteryer.data.struct;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;

public class Good
{
	private int id;// 商品id
	private boolean alreadyBuy;// 是否已购买

	public Good(int id)
	{
		this.id = id;
		alreadyBuy = false;
	}

	public Good(int id, boolean alreadyBuy)
	{
		this.id = id;
		this.alreadyBuy = alreadyBuy;
	}

	public DBProtocolsForServer.MysteryerGoods.Good genGoodsInfoForDB()
	{
		DBProtocolsForServer.MysteryerGoods.Good.Builder builder = DBProtocolsForServer.MysteryerGoods.Good.newBuilder();
		builder.setGoodsId(id);
		builder.setAlreadyBuy(alreadyBuy);
		return builder.build();
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public boolean isAlreadyBuy()
	{
		return alreadyBuy;
	}

	public void setAlreadyBuy(boolean alreadyBuy)
	{
		this.alreadyBuy = alreadyBuy;
	}
}
