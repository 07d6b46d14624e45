/*
 * Persists one player's quest progress by building a replace statement from the quest's fields and
 * queuing it on the game database client for asynchronous execution.
 */
package com.jalrevex.corgi.server.gameserver.quest.db;

import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.quest.data.Quest;

public class QuestDB
{
    public static void updateQuest(int playerId, Quest quest)
    {
        String sql = String.format("replace into quest (player_id,quest_id, done_count,phase,last_reset_time) values (%d,%d,%d,%d, %d)",
                playerId,
                quest.getQuestId(),
                quest.getDoneCount(),
                quest.getPhase(),
                quest.getLastResetTime());
        // The write is queued rather than run inline, and replace into lets the same call insert a
        // new row or overwrite one with a matching key, so first save and later updates share this
        // path.
        ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 1901, quest.getQuestId()), playerId, sql);
    }
}
