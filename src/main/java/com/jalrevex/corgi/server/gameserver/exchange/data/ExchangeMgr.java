/*
 * Forwards a player's exchange update to ExchangeDB with no added logic.
 */
package com.jalrevex.corgi.server.gameserver.exchange.data;

import com.jalrevex.corgi.server.gameserver.exchange.db.ExchangeDB;

public class ExchangeMgr
{
    /**
     * 更新玩家的兑换信息
     */
    public static void updateExchange(int playerid, Exchange exchange)
    {
        ExchangeDB.updateExchange(playerid, exchange);
    }

}
