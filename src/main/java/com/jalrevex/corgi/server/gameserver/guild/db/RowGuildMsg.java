/*
 * Loads guild_msg rows in pages of 5000 and turns each row into a GuildMsg appended to its guild's
 * message list. The guild message manager's max-id counter is lifted to the largest id loaded.
 * Rows whose guild_id has no entry in the map are counted but not kept. The caller's statement and
 * row-set arrays are reused at queryIndex for every page, and the loop stops on a null result or
 * an empty page.
 */
package com.jalrevex.corgi.server.gameserver.guild.db;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMsgMgr;
import com.jalrevex.corgi.server.gameserver.guild.util.CircleArrayList;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowGuildMsg {
    private static final Logger logger = LoggerFactory.getLogger(RowGuildMsg.class);

    public static void selectPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, ConcurrentHashMap<Integer, Guild> guildId_guild) throws SQLException {
        long totalNum = 0;
        int startIndex = 0;
        int wantNum = 5000;
        
        while (true) {
            // Because of SELECT *, only the columns read by name below matter: guild_id, id,
            // player_id, time and msg.
            String sql = "SELECT * FROM guild_msg LIMIT " + startIndex + "," + wantNum;
            
            // The prior page's statement is closed before a new one takes the slot.
            if (vps[queryIndex] != null) {
                vps[queryIndex].close();
            }
            vps[queryIndex] = con.prepareStatement(sql);
    
            DBEasy.closeRowSet(vrs, queryIndex);
            // A null result ends loading immediately and keeps the rows already applied.
            vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, null);
            if (vrs[queryIndex] == null) {
                logger.debug("===server GuildMsg step=== total={}", totalNum);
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
                        CircleArrayList<GuildMsgMgr.GuildMsg> list = guild.getGuildMsgMgr().getGuildMsgs();
                        GuildMsgMgr.GuildMsg guildMsg = new GuildMsgMgr.GuildMsg();
                        guildMsg.setId(rs.getInt("id"));
                        guildMsg.setPlayerId(rs.getInt("player_id"));
                        // The message time string is converted to a long in the configured time
                        // zone.
                        guildMsg.setTime(ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(), rs.getString("time")));
                        guildMsg.setMsg(rs.getString("msg"));
                        list.add(guildMsg);
                        // The counter only ever rises. Starting at 0 with ids 7, 2 and 11, it
                        // becomes 7, stays 7, then becomes 11.
                        if (guild.getGuildMsgMgr().getMaxId().intValue() < guildMsg.getId()) {
                            guild.getGuildMsgMgr().getMaxId().set(guildMsg.getId());
                        }
                    }
                }
                logger.debug("===server GuildMsg step=== loading...total={}", totalNum);
    
                // Paging stops at the first page with no rows; a partly filled page still triggers
                // one more query.
                if (curLoadNum == 0) {
                    logger.debug("===server GuildMsg step=== total={}", totalNum);
                    break;
                }
            }
    
            startIndex += wantNum;
        }

    }
}
