/*
 * Holds one shop slot of the wolf smoke mode: which goods id sits at which shelf index and whether
 * it has been bought. The same three fields go out two ways. toDBProtocolBuf stores them for the
 * database row that RowWolfSmoke reads back into this class. toProtocolBuf joins them with a
 * config record for reward, cost and an optional discount to build the client message.
 */
package com.jalrevex.corgi.server.gameserver.wolfsmoke.data.struct;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.gamedata.player.costandreward.Consume;
import com.jalrevex.gamedata.player.costandreward.Cost;

public class Goods
{
	private int goodsId;
	// 在货架上物品的顺序下标
	private int goodsIndex;
	/**
	 * Purchase flag kept per slot; it is stored and sent to the client unchanged.
	 */
	private boolean alreadyBuy;

	/**
	 * 数据都是空的默认构造函数
	 */
	public Goods()
	{

	}

	/**
	 * 根据初始化数据
	 */
	public Goods(int goodsId, int goodsIndex, boolean alreadyBuy)
	{
		this.goodsId = goodsId;
		this.goodsIndex = goodsIndex;
		this.alreadyBuy = alreadyBuy;
	}


	/**
	 * 根据商品的数据结构去转为对应的商品协议体
	 *
	 * @param goodsData
	 * @return
	 */
	public CommonProtocols.WolfSmokeGoodsInfo toProtocolBuf(ClientServerCommon.Goods goodsData)
	{
		// goodsData must be non-null and carry a reward and a cost, since both are read without
		// checks. Only the discount cost is tested for null, and when it is absent the message is
		// built without one.
		CommonProtocols.WolfSmokeGoodsInfo.Builder goodsInfo = CommonProtocols.WolfSmokeGoodsInfo.newBuilder();
		goodsInfo.setGoodsId(this.goodsId);
		goodsInfo.setGoodsIndex(this.goodsIndex);
		goodsInfo.setAlreadyBuy(this.alreadyBuy);
		goodsInfo.setReward(new Consume(goodsData.get_reward().get_id(), goodsData.get_reward().get_count()).toProtobuf());
		goodsInfo.setCost(new Cost(goodsData.get_cost().get_id(), goodsData.get_cost().get_count()).toProtobuf());
		//如果有折扣的货币
		if(goodsData.get_discountCost() != null)
		{
			goodsInfo.setDiscountCost(new Cost(goodsData.get_discountCost().get_id(), goodsData.get_discountCost().get_count()).toProtobuf());
		}
		return goodsInfo.build();
	}

	/**
	 * 转为对应的m_wolf_smoke_goods数据库协议体
	 *
	 * @return
	 */
	public DBProtocolsForServer.WolfSmokeGoods.WolfGoods toDBProtocolBuf()
	{
		// Only the three slot fields go to the database. Reward and cost are not saved here; they
		// are supplied again through goodsData each time the client message is built.
		DBProtocolsForServer.WolfSmokeGoods.WolfGoods.Builder goodsInfo = DBProtocolsForServer.WolfSmokeGoods.WolfGoods.newBuilder();
		goodsInfo.setGoodsId(this.goodsId);
		goodsInfo.setGoodsIndex(this.goodsIndex);
		goodsInfo.setAlreadyBuy(this.alreadyBuy);

		return goodsInfo.build();
	}

	public int getGoodsId()
	{
		return goodsId;
	}

	/**
	 * @param goodsId the goodsId to set
	 */
	public void setGoodsId(int goodsId)
	{

		this.goodsId = goodsId;
	}


	public boolean isAlreadyBuy()
	{
		return alreadyBuy;
	}


	/**
	 * @param alreadyBuy the alreadyBuy to set
	 */
	public void setAlreadyBuy(boolean alreadyBuy)
	{

		this.alreadyBuy = alreadyBuy;
	}

	public int getGoodsIndex()
	{
		return goodsIndex;
	}

	public void setGoodsIndex(int goodsIndex)
	{
		this.goodsIndex = goodsIndex;
	}
}
