/*
 * Saves a player's quiz progress and rank as one qin_info row. The row is built from the player's
 * QinInfoData and the given QinInfoRank, then handed to the game database client's
 * executeAsynchronousUpdate.
 */
package com.jalrevex.corgi.server.gameserver.qininfo.db;

import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.qininfo.data.QinInfoData;
import com.jalrevex.corgi.server.gameserver.qininfo.data.struct.QinInfoRank;
import com.jalrevex.gamedata.player.PlayerNode;

public class QinInfoDB
{
    public static void updateQinInfo(PlayerNode playerNode, QinInfoRank rank)
    {
        QinInfoData qinInfoData = playerNode.getPlayerInfo().getQinInfoData();
        // REPLACE INTO deletes any row that clashes on a unique key and inserts this one, so the
        // same call serves new and existing players. Every value is an int formatted with %d, so
        // no quoting is involved.
        String sqlCommand = String
            .format("replace into qin_info (player_id, question_id, continue_answer_count,continue_right_count,rank,max_continue_right_count) VALUES (%d,%d,%d,%d,%d,%d)", playerNode.getPlayerId(),
                qinInfoData.getQuestionId(), qinInfoData.getContinueAnswerCount(), qinInfoData.getContinueRightCount(), rank.getRank(), rank.getMaxContinueRightCount());
        // Both the change key and the second argument come from the player id, so all writes for
        // one player share that key.
        ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
            TableChangeEvent.getKey(playerNode.getPlayerId(), 2400), playerNode.getPlayerId(), sqlCommand);
    }
}
