package com.jalrevex.corgi.server.gameserver.domineer.data;

import com.jalrevex.common.Guid;

import java.util.HashMap;

/**
 * The domineers of one player, keyed by the guid of the card that learned them.
 */
public class DomineerData
{
	private HashMap<Guid, Domineer> domineers = new HashMap<Guid, Domineer>();

	public HashMap<Guid, Domineer> getDomineers()
	{
		return domineers;
	}

	/**
	 * Returns null when the card has learned none.
	 */
	public Domineer getDomineer(Guid guid)
	{
		return domineers.get(guid);
	}
}
