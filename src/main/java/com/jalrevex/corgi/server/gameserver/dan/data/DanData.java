package com.jalrevex.corgi.server.gameserver.dan.data;

import com.jalrevex.common.Guid;

import java.util.ArrayList;

/**
 * In-memory dan state for one player: the dans, each with its own guid.
 */
public class DanData
{
	private ArrayList<Dan> dans = new ArrayList<Dan>();

	public ArrayList<Dan> getDans()
	{
		return dans;
	}

	/**
	 * Linear scan by guid; returns null when the player does not hold it.
	 */
	public Dan getDan(Guid guid)
	{
		for (Dan _dan : dans)
		{
			if (_dan.getGuid().equals(guid))
			{
				return _dan;
			}
		}
		return null;
	}
}
