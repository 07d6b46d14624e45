/*
 * Saves one unique goods purchase record for a player as a single asynchronous row replace.
 */
package com.jalrevex.corgi.server.gameserver.goods.db;

import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.goods.data.Goods;

public class UniqueGoodsDB
{
    public static void addUniqueGoods(int playerID, Goods goods)
    {
        // 插入表
        String sqlCommand = String.format(
                "replace into unique_goods(player_id, goods_id,status_index, amount,next_open_time,buy_goods_time) VALUES (%d,%d,%d,%d,%d,'%s')",
                playerID,
                goods.getGoodsId(),
                goods.getIndex(),
                goods.getAlreadyBuyCount(),
                goods.getNextOpenTime(),
                goods.getBuyGoodsTime());
        // The change key combines player, table code and goods ID, so each goods item of a player
        // gets its own key. Replace into either inserts the row or replaces one that conflicts on
        // a key, so new and existing records go through the same call.
        ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerID, 2201, goods.getGoodsId()), playerID,
                sqlCommand);
    }

}
