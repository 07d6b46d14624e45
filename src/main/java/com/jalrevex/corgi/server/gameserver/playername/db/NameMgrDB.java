package com.jalrevex.corgi.server.gameserver.playername.db;

import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.dbcommon.InterfaceTransact;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.rowset.CachedRowSet;

/**
 * The id_name table (player id and player name) on the game database.
 */
public class NameMgrDB
{
	/**
	 * Sets the name of a player that has none yet; false when the name is taken or the write fails.
	 */
	public static boolean updatePlayerName(PlayerNode playerNode, String name)
	{
		DoTransact_Update_PlayerName tt = new DoTransact_Update_PlayerName(name, playerNode);
		return named(playerNode, DBEasy.doTransact(ServerDataGS.dbCluster.getGameDBClient(), tt) && tt.getResult() == 1, tt.getNameNew());
	}

	/**
	 * Renames a player; false when the name is taken or the write fails.
	 */
	public static boolean changePlayerName(PlayerNode playerNode, String name)
	{
		DoTransact_Change_PlayerName tt = new DoTransact_Change_PlayerName(name, playerNode);
		return named(playerNode, DBEasy.doTransact(ServerDataGS.dbCluster.getGameDBClient(), tt) && tt.getResult() == 1, tt.getNameNew());
	}

	/**
	 * A stored name takes the player's old one's place in the name dictionary of NameMgr, where
	 * findPlayerNodeByName looks (a friend invitation by name).
	 */
	private static boolean named(PlayerNode playerNode, boolean stored, String name)
	{
		if (stored)
		{
			ServerDataGS.nameMgr.getPlayerNameIds().remove(playerNode.getGamePlayer().getFixName(), playerNode.getPlayerId());
			ServerDataGS.nameMgr.insertNameOnlyMemory(playerNode.getPlayerId(), name);
		}
		return stored;
	}

	public static void insertPlayerNameIds(final int playerId, final String playerName)
	{
		DBEasy.doTransact(ServerDataGS.dbCluster.getGameDBClient(), new InterfaceTransact()
		{
			@Override
			public String getName()
			{
				return "InsertPlayerNameIds";
			}

			@Override
			public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
			{
				RowPlayerNameId.insertPlayerNameIds(0, con, vps, playerId, playerName);
			}
		});
	}

	/**
	 * The ids of all players of this exact name.
	 */
	public static ArrayList<Integer> findPlayerNamesIds(String name)
	{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (String id : DBEasy.doQueryStringList(ServerDataGS.dbCluster.getGameDBClient(), "select player_id from id_name where player_name = ?", new Object[] { name }))
		{
			ids.add(Integer.parseInt(id));
		}
		return ids;
	}
}
