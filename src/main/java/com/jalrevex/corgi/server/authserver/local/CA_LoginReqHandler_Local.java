/*
 * Handles an email and password login. The reply builder first gets the callback and the warm-up
 * activity flag, and an empty password is refused. Otherwise a DoTransact_login_Local receives the
 * credentials together with the builder and a fresh area map and runs on the account database. Its
 * result code is written into the reply before the reply is sent.
 */
package com.jalrevex.corgi.server.authserver.local;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.protocol.AuthProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.authserver.ServerDataAS;
import com.jalrevex.gamedata.account.db.DoTransact_login_Local;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.net.SocketAddress;
import java.util.HashMap;

import org.jboss.netty.channel.Channel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Email and password login against the local accounts; answers 131079 AC_LoginRes with the
 * account id on success.
 */
public class CA_LoginReqHandler_Local
{
	private static final Logger logger = LoggerFactory.getLogger(CA_LoginReqHandler_Local.class);

	public static MessageHandler.HandlerAction handleMessage(Channel channel, SocketAddress address, Protocol message)
	{
		AuthProtocolsForClient.CA_LoginReq request = (AuthProtocolsForClient.CA_LoginReq)message.getProtoBufMessage();
		AuthProtocolsForClient.CA_LoginReq.LocalLoginReq myReq = request.getLocalLoginReq();

		AuthProtocolsForClient.AC_LoginRes.Builder ac_LoginResBuilder = AuthProtocolsForClient.AC_LoginRes.newBuilder();
		ac_LoginResBuilder.setCallback(request.getCallback());
		// Set before the password check so that refused replies carry the flag too.
		ac_LoginResBuilder.setIsShowActivityInterface(BaseInfoConfigMgr.getInstance().getCfg().isOpenWarmUpActivity());

		if (myReq.getPassword().isEmpty())
		{
			// An empty password short-circuits with code 4325383; no transaction runs and nothing
			// is logged.
			ac_LoginResBuilder.setResult(4325383);
		}
		else
		{
			// A new map is created for each request; it is passed to the transaction and printed
			// in the log line afterwards.
			HashMap<Integer, Integer> areaList = new HashMap<Integer, Integer>();
			DoTransact_login_Local tt = new DoTransact_login_Local(myReq.getEmail(), myReq.getPassword(), ac_LoginResBuilder, areaList);
			// The transaction keeps its failure code when no connection is had or it fails.
			DBEasy.doTransact(ServerDataAS.dbCluster.getAccountDBClient(), tt);
			ac_LoginResBuilder.setResult(tt.getResult());
			logger.info("recv CA_LoginReq, email = {}, result = {}, areas = {}", myReq.getEmail(), tt.getResult(), areaList);
		}

		ServerDataAS.transmitter.send(channel, 131079, ac_LoginResBuilder.build());
		return MessageHandler.HandlerAction.TERMINAL;
	}
}
