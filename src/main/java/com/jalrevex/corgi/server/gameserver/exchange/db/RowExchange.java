/*
 * Loads a player's exchange rows into the map of ExchangeData when the player is read, keeping the
 * prepared statement and rowset in slot queryIndex of vps and vrs.
 */
package com.jalrevex.corgi.server.gameserver.exchange.db;

import com.jalrevex.corgi.server.gameserver.exchange.data.Exchange;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class RowExchange
{
	/**
	 * Reads back the rows ExchangeDB.updateExchange writes, one exchange per exchange id.
	 */
	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
			throws SQLException
	{
		String sql = "select * from exchange where player_id=?";
		vps[queryIndex] = con.prepareStatement(sql);

		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		CachedRowSet rs = vrs[queryIndex];
		// A null rowset loads nothing and leaves the map unchanged.
		if (rs != null)
		{
			while (rs.next())
			{
				Exchange exchange = new Exchange();
				exchange.setExchangeId(rs.getInt("exchange_id"));
				exchange.setExchangeCount(rs.getInt("exchange_count"));
				// The map is keyed by exchange id, so a later row with the same id replaces the
				// earlier entry.
				playerNode.getPlayerInfo().getExchangeData().getExchanges().put(exchange.getExchangeId(), exchange);
			}
		}
	}
}
