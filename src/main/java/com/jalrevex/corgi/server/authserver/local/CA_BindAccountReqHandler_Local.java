/*
 * Handles a local bind-account request. It copies the request's callback into the reply and
 * refuses a request whose device UDID is empty. Otherwise it runs DoTransact_bind_account with the
 * email, password and UDID on the account database. In both cases it sends the reply.
 */
package com.jalrevex.corgi.server.authserver.local;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.protocol.AuthProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.authserver.ServerDataAS;
import com.jalrevex.gamedata.account.db.DoTransact_bind_account;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.net.SocketAddress;

import org.jboss.netty.channel.Channel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives the quick-login account of a device an email and password; answers 131081
 * AC_BindAccountRes.
 */
public class CA_BindAccountReqHandler_Local
{
	private static final Logger logger = LoggerFactory.getLogger(CA_BindAccountReqHandler_Local.class);

	public static MessageHandler.HandlerAction handleMessage(Channel channel, SocketAddress address, Protocol message)
	{
		AuthProtocolsForClient.CA_BindAccountReq request = (AuthProtocolsForClient.CA_BindAccountReq)message.getProtoBufMessage();
		AuthProtocolsForClient.CA_BindAccountReq.LocalBindAccountReq myReq = request.getLocalBindAccountReq();
		String udid = myReq.getDeviceInfo().getUDID();

		AuthProtocolsForClient.AC_BindAccountRes.Builder builder = AuthProtocolsForClient.AC_BindAccountRes.newBuilder();
		builder.setCallback(request.getCallback());

		if (udid.isEmpty())
		{
			// An empty UDID is answered with the fixed code 6422537, without opening a transaction
			// and without logging.
			builder.setResult(6422537);
		}
		else
		{
			DoTransact_bind_account tt = new DoTransact_bind_account(myReq.getEmail(), myReq.getPassword(), udid);
			DBEasy.doTransact(ServerDataAS.dbCluster.getAccountDBClient(), tt);
			// The reply carries whatever result code the transaction ends with, whether success or
			// failure.
			builder.setResult(tt.getResult());
			logger.info("recv CA_BindAccountReq, email = {}, UDID = {}, result = {}", myReq.getEmail(), udid, tt.getResult());
		}

		// Both branches reach this send, so the client gets exactly one reply per request.
		ServerDataAS.transmitter.send(channel, 131081, builder.build());
		return MessageHandler.HandlerAction.TERMINAL;
	}
}
