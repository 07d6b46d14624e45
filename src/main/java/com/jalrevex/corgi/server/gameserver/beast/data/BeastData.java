package com.jalrevex.corgi.server.gameserver.beast.data;

import java.util.HashMap;

/**
 * In-memory beast state for one player: at most one beast per resource id, keyed by it.
 */
public class BeastData
{
	private HashMap<Integer, Beast> beasts = new HashMap<Integer, Beast>();

	public HashMap<Integer, Beast> getBeasts()
	{
		return beasts;
	}
}
