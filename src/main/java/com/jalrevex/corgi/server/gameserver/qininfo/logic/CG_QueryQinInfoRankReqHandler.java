/*
 * Answers a request for the quiz leaderboard, under the per-player lock. After the feature and
 * config checks it refreshes the player's quiz state. It then fills the reply with the player's
 * own rank and best right-answer streak from QinInfoGlobeMgr, plus its full rank list as protobuf
 * entries. Nothing is saved here, and no cost or reward sync is sent.
 */
package com.jalrevex.corgi.server.gameserver.qininfo.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.QinInfoConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.qininfo.data.QinInfoData;
import com.jalrevex.corgi.server.gameserver.qininfo.data.QinInfoGlobeMgr;
import com.jalrevex.corgi.server.gameserver.qininfo.data.struct.QinInfoRank;
import com.jalrevex.corgi.server.gameserver.qininfo.util.QinInfoUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryQinInfoRankReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_QueryQinInfoRankReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        logger.info("recv CG_QueryQinInfoRankReq, playerId = {}", sender.getClientUID()
            .getPlayerID());
        GameProtocolsForClient.CG_QueryQinInfoRankReq request =
            (GameProtocolsForClient.CG_QueryQinInfoRankReq) message.getProtoBufMessage();

        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_QueryQinInfoRankRes.Builder builder = GameProtocolsForClient.GC_QueryQinInfoRankRes.newBuilder();
        Protocol protocol = new Protocol(196850);

        builder.setCallback(request.getCallback());

        int playerId = sender.getClientUID().getPlayerID();
        // Starts at the value kept when every check passes; each rejected branch overwrites it
        // with its own code.
        int result = 1245426;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        PlayerNode playerNode = null;

        // The lock covers the refresh and the rank reads; finally always releases it.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            if (playerNode != null && playerNode.getPlayerInfo() != null)
            {
                if(!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 52))
                {
                    result =  4391148;
                }
                else
                {
                    QinInfoConfig qinInfoCfg = cd.get_QinInfoConfig();
                    if (qinInfoCfg == null)
                    {
                        // A missing config returns the same code as a missing player in the outer
                        // else.
                        result = 2294002;
                    }
                    else
                    {
                        // Refreshes the player's quiz state before the rank lookup.
                        QinInfoUtil.refreshQinInfo(playerNode);
                        QinInfoData qinInfoData =
                            playerNode.getPlayerInfo().getQinInfoData();
                        qinInfoData.getQuestionId();
                        // The player's own entry supplies the streak and rank fields. The list
                        // comes from the same QinInfoGlobeMgr instance, so both are read in one
                        // locked pass.
                        QinInfoRank qinInfoRank = QinInfoGlobeMgr.getInstance().getRankByPlayerId(playerId);
                        builder.setContinueRightCount(qinInfoRank.getMaxContinueRightCount());
                        builder.setRank(qinInfoRank.getRank());
                        builder.addAllQinInfoRanks(QinInfoGlobeMgr.getInstance().getRanksList_proto());
                    }
                }
            }
            else
            {
                result = 2294002;
            }
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        // The result is set after unlocking. The reply has no cost/reward sync, unlike the answer
        // and reward replies.
        builder.setResult(result);
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return HandlerAction.TERMINAL;
    }

}
