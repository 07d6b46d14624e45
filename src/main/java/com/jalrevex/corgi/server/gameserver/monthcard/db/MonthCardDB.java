/*
 * Writes a player's month-card state to the month_card table. It serializes the MonthCardInfo to
 * bytes and hex-encodes them, then issues a REPLACE INTO, so the row for this player id is
 * inserted or overwritten.
 */
package com.jalrevex.corgi.server.gameserver.monthcard.db;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.monthcard.data.MonthCardInfo;

public class MonthCardDB
{

    public static void replaceMonthCardInfo(int playerId, MonthCardInfo cardInfo, ConfigDatabase cd)
    {
        String createTimeStr = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), System.currentTimeMillis(), 1);
        // The blob is inlined as hex text from ServerUtil.toHexString, and update_time is the
        // current time formatted in the configured time zone.
        String sqlCommand = String.format("replace into month_card(player_id, month_card_blob, update_time) values (%d,%s,'%s')",
                playerId, ServerUtil.toHexString(cardInfo.toDBBuffer().toByteArray()), createTimeStr);
        ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sqlCommand);
    }
    
}
