/*
 * Loads a player's adventure row from the marvellous table into the Marvellous object that player
 * holds. selectMarvellous stores its statement and result set in the caller's arrays at queryIndex
 * and reads at most the first row. It rebuilds each field from its stored format: a protobuf blob
 * for the world-id map, comma-separated integers for completed scenarios and visited zones, and
 * pipe-separated records of three numbers for delayed rewards. If the query gives no row, the
 * Marvellous object is left as it was.
 */
package com.jalrevex.corgi.server.gameserver.marvellous.db;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.marvellous.data.Marvellous;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowMarvellous
{
    private static final Logger logger = LoggerFactory.getLogger(RowMarvellous.class);

    /**
     * The statement and the result set are both kept in the caller's arrays at queryIndex, so the
     * caller can reach them after this returns.
     */
    public static void selectMarvellous(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode player) throws SQLException
    {
        CachedRowSet rs;

        // SQL: 读取玩家当前的大富翁关卡信息
        String sql = "select player_id, marvellous_worldId_map, world_id,marvellous_id,completed_marvellous_scenario,currentmarvellous_scenario, current_event_id, delayreward_list, visit_zones, last_update_time from marvellous"
                   + " where player_id = " + player.getPlayerId();
        vps[queryIndex] = con.prepareStatement(sql);

        DBEasy.closeRowSet(vrs, queryIndex);
        vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, null);
        if (vrs[queryIndex] != null)
        {
            rs = vrs[queryIndex];
            // Only the first row is used; when there is none, nothing on the player changes.
            if (null != rs && rs.next())
            {
                Marvellous marvellous = player.getPlayerInfo().getMarvellous();
                //大富翁关卡关联
                DBProtocolsForServer.MarvellousWorldIdDB.Builder builder = DBProtocolsForServer.MarvellousWorldIdDB.newBuilder();
                byte[] buffer = rs.getBytes("marvellous_worldId_map");
                // A null blob leaves the existing world-id map untouched.
                if (buffer != null) {
                    try {
                        // A blob that fails to parse is only logged, and whatever the builder
                        // holds is still applied, so the rest of the row keeps loading.
                        builder.mergeFrom(buffer);
                    } catch (InvalidProtocolBufferException e) {
                        logger.error(ExceptionUtils.getStackTrace(e));
                    }
                    player.getPlayerInfo().getMarvellous().fromWorldDBProtoBuff(builder.build());
                }


                marvellous.setWorldId(rs.getInt("world_id"));
                marvellous.setMarvellousId(rs.getInt("marvellous_id"));
                // Each collection is cleared before it is refilled, so loaded values replace the
                // old ones instead of being appended. A null or blank column leaves the collection
                // empty; for example, "3,5,8" yields 3, 5 and 8.
                marvellous.getCompletedMarvellousScenario().clear();

                String completed_marvellous_scenarioString = rs.getString("completed_marvellous_scenario");
                if(completed_marvellous_scenarioString != null && !completed_marvellous_scenarioString.trim().equals(""))
                {
                    String[] completed_marvellous_scenarios = completed_marvellous_scenarioString.split(",");
                    for(String completed_marvellous_scenario : completed_marvellous_scenarios)
                    {
                        // A non-numeric entry throws NumberFormatException, which this method does
                        // not catch.
                        marvellous.getCompletedMarvellousScenario().add(Integer.parseInt(completed_marvellous_scenario));
                    }
                }
                //visit zones;
                marvellous.getVisitZones().clear();
                String visit_zones_String = rs.getString("visit_zones");
                if (visit_zones_String != null && !visit_zones_String.trim().equals("")) {
                    String[] visit_zones_strings = visit_zones_String.split(",");
                    for (String visit_zones_string : visit_zones_strings) {
                        marvellous.getVisitZones().add(Integer.parseInt(visit_zones_string));
                    }
                }

                marvellous.setCurrentmarvellousScenario(rs.getInt("currentmarvellous_scenario"));
                marvellous.setCurrentEventId(rs.getInt("current_event_id"));

                marvellous.getDelayRewards().clear();
                String delayRewardListString = rs.getString("delayreward_list");
                if(delayRewardListString != null && !delayRewardListString.trim().equals(""))
                {
                    // Records are joined by '|' and each holds
                    // eventId,gainRewardTime,couldPickTime. Index 1 feeds gainRewardTime and index
                    // 2 feeds couldPickTime. Example: "7,1000,2000|9,1500,2500" gives two rewards,
                    // the first with event 7, gain time 1000 and pick time 2000.
                    String[] delayRewardListStrings = delayRewardListString.split("\\|");
                    for(String delayRewardList : delayRewardListStrings)
                    {
                        String[] delayRewardStr = delayRewardList.split(",");
                        CommonProtocols.DelayReward.Builder temp = CommonProtocols.DelayReward.newBuilder();
                        temp.setEventId(Integer.valueOf(delayRewardStr[0]));
                        temp.setCouldPickTime(Long.valueOf(delayRewardStr[2]));
                        temp.setGainRewardTime(Long.valueOf(delayRewardStr[1]));
                        marvellous.getDelayRewards().add(temp.build());
                    }
                }
            }
        }
    }

}
