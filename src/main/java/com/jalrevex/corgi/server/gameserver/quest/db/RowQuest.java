package com.jalrevex.corgi.server.gameserver.quest.db;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.QuestConfig;

import com.jalrevex.corgi.server.gameserver.quest.data.Quest;
import com.jalrevex.corgi.server.gameserver.quest.data.QuestData;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowQuest
{
    private static Logger logger = LoggerFactory.getLogger(RowQuest.class);

    public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode, ConfigDatabase cd)
            throws SQLException
    {
        QuestData questData = playerNode.getPlayerInfo().getQuestData();

        QuestConfig config = cd.get_QuestConfig();
        // Without config the method returns before touching the statement and row-set arrays, so
        // vps and vrs at queryIndex keep what they held.
        if (config == null) 
        {
            logger.error("load quest config error. quest config is null.");
            return;
        }

        for (int i =0 ; i < config.get_quests().get_Count(); i++)
        {
            QuestConfig.Quest questCfg = config.Get_questsByIndex(i);

            Quest quest = new Quest(questCfg.get_questId());
            questData.update(quest);
        }
        
        String sql = String.format("select quest_id,phase,done_count,last_reset_time from quest where player_id =?");
        vps[queryIndex] = con.prepareStatement(sql);

        // Any previous row set in this slot is closed before the new query result replaces it.
        DBEasy.closeRowSet(vrs, queryIndex);        
        vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] {playerNode.getPlayerId()});
        if (vrs[queryIndex] != null)
        {
            CachedRowSet rs = vrs[queryIndex];
            while (rs.next())
            {
                Quest q = new Quest(rs.getInt("quest_id"));
                q.setPhase(rs.getInt("phase"));
                q.setDoneCount(rs.getInt("done_count"));
                q.setLastResetTime(rs.getLong("last_reset_time"));
                
                Quest quest = questData.getQuest(q.getQuestId());
                if (quest != null) 
                {
                    // Copying into the existing entry keeps the object already held by questData
                    // rather than swapping in a new one.
                    quest.copyFrom(q);
                }
            }
        }
        
        questData.refreshQuest(config);
    }
    
}
