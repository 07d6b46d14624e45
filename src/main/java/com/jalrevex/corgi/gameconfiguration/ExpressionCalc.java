package com.jalrevex.corgi.gameconfiguration;

import com.jalrevex.corgi.server.gameserver.avatar.data.CardExpressionAdapater;

import ClientServerCommon.ConfigDatabase;

/**
 * Values computed from config entries and a card. The sell price of a card is the reward's count
 * plus its increase for every level above 1.
 */
public class ExpressionCalc
{
	public static int getValue_AvatarSellPrice(ConfigDatabase cd, CardExpressionAdapater obj)
	{
		return sellPrice(obj);
	}

	public static int getValue_EquipSellPrice(ConfigDatabase cd, CardExpressionAdapater obj)
	{
		return sellPrice(obj);
	}

	private static int sellPrice(CardExpressionAdapater obj)
	{
		return obj.getReward().get_count() + obj.getReward().get_increase() * (obj.getCard().getLevel() - 1);
	}
}
