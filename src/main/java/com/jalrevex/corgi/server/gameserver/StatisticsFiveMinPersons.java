/*
 * Supplies the shared player manager's current online player count whenever the five-minute
 * statistics callback asks for it.
 */
package com.jalrevex.corgi.server.gameserver;

import com.jalrevex.datatrans.logic.ICallBackFiveMinPersons;

public class StatisticsFiveMinPersons implements ICallBackFiveMinPersons {
    @Override
    public int getFiveMinPersons() {
        return ServerDataGS.playerManager.getOnlinePlayerNum();
    }
}
