/*
 * Handles a client's request to list feedback. It resolves the sender's account id, fetches at
 * most LIST_SIZE rows through FeedbackDB.queryFeedbackList and replies with them, the request's
 * callback and a result code. The result code is the same whether the list is empty or full.
 */
package com.jalrevex.corgi.server.gameserver.setting.logic;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.setting.db.FeedbackDB;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_SettingQueryFeedbackReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_SettingQueryFeedbackReqHandler.class);

	/**
	 * Passed as the SQL limit, so one reply carries at most 20 entries, newest first.
	 */
	private static final int LIST_SIZE = 20;

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		GameProtocolsForClient.CG_SettingQueryFeedbackReq req = (GameProtocolsForClient.CG_SettingQueryFeedbackReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(req.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_SettingQueryFeedbackRes.Builder builder = GameProtocolsForClient.GC_SettingQueryFeedbackRes.newBuilder();
		int playerId = sender.getClientUID().getPlayerID();
		int accountId = ServerUtil.getAccountId(playerId);
		logger.info("recv CG_SettingQueryFeedbackReq playerId = {}", playerId);
		int result = 1245266;
		// queryFeedbackList already logs SQLException and returns what it read, so this block only
		// sees other runtime exceptions, which propagate unchanged and no reply is sent.
		try
		{	
			// The account id is the value matched against both player_id and reply_player_id, the
			// same id insertFeedback stores as author.
			ArrayList<CommonProtocols.Feedback> feedbacks = FeedbackDB.queryFeedbackList(accountId, LIST_SIZE);
			builder.addAllFeedbacks(feedbacks);
			
		}catch(Exception e)
		{
			//查询异常
			throw e;
		}

		builder.setCallback(req.getCallback());
		builder.setResult(result);
		Protocol protocol = new Protocol(196690);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}
}
