/*
 * Stores hired diners in lists keyed by quality type; lookups scan by avatar guid across every
 * list, or by diner id within one type's list.
 */
package com.jalrevex.corgi.server.gameserver.diner.data;

import com.jalrevex.common.Guid;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A player's hired diners, grouped by tavern quality type.
 */
public class DinerData
{
	private HashMap<Integer, ArrayList<Diner>> diners = new HashMap<Integer, ArrayList<Diner>>();

	public HashMap<Integer, ArrayList<Diner>> getDiners()
	{
		return diners;
	}

	/**
	 * The diner whose avatar guid this is; null when none.
	 */
	public Diner getDiner(Guid avatarGuid)
	{
		// Searches every quality type in map order and returns the first match, so a guid held
		// twice yields whichever list the HashMap visits first.
		for (ArrayList<Diner> list : diners.values())
		{
			for (Diner diner : list)
			{
				if (diner.getAvatarGuid().equals(avatarGuid))
				{
					return diner;
				}
			}
		}
		return null;
	}

	public Diner getDiner(int dinerId, int qualityType)
	{
		ArrayList<Diner> list = diners.get(qualityType);
		if (list != null)
		{
			for (Diner diner : list)
			{
				if (diner.getDinerId() == dinerId)
				{
					return diner;
				}
			}
		}
		return null;
	}

	public boolean isExistGuid(Guid avatarGuid)
	{
		return getDiner(avatarGuid) != null;
	}
}
