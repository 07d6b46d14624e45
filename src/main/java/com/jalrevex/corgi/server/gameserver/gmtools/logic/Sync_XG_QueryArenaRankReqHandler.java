/*
 * Answers a server request for the arena top list. It takes up to 100 ranked entries from
 * ArenaManager for one fixed grade id and turns each into a player record: robots are built from
 * config, and real players from their in-memory node. It replies to the sender with the records,
 * the echoed callback and a fixed result code.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.arena.data.ArenaManager;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sync_XG_QueryArenaRankReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(Sync_XG_QueryArenaRankReqHandler.class);

    @Override
    public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
    {
        logger.info("Sync_XG_QueryArenaRankReqHandler");
        ServersProtocolsForServer.Sync_XG_QueryArenaRankReq request = (ServersProtocolsForServer.Sync_XG_QueryArenaRankReq) message.getProtoBufMessage();
        ServersProtocolsForServer.Sync_GX_QueryArenaRankRes.Builder builder = ServersProtocolsForServer.Sync_GX_QueryArenaRankRes.newBuilder();
        int result = 544918;

        // Config is fetched for id 0 rather than for a requesting player, because this query names
        // no player. The same ConfigDatabase feeds both the speed lookup and the robot records.
        ConfigDatabase cd = CfgDB.getPlayerConfig(0);
        int arenaGradeId = 687866113;
        int topFew = 100;
        // topFew returns a LinkedHashMap of player id to rank, and iterating its keySet keeps that
        // insertion order, so records go into the reply in the order ArenaManager produced them.
        LinkedHashMap<Integer, Integer> mapPlayRecord = ArenaManager.getInstance().topFew(arenaGradeId, topFew);
        for (Integer playerIdTemp : mapPlayRecord.keySet())
        {
            Integer rank = mapPlayRecord.get(playerIdTemp);
            int speed = ArenaManager.getSpeed(playerIdTemp, arenaGradeId, cd);
            if (ArenaManager.isRobot(playerIdTemp))
            {
                builder.addPlayerRecords(ArenaManager.genPlayerRecordProbufFromRobot(cd, playerIdTemp, speed, rank));
            }
            else
            {
                PlayerNode playerNodeRecord = ServerDataGS.playerManager.getMemoryPlayerNode(playerIdTemp);
                // Real players whose node is not in memory, or whose node has no GamePlayer, are
                // skipped with no placeholder. The reply can then hold fewer than 100 records, and
                // its ranks can have gaps: for example 1, 2, 4 if the player at rank 3 is not
                // loaded.
                if (playerNodeRecord == null || playerNodeRecord.getGamePlayer() == null) continue;
                builder.addPlayerRecords(ArenaManager.genPlayerRecordProbufFromPlayerNode(playerNodeRecord, speed, rank));
            }
        }

        builder.setCallback(request.getCallback());
        builder.setResult(result);
        ServerDataGS.transmitter.sendToServer(sender, 546594, builder.build());

        return HandlerAction.TERMINAL;
    }
}
