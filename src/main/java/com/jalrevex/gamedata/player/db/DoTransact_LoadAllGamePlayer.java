package com.jalrevex.gamedata.player.db;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.gamedata.dbcommon.InterfaceTransact;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.rowset.CachedRowSet;

/**
 * Loads every player row (the GamePlayer part, with its real money and VIP level) at server start,
 * keyed by player id. players stays null when the transaction fails.
 */
public class DoTransact_LoadAllGamePlayer implements InterfaceTransact
{
	private ConcurrentHashMap<Integer, PlayerNode>	players	= null;

	@Override
	public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
	{
		int sqlIndex = 0;
		ConcurrentHashMap<Integer, PlayerNode> loaded = RowPlayer.selectPrivateList(sqlIndex, con, vps, vrs, CfgDB.getDefautConfig());
		// real money and VIP level are kept apart, in id_realmoneyvip
		if (loaded != null)
			RowPlayerRealMoneyVipId.loadAllPlayerRealMoney(++sqlIndex, con, vps, vrs, loaded);
		players = loaded;
	}

	@Override
	public String getName()
	{
		return this.getClass().getSimpleName();
	}

	public ConcurrentHashMap<Integer, PlayerNode> getPlayers()
	{
		return players;
	}
}
