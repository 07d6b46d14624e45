/*
 * Handles a local create-account request. The callback is copied into the reply and an empty
 * password is refused. Otherwise a DoTransact_create_account runs on the account database with the
 * email, password, mobile, device info and channel id, and its result code goes into the reply.
 */
package com.jalrevex.corgi.server.authserver.local;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.protocol.AuthProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.authserver.ServerDataAS;
import com.jalrevex.gamedata.account.db.DoTransact_create_account;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.net.SocketAddress;

import org.jboss.netty.channel.Channel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers an email account with its password; answers 131076 AC_CreateAccountRes.
 */
public class CA_CreateAccountReqHandler_Local
{
	private static final Logger logger = LoggerFactory.getLogger(CA_CreateAccountReqHandler_Local.class);

	public static MessageHandler.HandlerAction handleMessage(Channel channel, SocketAddress address, Protocol message)
	{
		AuthProtocolsForClient.CA_CreateAccountReq request = (AuthProtocolsForClient.CA_CreateAccountReq)message.getProtoBufMessage();
		AuthProtocolsForClient.CA_CreateAccountReq.LocalCreateAccountReq myReq = request.getLocalCreateAccountReq();

		AuthProtocolsForClient.AC_CreateAccountRes.Builder builder = AuthProtocolsForClient.AC_CreateAccountRes.newBuilder();
		builder.setCallback(request.getCallback());

		if (myReq.getPassword().isEmpty())
		{
			// The request is refused before any database work; nothing is logged on this path and
			// the email is never looked at.
			builder.setResult(4325380);
		}
		else
		{
			DoTransact_create_account tt = new DoTransact_create_account(myReq.getEmail(), myReq.getPassword(), myReq.getMobile(), myReq.getDeviceInfo(), myReq.getChannelID());
			DBEasy.doTransact(ServerDataAS.dbCluster.getAccountDBClient(), tt);
			builder.setResult(tt.getResult());
			// Only the transaction path is logged, and the password is left out of the log line.
			logger.info("recv CA_CreateAccountReq, email = {}, result = {}", myReq.getEmail(), tt.getResult());
		}

		// One reply goes out per request on either path.
		ServerDataAS.transmitter.send(channel, 131076, builder.build());
		return MessageHandler.HandlerAction.TERMINAL;
	}
}
