/*
 * Plain holder of one purchase record: the goods id, its index, how many have been bought, the
 * next open time and the buy time as text. The setters check nothing.
 */
package com.jalrevex.corgi.server.gameserver.goods.data;

/**
 * A player's purchase record of one goods under one status (a row of unique_goods).
 */
public class Goods
{
	private int goodsId;
	private int index;
	private int alreadyBuyCount;
	private long nextOpenTime;
	/**
	 * The buy time is kept as a String, while nextOpenTime is a long, so the two cannot be
	 * compared without converting one of them.
	 */
	private String buyGoodsTime;

	public int getGoodsId()
	{
		return goodsId;
	}

	public void setGoodsId(int goodsId)
	{
		this.goodsId = goodsId;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public int getAlreadyBuyCount()
	{
		return alreadyBuyCount;
	}

	public void setAlreadyBuyCount(int alreadyBuyCount)
	{
		this.alreadyBuyCount = alreadyBuyCount;
	}

	public long getNextOpenTime()
	{
		return nextOpenTime;
	}

	public void setNextOpenTime(long nextOpenTime)
	{
		this.nextOpenTime = nextOpenTime;
	}

	public String getBuyGoodsTime()
	{
		return buyGoodsTime;
	}

	public void setBuyGoodsTime(String buyGoodsTime)
	{
		this.buyGoodsTime = buyGoodsTime;
	}
}
