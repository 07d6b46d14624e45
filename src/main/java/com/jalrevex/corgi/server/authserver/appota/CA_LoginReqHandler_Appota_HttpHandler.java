/*
 * Runs the Appota login once the platform's sign-in check confirms the user. The base class
 * performs the HTTP check and answers the client, calling login here with a fresh response builder
 * and an empty area map. login takes the email and device info from the client's Appota request
 * and the channel id from the constructor. It runs DoTransact_login_Appota against the account
 * database and returns that transaction's result code for the reply.
 */
package com.jalrevex.corgi.server.authserver.appota;

import com.jalrevex.corgi.protocol.AuthProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.authserver.ServerDataAS;
import com.jalrevex.corgi.server.authserver.cyaggregate.AbstractCyAggregate_CheckSessionId_HttpHandler;
import com.jalrevex.gamedata.account.db.DoTransact_login_Appota;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.net.SocketAddress;
import java.util.HashMap;

import org.jboss.netty.channel.Channel;

/**
 * The platform's answer to one access-token check, checked and answered as every platform's sign-in
 * check is (AbstractCyAggregate_CheckSessionId_HttpHandler); a confirmed user logs in by
 * DoTransact_login_Appota.
 */
public class CA_LoginReqHandler_Appota_HttpHandler extends AbstractCyAggregate_CheckSessionId_HttpHandler
{
	/**
	 * Kept from the constructor because login has no other source for it; the Cmge login reads its
	 * channel id from the request instead.
	 */
	private final int channelID;

	public CA_LoginReqHandler_Appota_HttpHandler(String userId, String userName, Channel channel, int channelID, SocketAddress address, Protocol message)
	{
		super(channel, message, userId);
		this.channelID = channelID;
	}

	@Override
	protected int login(AuthProtocolsForClient.AC_LoginRes.Builder ac_LoginResBuilder, HashMap<Integer, Integer> areaList)
	{
		AuthProtocolsForClient.CA_LoginReq.AppotaLoginReq myReq = ((AuthProtocolsForClient.CA_LoginReq) message.getProtoBufMessage()).getAppotaLoginReq();
		DoTransact_login_Appota tt = new DoTransact_login_Appota(userId, myReq.getEmail(), ac_LoginResBuilder, areaList, myReq.getDeviceInfo(), channelID);
		DBEasy.doTransact(ServerDataAS.dbCluster.getAccountDBClient(), tt);
		return tt.getResult();
	}
}
