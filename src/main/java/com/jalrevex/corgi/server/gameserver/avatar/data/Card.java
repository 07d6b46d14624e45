/*
 * Base for player-owned cards, holding a guid, resource id, level, experience, breakthrough level
 * and a from-basic flag. Subclasses create fresh cards through newCard and duplicates through
 * copyCard, and supply their own copy, protobuf and database-row output. The static isBasicCard
 * judges a card against a player's current data. It returns true only when the card is untouched,
 * meaning from-basic, level at most 1, with no breakthrough and no experience, and is not in use
 * anywhere the player's position, domineer, meridian or partner data records it.
 */
package com.jalrevex.corgi.server.gameserver.avatar.data;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.gameconfiguration.IExpressionObj;
import com.jalrevex.corgi.server.gameserver.position.data.Position;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.ItemType;

import java.util.HashMap;
import java.util.Map;

public abstract class Card implements IExpressionObj
{
	private Guid guid;

	private int resourceId;
	private int level;
	private int experience;
	private int breakthoughtLevel;
	
	/**
	 * Starts true, so a card counts as basic until something clears the flag; copyCard carries it
	 * over.
	 */
	private boolean fromBasic = true;

	/**
	 * Each check returns false as soon as it finds the card changed or in use. Example: a
	 * from-basic card at level 1 with 0 experience that sits in one position's locations fails the
	 * position loop. A level-2 card fails before any player data is read.
	 */
	public static boolean isBasicCard(PlayerNode playerNode, Card card)
	{
		Guid cardGuid = card.getGuid();
		
		if(card.isFromBasic() == false)
		{
			return false;
		}
		
		if(card.getLevel() > 1 || card.getBreakthoughtLevel() > 0 || card.getExperience() > 0)
		{
			return false;
		}

		// A card placed in any position, keyed by its guid in that position's locations, is in
		// use.
		for(Map.Entry<Integer, Position> entry : playerNode.getPlayerInfo().getPositionData().getPositions().entrySet())
		{
			if(entry.getValue().getLocations().containsKey(cardGuid))
			{
				return false;
			}
		}
		
		// Domineer, meridian and partner checks apply only to avatar resource ids; other cards
		// pass once the position loop finds nothing.
		if(ItemType.isAvatar(card.getResourceId()))
		{
			if(playerNode.getPlayerInfo().getDomineerData().getDomineers().containsKey(cardGuid))
			{
				return false;
			}

			if(playerNode.getPlayerInfo().getMeridianData().getMeridianDatas().containsKey(cardGuid))
			{
				return false;
			}

			// Partner maps hold guids as values, so each one is searched with containsValue rather
			// than by key.
			for(Map.Entry<Integer, HashMap<Integer, Guid>> entry : playerNode.getPlayerInfo().getPartnerData().getPartners().entrySet())
			{
				if(entry.getValue().containsValue(cardGuid))
				{
					return false;
				}
			}
		}

		return true;
	}
	
	public Guid getGuid()
	{
		return guid;
	}

	public void setGuid(Guid guid)
	{
		this.guid = guid;
	}

	public int getResourceId()
	{
		return resourceId;
	}

	public void setResourceId(int resourceId)
	{
		this.resourceId = resourceId;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public int getExperience()
	{
		return experience;
	}

	public void setExperience(int experience)
	{
		this.experience = experience;
	}

	public int getBreakthoughtLevel()
	{
		return breakthoughtLevel;
	}

	public void setBreakthoughtLevel(int breakthoughtLevel)
	{
		this.breakthoughtLevel = breakthoughtLevel;
	}

	public boolean isFromBasic()
	{
		return fromBasic;
	}

	public void setFromBasic(boolean fromBasic)
	{
		this.fromBasic = fromBasic;
	}

	/**
	 * Takes the fields every card has from other, and a fresh card of resourceId (new guid,
	 * level 1): the two halves that the subclasses' copy and genNew share.
	 */
	protected void copyCard(Card other)
	{
		guid = other.guid;
		resourceId = other.resourceId;
		level = other.level;
		experience = other.experience;
		breakthoughtLevel = other.breakthoughtLevel;
		fromBasic = other.fromBasic;
	}

	/**
	 * Only guid, resource id and level are set, so experience, breakthrough level and fromBasic
	 * keep whatever values the passed card already holds.
	 */
	protected static <T extends Card> T newCard(T card, int resourceId)
	{
		card.setGuid(new Guid());
		card.setResourceId(resourceId);
		card.setLevel(1);
		return card;
	}

	abstract public Card copy(Card card);
	
	abstract public Object toProtoBuffer();
	
	abstract public Object[] getObjectListForInsertRow(int playerId, int index);
}
