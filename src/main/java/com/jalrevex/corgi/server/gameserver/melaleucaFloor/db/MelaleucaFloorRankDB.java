/*
 * Reads and writes per-player, per-week rows of the melaleuca_floor_rank table through the game
 * database client. updateRankInfo stores one Rank with a REPLACE statement. loadWeekRank rebuilds
 * every Rank of one week and adjusts each one to a time the caller gives. The two delete methods
 * remove rows that have fallen out of the retention window. Boolean fields are written as 1 or 0
 * and read back as true for any positive value.
 */
package com.jalrevex.corgi.server.gameserver.melaleucaFloor.db;

import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.Rank;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.RankList;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MelaleucaFloorRankDB
{
    private static final Logger logger = LoggerFactory.getLogger(MelaleucaFloorRankDB.class);

    /**
     * Number of weeks kept: deletes drop every week at or below weekNow minus this value. With a
     * window of 4 and weekNow 10, weeks up to 6 are removed and weeks 7 to 10 stay.
     */
    private static final int DATA_REMAIN_WEEK = RankList.WEEK_SIZE;

    public static void updateRankInfo(int playerId, Rank rank)
    {
        // The value list must follow the column list in the same order, and the two flags become 1
        // or 0 so they fit integer columns.
        String sql = String.format(
            "replace into melaleuca_floor_rank(player_id,week,week_point,week_layer,week_set_time,today_point,today_layer,today_fails_count,today_challenge,today_set_time, today_first) values(%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d)",
            playerId,
            rank.getWeek(),
            rank.getWeekPoint(),
            rank.getWeekLayer(),
            rank.getWeekSetTime(),
            rank.getDayPoint(),
            rank.getDayLayer(),
            rank.getDayFailsCount(),
            rank.isDayChallenged() ? 1 : 0,
            rank.getDaySetTime(),
            rank.isDailyFirst() ? 1 : 0);
        // The statement goes to executeAsynchronousUpdate with a change key made from the player
        // id, the constant 1201 and the week, plus the player id.
        ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
            TableChangeEvent.getKey(playerId, 1201, Integer.valueOf(rank.getWeek())),
            playerId,
            sql);
    }

    public static ArrayList<Rank> loadWeekRank(int week, long time)
    {
        String sql = String.format(
            "select player_id,week,week_point,week_layer,week_set_time,today_point,today_layer,today_fails_count,today_challenge,today_set_time,today_first from melaleuca_floor_rank where week=%d",
            week);
        // On a null row set or an SQLException the method still returns the list, empty or partly
        // filled, so callers cannot tell a failed read from a week with no rows.
        CachedRowSet rs = null;
        ArrayList<Rank> ranks = new ArrayList<Rank>();
        try
        {
            rs = ServerDataGS.dbCluster.getGameDBClient().executeQuery(sql);
            if (rs != null)
            {
                while (rs.next())
                {
                    Rank rank = new Rank();
                    rank.setPalyerId(rs.getInt("player_id"));
                    rank.setWeek(rs.getInt("week"));
                    rank.setWeekPoint(rs.getInt("week_point"));
                    rank.setWeekLayer(rs.getInt("week_layer"));
                    rank.setWeekSetTime(rs.getLong("week_set_time"));
                    rank.setDayPoint(rs.getInt("today_point"));
                    rank.setDayLayer(rs.getInt("today_layer"));
                    rank.setDayFailsCount(rs.getInt("today_fails_count"));
                    rank.setDayChallenged(rs.getInt("today_challenge") > 0 ? true : false);
                    rank.setDaySetTime(rs.getLong("today_set_time"));
                    rank.setDailyFirst(rs.getInt("today_first") > 0 ? true : false);
                    // Each rank is brought up to date with the caller's time before it is added to
                    // the list.
                    rank.refreshWeekPoint(time);
                    ranks.add(rank);
                }
            }
        }
        catch (SQLException e)
        {
            logger.error("load melaleuca floor rank failed.{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
        }
        finally
        {
            // The row set is closed on every path; a failure to close is only logged, and the list
            // is still returned.
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (SQLException e)
                {
                    logger.error(
                        "load melaleuca floor rank failed.{}\n{}",
                        e.getMessage(),
                        ExceptionUtils.getStackTrace(e));
                }
            }
        }
        return ranks;
    }

    /**
     * 删除玩家过期的数据
     */
    public static void deleteTimeOutPlayerRankInfo(int playerId, int weekNow)
    {
        String sql = String.format(
            "delete from melaleuca_floor_rank where player_id=%d and week<=%d",
            playerId,
            weekNow - DATA_REMAIN_WEEK);
        // Only this player's rows are deleted, and the player id is also passed to the update
        // call.
        ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql);
    }

    /**
     * 删除所有玩家过期的数据
     */
    public static void deleteTimeOutRankInfo(int weekNow)
    {
        String sql = String.format(
            "delete from melaleuca_floor_rank where week<=%d",
            weekNow - DATA_REMAIN_WEEK);
        // Removes old weeks of all players in one statement, passing 0 where the per-player delete
        // passes a player id.
        ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(0, sql);
    }
}
