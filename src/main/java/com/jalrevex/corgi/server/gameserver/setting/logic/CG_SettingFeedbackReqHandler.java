/*
 * Handles a client's feedback submission. It filters the text, rejects it when it is longer than
 * 200 characters, and otherwise queues an insert through FeedbackDB under the player's account id.
 * In both cases it answers the sender with the request's callback and a result code. The reply
 * goes out before the asynchronous insert is known to have finished.
 */
package com.jalrevex.corgi.server.gameserver.setting.logic;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.SQLFilter;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.setting.db.FeedbackDB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_SettingFeedbackReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_SettingFeedbackReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		GameProtocolsForClient.CG_SettingFeedbackReq req = (GameProtocolsForClient.CG_SettingFeedbackReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(req.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		GameProtocolsForClient.GC_SettingFeedbackRes.Builder builder = GameProtocolsForClient.GC_SettingFeedbackRes.newBuilder();
		int playerId = sender.getClientUID().getPlayerID();
		int accountId = ServerUtil.getAccountId(playerId);
		logger.info("recv CG_SettingFeedbackReq playerId = {}", playerId);
		// This is the default result, kept unless the length check below replaces it.
		int result = 1245264;
		// The limit is checked on the string returned by SQLFilter.sql_inj, which is also what
		// gets stored. A 200-character result is stored, while 201 characters yields 2293840 and
		// nothing is written.
		String text = SQLFilter.sql_inj(req.getStrInfo());
		if (text.length() > 200)
		{
			result = 2293840;
			
		} else
		{
			FeedbackDB.insertFeedback(accountId, playerId, req.getType(), text);
		}

		// The callback from the request is echoed so the client can match this reply to its
		// request.
		builder.setCallback(req.getCallback());
		builder.setResult(result);
		Protocol protocol = new Protocol(196688);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}

}
