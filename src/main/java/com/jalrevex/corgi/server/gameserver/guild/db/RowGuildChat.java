/*
 * Pages through guild_chat 5000 rows at a time and rebuilds each known guild's chat history as
 * ChatMessage builders in its chat manager. It also raises that manager's max-id counter to the
 * highest id seen. Rows for guilds missing from the map are counted but dropped. Each page reuses
 * the queryIndex slot of the caller's arrays, and loading ends on a null result or an empty page.
 */
package com.jalrevex.corgi.server.gameserver.guild.db;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.util.CircleArrayList;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowGuildChat {
    private static final Logger logger = LoggerFactory.getLogger(RowGuildChat.class);

    public static void selectPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, ConcurrentHashMap<Integer, Guild> guildId_guild) throws SQLException {
        long totalNum = 0;
        int startIndex = 0;
        int wantNum = 5000;

        while (true) {
            // SELECT * is used, so the columns are read by name below: guild_id, id, player_id,
            // time and chat.
            String sql = "SELECT * FROM guild_chat LIMIT " + startIndex + "," + wantNum;

            // Only the previous page's statement is closed here; the first pass may find whatever
            // statement the caller left in the slot.
            if (vps[queryIndex] != null) {
                vps[queryIndex].close();
            }
            vps[queryIndex] = con.prepareStatement(sql);

            // The previous page's row set is handed to DBEasy.closeRowSet before the slot is
            // refilled.
            DBEasy.closeRowSet(vrs, queryIndex);
            vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, null);
            if (vrs[queryIndex] == null) {
                logger.debug("===server GuildChat step=== total={}", totalNum);
                break;
            }

            {
                CachedRowSet rs = vrs[queryIndex];
                int curLoadNum = 0;
                while (rs.next()) {
                    ++curLoadNum;
                    ++totalNum;
                    int guildId = rs.getInt("guild_id");
                    Guild guild = guildId_guild.get(guildId);
                    if (guild != null) {
                        CircleArrayList<CommonProtocols.ChatMessage.Builder> list = guild.getGuildChatMgr().getMsgs();
                        CommonProtocols.ChatMessage.Builder guildChat = CommonProtocols.ChatMessage.newBuilder();
                        guildChat.setMessageId(rs.getInt("id"));
                        guildChat.setSenderId(rs.getInt("player_id"));
                        // The stored time string is converted to a long using the configured time
                        // zone.
                        guildChat.setTime(ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(), rs.getString("time")));
                        guildChat.setContent(rs.getString("chat"));
                        list.add(guildChat);
                        // This keeps maxId at the largest loaded id. With a counter of 0 and ids
                        // 3, 9 and 5, it becomes 3, then 9, and stays 9.
                        if (guild.getGuildChatMgr().getMaxId().intValue() < guildChat.getMessageId()) {
                            // The id was read with getInt, so narrowing it back to int loses
                            // nothing.
                            guild.getGuildChatMgr().getMaxId().set((int) guildChat.getMessageId());
                        }
                    }
                }
                logger.debug("===server GuildChat step=== loading...total={}", totalNum);

                // The loop ends only on an empty page; a page of fewer than 5000 rows is still
                // followed by one more query.
                if (curLoadNum == 0) {
                    logger.debug("===server GuildChat step=== total={}", totalNum);
                    break;
                }
            }
            startIndex += wantNum;
        }

    }
}
