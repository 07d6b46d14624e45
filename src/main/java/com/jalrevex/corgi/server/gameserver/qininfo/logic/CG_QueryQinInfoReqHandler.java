/*
 * Returns the player's current quiz state and assigns a question when none is set, all under the
 * per-player lock. After the feature and config checks and a refresh, a player without a question
 * gets one generated and saved before the reply is built. Observers are notified on every query
 * that passes the checks. The reply's answer count and question id are what
 * CG_AnswerQinInfoHandler later checks answers against.
 */
package com.jalrevex.corgi.server.gameserver.qininfo.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.QinInfoConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.qininfo.data.QinInfoData;
import com.jalrevex.corgi.server.gameserver.qininfo.data.QinInfoMgr;
import com.jalrevex.corgi.server.gameserver.qininfo.util.QinInfoUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryQinInfoReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_QueryQinInfoReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        logger.info("recv CG_QueryQinInfoReq, playerId = {}", sender.getClientUID()
            .getPlayerID());
        GameProtocolsForClient.CG_QueryQinInfoReq request =
            (GameProtocolsForClient.CG_QueryQinInfoReq) message.getProtoBufMessage();

        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_QueryQinInfoRes.Builder builder =
            GameProtocolsForClient.GC_QueryQinInfoRes.newBuilder();
        Protocol protocol = new Protocol(196844);

        builder.setCallback(request.getCallback());

        int playerId = sender.getClientUID().getPlayerID();
        // Starts at the value kept when every check passes; each rejected branch overwrites it
        // with its own code.
        int result = 1245420;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        PlayerNode playerNode = null;

        // The refresh, the possible question assignment and the save all run under the lock, which
        // finally releases.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            if (playerNode != null && playerNode.getPlayerInfo() != null)
            {
                if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode,
                    52))
                {
                    result = 4391148;
                }
                else
                {
                    QinInfoConfig qinInfoCfg = cd.get_QinInfoConfig();
                    if (qinInfoCfg == null)
                    {
                        // A missing config returns its own code here, distinct from the
                        // missing-player code in the outer else.
                        result = 5439724;
                    }
                    else
                    {
                        // Refreshes before hasQuestion, so the check sees the state as
                        // refreshQinInfo leaves it.
                        QinInfoUtil.refreshQinInfo(playerNode);
                        QinInfoData qinInfoData = playerNode.getPlayerInfo().getQinInfoData();
                        // A question is only generated when none is set, so repeated queries
                        // return the same id, and that id stays valid for the answer handler.
                        // Saving at once keeps the stored row in step.
                        if (!qinInfoData.hasQuestion())
                        {
                            qinInfoData.genQuestionId(qinInfoCfg);
                            QinInfoMgr.updateQinInfo(playerNode);
                        }
                        // Runs on every query that passes the checks, whether or not anything
                        // changed.
                        playerNode.getPlayerInfo().getAssisantData().getQinInfo()
                            .notifyObservers();
                        // The reply carries the answer count and question id, so the client can
                        // tell how far the streak is from the cap.
                        CommonProtocols.QinInfo.Builder qinInfoBuilder = CommonProtocols.QinInfo.newBuilder();
                        qinInfoBuilder.setContinueAnswerCount(qinInfoData
                            .getContinueAnswerCount());
                        qinInfoBuilder.setQuestionId(qinInfoData.getQuestionId());
                        builder.setQinInfo(qinInfoBuilder.build());
                    }
                }
            }
            else
            {
                result = 3342572;
            }
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        // The result is set after unlocking. Only a fully successful query carries QinInfo in the
        // reply.
        builder.setResult(result);
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return HandlerAction.TERMINAL;
    }

}
