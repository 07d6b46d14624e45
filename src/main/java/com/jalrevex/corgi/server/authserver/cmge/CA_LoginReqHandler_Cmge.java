/*
 * Handles a Cmge login request without blocking. It logs the user id and the address, then builds
 * an anonymous session-check handler whose login runs DoTransact_login_Cmge with the request's
 * email, device info and channel id. Finally it starts the token check against the platform's
 * /cmge/check_token.
 */
package com.jalrevex.corgi.server.authserver.cmge;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.protocol.AuthProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.authserver.ServerDataAS;
import com.jalrevex.corgi.server.authserver.cyaggregate.AbstractCyAggregate_CheckSessionId_HttpHandler;
import com.jalrevex.gamedata.account.db.DoTransact_login_Cmge;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.net.SocketAddress;
import java.util.HashMap;

import org.jboss.netty.channel.Channel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Login through the Cmge sign-in platform: its token is checked with the platform
 * (AbstractCyAggregate_CheckSessionId_HttpHandler), a confirmed user logs in by
 * DoTransact_login_Cmge.
 */
public class CA_LoginReqHandler_Cmge
{
	private static final Logger logger = LoggerFactory.getLogger(CA_LoginReqHandler_Cmge.class);

	public static MessageHandler.HandlerAction handleMessage(Channel channel, SocketAddress address, Protocol message)
	{
		AuthProtocolsForClient.CA_LoginReq.CmgeLoginReq myReq = ((AuthProtocolsForClient.CA_LoginReq)message.getProtoBufMessage()).getCmgeLoginReq();
		logger.info("recv CA_LoginReq for Cmge, userId = {}, address = {}", myReq.getUserId(), address);
		// The anonymous handler captures myReq, so login reads the same request the check was
		// started for. The reply to the client is sent by that handler, not by this method.
		new AbstractCyAggregate_CheckSessionId_HttpHandler(channel, message, myReq.getUserId())
		{
			@Override
			protected int login(AuthProtocolsForClient.AC_LoginRes.Builder ac_LoginResBuilder, HashMap<Integer, Integer> areaList)
			{
				DoTransact_login_Cmge tt = new DoTransact_login_Cmge(userId, myReq.getEmail(), ac_LoginResBuilder, areaList, myReq.getDeviceInfo(), myReq.getChannelID());
				DBEasy.doTransact(ServerDataAS.dbCluster.getAccountDBClient(), tt);
				return tt.getResult();
			}
		}.check("/cmge/check_token", "token", myReq.getToken());
		// Returned while the platform check is still pending.
		return MessageHandler.HandlerAction.TERMINAL;
	}
}
