/*
 * Writes a player's whole adventure state as one row of the marvellous table. Each field is read
 * from the player's Marvellous object and turned into text, or into a hex-encoded protobuf for the
 * world-id map. The row goes out as an asynchronous replace statement, so the caller does not wait
 * for the write.
 */
package com.jalrevex.corgi.server.gameserver.marvellous.db;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.KodLog;
import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.marvellous.data.Marvellous;
import com.jalrevex.gamedata.player.PlayerNode;

public class MarvellousDB
{
    public static void replaceToDB(PlayerNode player)
    {
        Marvellous marvellous = player.getPlayerInfo().getMarvellous();
        String completedMarvellousScenarioString = marvellous.completedMarvellousScenarioToString();
        DBProtocolsForServer.MarvellousWorldIdDB worldIdDB = marvellous.marvellousWorldIdMapToDBBuff();
        String delayRewardListString = marvellous.delayRewardToString();
        String visitZonesString = marvellous.visitZonesToString();
        // The world-id map is written unquoted, as a hex literal of the protobuf bytes. The
        // completed-scenario, delayed-reward and visited-zone lists go inside single quotes as
        // text. last_update_time is the current time as formatted by KodLog.getDatetime.
        String sql = String.format(
          "replace into marvellous(player_id, marvellous_worldId_map, world_id, marvellous_id, completed_marvellous_scenario, currentmarvellous_scenario, current_event_id,delayreward_list, visit_zones, last_update_time) values(%d, %s, %d, %d, '%s', %d, %d,'%s', '%s', '%s')"
          , player.getPlayerId()
          , ServerUtil.toHexString(worldIdDB.toByteArray())
          , marvellous.getWorldId()
          , marvellous.getMarvellousId()
          , completedMarvellousScenarioString
          , marvellous.getCurrentmarvellousScenario()
          , marvellous.getCurrentEventId()
          , delayRewardListString
          , visitZonesString
          , KodLog.getDatetime(System.currentTimeMillis()));

        // 2900: table key of the marvellous table
        ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(player.getPlayerId(), 2900), player.getPlayerId(), sql);

    }
}
