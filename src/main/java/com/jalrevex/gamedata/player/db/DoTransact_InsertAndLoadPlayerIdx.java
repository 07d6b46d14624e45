/*
 * Transaction that finds or creates the storage index for one player id and registers it with
 * TableSelect.
 */
package com.jalrevex.gamedata.player.db;

import com.jalrevex.corgi.server.common.TableSelect;
import com.jalrevex.gamedata.dbcommon.InterfaceTransact;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class DoTransact_InsertAndLoadPlayerIdx implements InterfaceTransact
{
	/**
	 * -1 means no index was found, and it stays -1 if both lookups fail.
	 */
	int	 playerIdx	= -1;
	int	 playerId;

	public int getPlayerIdx()
	{
		return playerIdx;
	}

	public void setPlayerIdx(int playerIdx)
	{
		this.playerIdx = playerIdx;
	}

	public int getPlayerId()
	{
		return playerId;
	}

	public void setPlayerId(int playerId)
	{
		this.playerId = playerId;
	}

	public DoTransact_InsertAndLoadPlayerIdx(int playerId)
	{
		this.playerId = playerId;
	}

	@Override
	public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
	{
		// sqlIndex starts at -1 and is raised before each call, so the select, insert and second
		// select pass indexes 0, 1 and 2 with vps and vrs.
		int sqlIndex = -1;
		sqlIndex++;
		playerIdx = RowPlayerIdDBIdx.selectPrivate(sqlIndex, con, vps, vrs, playerId);

		if (playerIdx == -1)
		{
			sqlIndex++;
			RowPlayerIdDBIdx.insertPrivateList(sqlIndex, con, vps, vrs, playerId);

			sqlIndex++;
			playerIdx = RowPlayerIdDBIdx.selectPrivate(sqlIndex, con, vps, vrs, playerId);

		}

		// Only a found index is registered, so a failed lookup leaves TableSelect unchanged.
		if (playerIdx != -1)
		{
			TableSelect.addPlayerIndex(playerId, playerIdx);
		}

	}

	@Override
	public String getName()
	{
		return this.getClass().getSimpleName();
	}

}
