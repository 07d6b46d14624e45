/*
 * Reads and writes guild_member rows. The paged loader builds a GuildMember from each row and puts
 * it into the matching guild's member map keyed by player id, ignoring rows for guilds not in the
 * map. The two writers store a guild leader's row and change a player's role. Every method uses
 * the caller's statement array at queryIndex as its working slot, replacing whatever statement was
 * there.
 */
package com.jalrevex.corgi.server.gameserver.guild.db;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMemberMgr;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowGuildMember {
    private static final Logger logger = LoggerFactory.getLogger(RowGuildMember.class);

    public static void selectPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, ConcurrentHashMap<Integer, Guild> guildId_guild) throws SQLException {
        long totalNum = 0;
        int startIndex = 0;
        int wantNum = 5000;

        while (true) {
            // Offsets grow by 5000 per pass (0, 5000, 10000, and so on) until a page comes back
            // empty.
            String sql = "SELECT guild_id,player_id,role_id,enter_guild_time FROM guild_member LIMIT " + startIndex + "," + wantNum;

            if (vps[queryIndex] != null) {
                vps[queryIndex].close();
            }
            vps[queryIndex] = con.prepareStatement(sql);

            DBEasy.closeRowSet(vrs, queryIndex);
            // A null row set ends the load with whatever has been gathered so far.
            vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, null);
            if (vrs[queryIndex] == null) {
                logger.debug("===server GuildMember step=== total={}", totalNum);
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
                        ConcurrentHashMap<Integer, GuildMemberMgr.GuildMember> playerId_members = guild.getGuildMemberMgr().getPlayerId_members();
                        GuildMemberMgr.GuildMember guildMember = new GuildMemberMgr.GuildMember();
                        int playerId = rs.getInt("player_id");
                        guildMember.setPlayerId(playerId);
                        guildMember.setRoleId(rs.getInt("role_id"));
                        // The join time is parsed from its stored string using the configured time
                        // zone.
                        guildMember.setEnterGuildTime(ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(), rs.getString("enter_guild_time")));
                        // If one guild has two rows for the same player id, the row read last
                        // wins.
                        playerId_members.put(playerId, guildMember);
                    }
                }
                logger.debug("===server GuildMember step=== loading...total={}", totalNum);

                // An empty page is the normal exit. Rows skipped for unknown guilds still count,
                // so they do not end paging early.
                if (curLoadNum == 0) {
                    logger.debug("===server GuildMember step=== total={}", totalNum);
                    break;
                }
            }
            startIndex += wantNum;
        }

    }


    /**
     * Writes the leader's row. player_id comes from guild.getGuildLeaderId() rather than from the
     * member object, while role and join time come from guildMemberLeader. REPLACE overwrites a
     * row that clashes on a unique key of the table instead of failing. The method returns
     * DBEasy.doPrivateUpdate's result.
     */
    public static boolean insertGuildLeaderMember(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int guildId, Guild guild, GuildMemberMgr.GuildMember guildMemberLeader) throws SQLException {
        String sql = "REPLACE INTO `guild_member` (guild_id,player_id,role_id,enter_guild_time) VALUES (?, ?, ?, ?)";
        vps[queryIndex] = con.prepareStatement(sql);
        // The join time is turned back into a time string in the configured zone, the same form
        // the loader parses.
        Object[] objList = new Object[]{guildId, guild.getGuildLeaderId(), guildMemberLeader.getRoleId(),
                ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), guildMemberLeader.getEnterGuildTime(), 1)};
        boolean ret = DBEasy.doPrivateUpdate(vps[queryIndex], sql, objList);
        return ret;
    }

    public static boolean updateGuildMemberRoleId(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int playerId, int roleId) throws SQLException {
        // roleId and playerId are formatted straight into the SQL as integers. The filter is only
        // on player_id, so every guild_member row for that player receives the new role.
        String sql = String.format("update guild_member set role_id = %d where player_id = %d", roleId, playerId);
        vps[queryIndex] = con.prepareStatement(sql);
        boolean ret = DBEasy.doPrivateUpdate(vps[queryIndex], sql, null);
        return ret;
    }
}
