/*
 * Reads and writes server-wide gift counters, one row per counter ID holding total purchase money,
 * total operate count and a random activation number. updateAllPlayerGiftCounter queues an
 * asynchronous replace of one counter's row. loadAllPlayerGiftCounterDB runs a blocking select and
 * refills a map supplied by the caller, keeping only counters that still exist in the default
 * configuration.
 */
package com.jalrevex.corgi.server.gameserver.goods.db.counterDB;

import ClientServerCommon.AllPlayerGiftCounterConfig;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.goods.data.counter.AllPlayerGiftCounter;

import java.sql.SQLException;
import java.util.HashMap;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AllPlayerGiftCounterDB
{
    private static final Logger logger = LoggerFactory.getLogger(AllPlayerGiftCounterDB.class);
    
    public static void updateAllPlayerGiftCounter(AllPlayerGiftCounter allPlayerCounter)
    {
        String sqlCommand = String.format("replace into all_player_gift_counter (counter_id, total_purchase_money, total_operate_count, random_activate_number) VALUES (%d,%d,%d,%d)",
                allPlayerCounter.getCounterId(),
                allPlayerCounter.getTotalPurchaseMoney().get(),
                allPlayerCounter.getTotalOperateCount().get(),
                allPlayerCounter.getRandomActivateNum());
        // The counters belong to no player, so 0 is passed where other tables pass a player ID,
        // and the change key is built from the counter ID instead.
        ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(allPlayerCounter.getCounterId(), 2601), 0,
                sqlCommand);
    }

    /**
     * 获取所有全服累加计数
     *
     * @param allPlayerGiftCounters  所有礼包的全服累加计数数据
     */
    public static void loadAllPlayerGiftCounterDB(HashMap<Integer, AllPlayerGiftCounter> allPlayerGiftCounters)
    {
        String sqlCommand = "select counter_id, total_purchase_money, total_operate_count, random_activate_number from all_player_gift_counter ";

        CachedRowSet rs = null;
        // The map is cleared before the query. If the query fails or returns null, the caller is
        // left with an empty map, and rows read before a mid-loop SQLException stay in it.
        allPlayerGiftCounters.clear();
        // Rows are checked against the default configuration, not against any player's
        // configuration.
        AllPlayerGiftCounterConfig allPlayerGiftCounterConfig = CfgDB.getDefautConfig().get_AllPlayerGiftCounterConfig();

        try
        {
            rs = ServerDataGS.dbCluster.getGameDBClient().executeQuery(sqlCommand);

            if (rs != null)
            {
                while (rs.next())
                {
                    // 防止DB中出现无用的脏数据
                    int counterId = rs.getInt("counter_id");
                    if (allPlayerGiftCounterConfig.GetAllPlayerGiftCounterById(counterId) == null)
                        continue;
                    int totalPurchaseMoney = rs.getInt("total_purchase_money");
                    int totalOperateCount = rs.getInt("total_operate_count");
                    int randomActivateNum = rs.getInt("random_activate_number");

                    AllPlayerGiftCounter counter = new AllPlayerGiftCounter(counterId, totalPurchaseMoney, totalOperateCount, randomActivateNum);
                    // A repeated counter_id overwrites the earlier entry, so the last row read
                    // wins.
                    allPlayerGiftCounters.put(counterId, counter);
                }
            }
        } catch (SQLException e)
        {
            // Errors are logged and swallowed, so the caller gets no exception and cannot tell a
            // failed load from an empty table.
            logger.error("load all_player_gift_counter failed.{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
        } finally
        {
            if (rs != null)
                try
                {
                    rs.close();
                } catch (SQLException e)
                {
                    logger.error("load all_player_gift_counter failed.{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
                }
        }
    }

}
