/*
 * Answers a client's request to close the chat message dialog by dropping the sender's player id
 * from the shared ShowDialogPlayerIdMgr singleton. It then replies with a fixed result code and
 * the request's own callback value. The reply is built and sent within this call, and the handler
 * then ends processing with TERMINAL.
 */
package com.jalrevex.corgi.server.gameserver.chat.logic;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.chat.data.ShowDialogPlayerIdMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_CloseChatMessageDialogReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_CloseChatMessageDialogReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        logger.info("recv CG_CloseChatMessageDialogReqHandler, playerId = {}", sender.getClientUID().getPlayerID());

        GameProtocolsForClient.CG_CloseChatMessageDialogReq request = (GameProtocolsForClient.CG_CloseChatMessageDialogReq) message.getProtoBufMessage();
        setExceptionCallbackForClient(request.getCallback());
        setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_CloseChatMessageDialogRes.Builder builder = GameProtocolsForClient.GC_CloseChatMessageDialogRes.newBuilder();
        Protocol protocol = new Protocol(196852);
        
        int playerId = sender.getClientUID().getPlayerID();
        
        // The result is a constant and nothing below reads the manager's outcome, so every reply
        // carries the same value.
        int result = 1245428;
        
        ShowDialogPlayerIdMgr.getInstance().removeShowPlayerId(playerId);

        builder.setResult(result);
        builder.setCallback(request.getCallback());
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);

        return HandlerAction.TERMINAL;
    }
}
