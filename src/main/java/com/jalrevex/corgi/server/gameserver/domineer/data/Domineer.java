package com.jalrevex.corgi.server.gameserver.domineer.data;

import com.jalrevex.common.Guid;

import java.util.ArrayList;
import java.util.List;

/**
 * The domineers learned by one card (by its guid): their level, the saved domineer ids and the
 * ids of a change not yet saved.
 */
public class Domineer
{
	private Guid guid;
	private int level;
	private List<Integer> domineers = new ArrayList<Integer>();
	private List<Integer> unsaveDomineer = new ArrayList<Integer>();

	public Domineer(Guid guid)
	{
		this.guid = guid;
	}

	public Guid getGuid()
	{
		return guid;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public List<Integer> getDomineers()
	{
		return domineers;
	}

	public List<Integer> getUnsaveDomineer()
	{
		return unsaveDomineer;
	}
}
