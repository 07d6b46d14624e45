package com.jalrevex.corgi.server.gameserver.avatar.data;

import com.jalrevex.corgi.gameconfiguration.IExpressionObj;

import ClientServerCommon.Reward;

/**
 * A card together with the config reward whose amount an expression computes for it (sell price).
 */
public class CardExpressionAdapater implements IExpressionObj
{
	private final Card card;
	private final Reward reward;

	public CardExpressionAdapater(Card card, Reward reward)
	{
		this.card = card;
		this.reward = reward;
	}

	public Card getCard()
	{
		return card;
	}

	public Reward getReward()
	{
		return reward;
	}
}
