/*
 * Stores the push-notification token a client sends. The raw token bytes are turned into a
 * lowercase hex string and handed to InsertTokenDB, which issues an asynchronous replace into
 * account_apns_token keyed by the player ID. The reply carries a fixed result code that does not
 * depend on the write's outcome.
 */
package com.jalrevex.corgi.server.gameserver.initinfo.logic;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.initinfo.db.InsertTokenDB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_SendNotificationTokenReqHandler extends MessageHandler {
    private final static Logger logger = LoggerFactory.getLogger(CG_SendNotificationTokenReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode client, Protocol protocol) {
        GameProtocolsForClient.CG_SendNotificationTokenReq req = (GameProtocolsForClient.CG_SendNotificationTokenReq) protocol.getProtoBufMessage();
        this.setExceptionCallbackForClient(req.getCallback());
        this.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_SendNotificationTokenRes.Builder builder = GameProtocolsForClient.GC_SendNotificationTokenRes.newBuilder();
        Protocol resProtocol = new Protocol(196802);

        int result = 1245378;

        builder.setCallback(req.getCallback());
        int playerId = client.getClientUID().getPlayerID();

        logger.info("recv CG_SendNotificationTokenReq, playerId = {}, callback = {} ", playerId, req.getCallback());

        String apnsToken = bytesToHex(req.getApnsToken().toByteArray());
        int accountId = playerId;
        InsertTokenDB.insertAccountToken(accountId, apnsToken);

        builder.setResult(result);
        resProtocol.setProtoBufMessage(builder.build());

        ServerDataGS.transmitter.sendToClient(client, resProtocol);
        return HandlerAction.TERMINAL;
    }


	static final String HEXES = "0123456789abcdef";
	/**
	 * Each byte becomes two characters, high nibble first, so the output is twice the input
	 * length; null input gives null, and an empty array gives an empty string. For byte -85, b
	 * promotes to 0xFFFFFFAB, masking with 0xF0 gives 0xA0 and shifting gives 10, which maps to
	 * 'a'; the low nibble 11 maps to 'b', giving "ab". Masking before the shift keeps
	 * sign-extended bits out of the index.
	 */
	public static String bytesToHex( byte[] raw ) {
	    if ( raw == null ) {
	      return null;
	    }
	    final StringBuilder hex = new StringBuilder( 2 * raw.length );
	    for ( final byte b : raw ) {
	      hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
	    }
	    return hex.toString();
	}
}
