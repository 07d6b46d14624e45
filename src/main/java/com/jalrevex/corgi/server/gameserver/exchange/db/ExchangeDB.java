/*
 * Writes one exchange's use count to table exchange on the game database client, passing playerId
 * once ahead of the SQL and again as the first bound value.
 */
package com.jalrevex.corgi.server.gameserver.exchange.db;

import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.exchange.data.Exchange;

public class ExchangeDB
{
	/**
	 * Replace overwrites the player's row of this exchange id.
	 */
	public static void updateExchange(int playerId, Exchange exchange)
	{
		String sql = "replace into exchange (player_id, exchange_id, exchange_count) VALUES (?,?,?)";
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql, playerId, exchange.getExchangeId(),
				exchange.getExchangeCount());
	}
}
