/*
 * Holds one order record built from an OrderInfo protobuf message, with player, order id, account
 * type, channel and both money amounts. The fields match the values the simulated purchase command
 * sends, where realMoney is ten times rmb.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd.data;

import com.jalrevex.corgi.protocol.CommonProtocols;

public class SimpleOrder
{
	private int playerId;
	private String orderId;
	private int accountType;
	private int channelId;
	private int rmb;
	private int realMoney;
	
	public int getPlayerId()
	{
		return playerId;
	}
	
	public void setPlayerId(int playerId)
	{
		this.playerId = playerId;
	}
	
	public String getOrderId()
	{
		return orderId;
	}
	
	public void setOrderId(String orderId)
	{
		this.orderId = orderId;
	}
	
	public int getAccountType()
	{
		return accountType;
	}
	
	public void setAccountType(int accountType)
	{
		this.accountType = accountType;
	}
	
	public int getChannelId()
	{
		return channelId;
	}
	
	public void setChannelId(int channelId)
	{
		this.channelId = channelId;
	}
	
	public int getRmb()
	{
		return rmb;
	}
	
	public void setRmb(int rmb)
	{
		this.rmb = rmb;
	}
	
	public int getRealMoney()
	{
		return realMoney;
	}
		
	public void setRealMoney(int realMoney)
	{
		this.realMoney = realMoney;
	}
	
	/**
	 * Copies all six fields directly; the ratio between rmb and realMoney is not checked here.
	 */
	public static SimpleOrder fromProtoBuf(CommonProtocols.OrderInfo buf)
	{
		SimpleOrder order = new SimpleOrder();
		order.playerId = buf.getPlayerId();
		order.orderId = buf.getOrderId();
		order.accountType = buf.getAccountType();
		order.channelId = buf.getChannelId();
		order.rmb = buf.getRmb();
		order.realMoney = buf.getRealMoney();
		
		return order;
	}
}
