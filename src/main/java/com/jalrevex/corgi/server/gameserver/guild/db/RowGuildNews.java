/*
 * Loads guild_news rows in pages of 5000 and appends a GuildNews entry to the news list of the
 * guild each row belongs to. The news manager's max-id counter is raised to the highest id read.
 * Rows for guilds absent from the map are counted and ignored. All pages share the queryIndex slot
 * of the caller's arrays, and the loop ends on a null result or an empty page.
 */
package com.jalrevex.corgi.server.gameserver.guild.db;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildNewsMgr;
import com.jalrevex.corgi.server.gameserver.guild.util.CircleArrayList;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowGuildNews {
    private static final Logger logger = LoggerFactory.getLogger(RowGuildNews.class);

    public static void selectPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, ConcurrentHashMap<Integer, Guild> guildId_guild) throws SQLException {
        long totalNum = 0;
        int startIndex = 0;
        int wantNum = 5000;
        
        while (true) {
            // Offsets advance 0, 5000, 10000 and so on; the columns used are guild_id, id, time
            // and news.
            String sql = "SELECT * FROM guild_news LIMIT " + startIndex + "," + wantNum;
            
            if (vps[queryIndex] != null) {
                vps[queryIndex].close();
            }
            vps[queryIndex] = con.prepareStatement(sql);
    
            // The old row set in this slot goes to DBEasy.closeRowSet before the next page is
            // stored there.
            DBEasy.closeRowSet(vrs, queryIndex);
            vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, null);
            if (vrs[queryIndex] == null) {
                logger.debug("===server GuildNews step=== total={}", totalNum);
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
                        CircleArrayList<GuildNewsMgr.GuildNews> list = guild.getGuildNewsMgr().getGuildNews();
                        // News rows carry no player column, so only id, time and text are copied.
                        GuildNewsMgr.GuildNews guildNews = new GuildNewsMgr.GuildNews();
                        guildNews.setId(rs.getInt("id"));
                        guildNews.setTime(ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(), rs.getString("time")));
                        guildNews.setNews(rs.getString("news"));
                        list.add(guildNews);
                        // Keeps the counter at the largest id seen. Ids 4, 12 and 8 against a
                        // counter of 5 leave it at 12.
                        if (guild.getGuildNewsMgr().getMaxId().intValue() < guildNews.getId()) {
                            guild.getGuildNewsMgr().getMaxId().set(guildNews.getId());
                        }
                    }
                }
                logger.debug("===server GuildNews step=== loading...total={}", totalNum);

                // Only a page with zero rows ends the loop, so the final query always returns
                // nothing.
                if (curLoadNum == 0) {
                    logger.debug("===server GuildNews step=== total={}", totalNum);
                    break;
                }
            }

            startIndex += wantNum;
        }

    }
}
