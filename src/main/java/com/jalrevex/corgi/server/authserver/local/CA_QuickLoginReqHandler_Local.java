/*
 * Handles a UDID quick login in the same shape as the email login. The builder is primed with the
 * callback and the warm-up activity flag, and a request with an empty UDID is refused. Otherwise
 * DoTransact_quick_login runs on the account database with the whole device info, the builder and
 * a fresh area map. The transaction's result code is then set and the reply goes out.
 */
package com.jalrevex.corgi.server.authserver.local;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.protocol.AuthProtocolsForClient;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.authserver.ServerDataAS;
import com.jalrevex.gamedata.account.db.DoTransact_quick_login;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.net.SocketAddress;
import java.util.HashMap;

import org.jboss.netty.channel.Channel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Login by device UDID; the first login of a device creates its account. Answers 131079
 * AC_LoginRes.
 */
public class CA_QuickLoginReqHandler_Local
{
	private static final Logger logger = LoggerFactory.getLogger(CA_QuickLoginReqHandler_Local.class);

	public static MessageHandler.HandlerAction handleMessage(Channel channel, SocketAddress address, Protocol message)
	{
		AuthProtocolsForClient.CA_QuickLoginReq request = (AuthProtocolsForClient.CA_QuickLoginReq)message.getProtoBufMessage();
		CommonProtocols.DeviceInfo deviceInfo = request.getLocalQuickLoginReq().getDeviceInfo();

		AuthProtocolsForClient.AC_LoginRes.Builder ac_LoginResBuilder = AuthProtocolsForClient.AC_LoginRes.newBuilder();
		ac_LoginResBuilder.setCallback(request.getCallback());
		ac_LoginResBuilder.setIsShowActivityInterface(BaseInfoConfigMgr.getInstance().getCfg().isOpenWarmUpActivity());

		if (deviceInfo.getUDID().isEmpty())
		{
			// No transaction runs for an empty UDID; the reply holds code 11665415 and is still
			// sent.
			ac_LoginResBuilder.setResult(11665415);
		}
		else
		{
			HashMap<Integer, Integer> areaList = new HashMap<Integer, Integer>();
			DoTransact_quick_login tt = new DoTransact_quick_login(deviceInfo, ac_LoginResBuilder, areaList);
			DBEasy.doTransact(ServerDataAS.dbCluster.getAccountDBClient(), tt);
			// Set after the transaction, so the transaction's result code is the one the client
			// sees, whatever the builder held before.
			ac_LoginResBuilder.setResult(tt.getResult());
			logger.info("recv CA_QuickLoginReq, UDID = {}, result = {}, areas = {}", deviceInfo.getUDID(), tt.getResult(), areaList);
		}

		ServerDataAS.transmitter.send(channel, 131079, ac_LoginResBuilder.build());
		return MessageHandler.HandlerAction.TERMINAL;
	}
}
