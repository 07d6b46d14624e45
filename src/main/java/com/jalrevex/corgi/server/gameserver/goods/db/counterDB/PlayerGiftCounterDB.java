/*
 * Saves a player's gift counter data by serializing it to protobuf, with the player node as
 * context, hex-encoding the bytes and queuing an asynchronous replace into player_gift_counter.
 */
package com.jalrevex.corgi.server.gameserver.goods.db.counterDB;

import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.goods.data.counter.PlayerGiftCounterData;
import com.jalrevex.gamedata.player.PlayerNode;

public class PlayerGiftCounterDB
{
    public static void updatePlayerGiftCounter(PlayerNode playerNode)
    {
        // The data is read from the player node, so the caller must have updated it there first;
        // whatever the node holds at this point is what gets written.
        PlayerGiftCounterData playerGiftCounterData = playerNode.getPlayerInfo().getPlayerGiftCounterData();

        String sqlCommand = String.format("replace into player_gift_counter (player_id, player_gift_counter_data) VALUES (%d, %s)",
                playerNode.getPlayerId(),
                ServerUtil.toHexString(playerGiftCounterData.toProtoBuff(playerNode).toByteArray()));
        ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
                TableChangeEvent.getKey(playerNode.getPlayerId(), 2701),
                playerNode.getPlayerId(),
                sqlCommand);
    }
}
