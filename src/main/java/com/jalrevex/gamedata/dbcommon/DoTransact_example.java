/*
 * Sample InterfaceTransact that prepares a query for one player's equipment rows whose delete flag
 * is 0. It stores the statement and the result set in slot 1 of the caller's arrays and times the
 * work with a perf4j stopwatch.
 */
package com.jalrevex.gamedata.dbcommon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.perf4j.StopWatch;
import org.perf4j.slf4j.Slf4JStopWatch;

// 示例事务: 查询某玩家未删除的装备
public class DoTransact_example implements InterfaceTransact {

    int playerId;

    public DoTransact_example(int playerId) {
        this.playerId = playerId;
    }

    int myResult = 0;	// 来传递内部动作的结果

    @Override
    public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException {
        int queryIndex = 0;
        // Slot 0 is skipped, so the caller's arrays need at least two elements.
        queryIndex++;
        StopWatch watch_m2 = new Slf4JStopWatch("m2");
        String sql = "select * from equipment where player_id=? AND status_did_delete=0";
        vps[queryIndex] = con.prepareStatement(sql);
        // Any row set still held in slot 1 is released before the new query result replaces it.
        DBEasy.closeRowSet(vrs, queryIndex);
        vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, playerId);
        watch_m2.stop();
        // This is set only when the query returns without throwing SQLException.
        myResult = 1;
    }


    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

}
