package com.jalrevex.corgi.server.gameserver.illustration.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The card resource ids the player has collected in his illustration book.
 */
public class IllustrationData
{
	private List<Integer> cardIds = new ArrayList<Integer>();

	public List<Integer> getCardIds()
	{
		return cardIds;
	}

	public void setCardIds(List<Integer> cardIds)
	{
		this.cardIds = cardIds;
	}

	/**
	 * Adds a card not yet collected; false when the book already holds it.
	 */
	public boolean addCardId(int cardId)
	{
		return !cardIds.contains(cardId) && cardIds.add(cardId);
	}
}
