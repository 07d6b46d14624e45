/*
 * Pairs an arena grade id with an ArenaGradeRank protocol object; they start as zero and null and
 * change only through the setters, which do no checks.
 */
package com.jalrevex.corgi.server.gameserver.arena.data;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;

public class ArenaDataBase
{
	private int arenaGradeId;
	private DBProtocolsForServer.ArenaGradeRank arenaGradeRank;

	public int getArenaGradeId()
	{
		return arenaGradeId;
	}

	public void setArenaGradeId(int arenaGradeId)
	{
		this.arenaGradeId = arenaGradeId;
	}

	public DBProtocolsForServer.ArenaGradeRank getArenaGradeRank()
	{
		return arenaGradeRank;
	}

	public void setArenaGradeRank(DBProtocolsForServer.ArenaGradeRank arenaGradeRank)
	{
		this.arenaGradeRank = arenaGradeRank;
	}
}
