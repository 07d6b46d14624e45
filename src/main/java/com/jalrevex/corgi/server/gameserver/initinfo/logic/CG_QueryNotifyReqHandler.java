/*
 * Serves a lighter refresh of a player's client-facing state. Under the player's lock it fills the
 * reply with the assistant notify count, activity data, quick quest info and function-state flags,
 * and records login events through KodLogUtil and BPUtil. After replying, it marks the session
 * normal when no failure occurred and tells ActivityMgr that init-info querying finished, the same
 * closing steps CG_QueryInitInfoReqHandler takes. Unlike that handler, it has no warm-up or freeze
 * checks.
 */
package com.jalrevex.corgi.server.gameserver.initinfo.logic;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.dbclient.KodLogUtil;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityMgr;
import com.jalrevex.corgi.server.gameserver.assistant.GreenPointHelper;
import com.jalrevex.corgi.server.gameserver.quest.util.QuestUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CG_QueryNotifyReq 客户端请求服务器一些开关
 * 
 */
public class CG_QueryNotifyReqHandler extends MessageHandler
{
    private final static Logger logger = LoggerFactory.getLogger(CG_QueryNotifyReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode client, Protocol protocol)
    {
        GameProtocolsForClient.CG_QueryNotifyReq req = (GameProtocolsForClient.CG_QueryNotifyReq) protocol.getProtoBufMessage();
        this.setExceptionCallbackForClient(req.getCallback());
        this.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_QueryNotifyRes.Builder builder = GameProtocolsForClient.GC_QueryNotifyRes.newBuilder();
        Protocol resProtocol = new Protocol(196855);

        // Starting result. The check after sending compares against this same value, so a change
        // here must be matched there.
        int result = 1245431;

        builder.setCallback(req.getCallback());

        int playerId = client.getClientUID().getPlayerID();
        ConfigDatabase configDB = CfgDB.getDefautConfig();

        logger.info("recv CG_QueryNotifyReqHandler, playerId = {}, callback = {} ", playerId, req.getCallback());

        // Every read of the node and the login logging happen while the lock is held; finally
        // releases it even if a builder or logging call throws.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            if (playerNode == null || playerNode.getPlayerInfo() == null)
            {
                result = 2294007;
            }
            else
            {
            // The login log calls below are invoked on each successful query, so repeated queries
            // record repeated logins.
            builder.setAssisantNum(playerNode.getPlayerInfo().getAssisantData().getLastNotifyCount());

            builder.addAllActivityData(ActivityMgr.getInstance().getAllActivityData(playerNode, configDB));
            
            builder.setQuestQuick(QuestUtil.genQuestQuickPro(playerNode, configDB));
            
            builder.addAllFunctionStates(GreenPointHelper.getGreenPointStates(playerNode));
            
            KodLogUtil.role_login(playerNode, client);

            BPUtil.login(playerNode, client);

            BPUtil.serverEvent(BPUtil.getVersion(playerNode), "", BPUtil.getGameChannelId(playerNode), BPUtil.getUserId(playerNode), BPUtil.getUdid(playerNode), "MainScene");
            }

        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        builder.setResult(result);
        resProtocol.setProtoBufMessage(builder.build());

        ServerDataGS.transmitter.send(client.getChannel(), resProtocol);

        // Only a found, loaded player gets its session marked normal. A missing player still
        // receives a reply and still reaches the ActivityMgr notice below.
        if (result == 1245431)
        {
            ServerDataGS.ClientSession playerSession = ServerDataGS.sessions.get(playerId);
            if (null != playerSession)
                playerSession.setNormalPlayer(true);
        }
        ActivityMgr.getInstance().informQueryInitInfoFinished(playerId);
        return HandlerAction.TERMINAL;
    }

}
