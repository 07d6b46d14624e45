package com.jalrevex.corgi.server.gameserver.arena.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The ranking of one arena grade: player ids, best rank first (rank n at index n - 1).
 */
public class ArenaGradeRankData
{
	private List<Integer> allRank = new ArrayList<Integer>();

	public List<Integer> getAllRank()
	{
		return allRank;
	}
}
