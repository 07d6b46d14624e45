/*
 * Loads all guild_apply rows in pages of 5000 and stores each as a player id to apply-time entry
 * in the matching Guild's apply manager. Rows whose guild_id is not in the map are skipped. Every
 * page reuses the queryIndex slot of the caller's statement and row-set arrays. Loading stops on a
 * null query result or an empty page.
 */
package com.jalrevex.corgi.server.gameserver.guild.db;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowGuildApply {
    private static final Logger logger = LoggerFactory.getLogger(RowGuildApply.class);

    public static void selectPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, ConcurrentHashMap<Integer, Guild> guildId_guild) throws SQLException {
        long totalNum = 0;
        int startIndex = 0;
        int wantNum = 5000;

        while (true) {
            // This uses LIMIT offset,count paging. With 12000 rows the offsets are 0, 5000, 10000
            // and then 15000; that last page is empty and ends the loop, so a short final page
            // still costs one extra query.
            String sql = "SELECT guild_id,player_id,apply_time FROM guild_apply LIMIT " + startIndex + "," + wantNum;

            // The previous page's statement is closed before its slot is overwritten.
            if (vps[queryIndex] != null) {
                vps[queryIndex].close();
            }
            vps[queryIndex] = con.prepareStatement(sql);

            DBEasy.closeRowSet(vrs, queryIndex);
            vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, null);
            if (vrs[queryIndex] == null) {
                logger.debug("===server GuildApply step=== total={}", totalNum);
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
                        ConcurrentHashMap<Integer, Long> playerId_applyTimes = guild.getGuildApplyMgr().getPlayerId_ApplyTimes();
                        // A second row for the same player in one guild replaces the earlier time.
                        // The time string is parsed in the configured time zone and stored as a
                        // long.
                        playerId_applyTimes.put(rs.getInt("player_id"), ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(), rs.getString("apply_time")));
                    }
                }
                logger.debug("===server GuildApply step=== loading...total={}", totalNum);

                // Rows for unknown guilds still count toward curLoadNum, so only a page with no
                // rows at all stops paging.
                if (curLoadNum == 0) {
                    logger.debug("===server GuildApply step=== total={}", totalNum);
                    break;
                }
            }

            startIndex += wantNum;
        }

    }
}
