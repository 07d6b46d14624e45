/*
 * Handles an Appota login. It builds an AC_LoginRes with the client's callback and the warm-up
 * activity flag from config, and logs the request and device fields but not the credentials. It
 * then starts the token check through Appota_Check_HttpClient. If that check fails to start, an
 * error reply is sent on the client channel right away. If it starts, nothing is sent here. The
 * method returns TERMINAL in every case.
 */
package com.jalrevex.corgi.server.authserver.appota;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.protocol.AuthProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.authserver.ServerDataAS;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;

import java.net.SocketAddress;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.jboss.netty.channel.Channel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CA_LoginReqHandler_Appota 
{
	private static final Logger	logger	= LoggerFactory.getLogger(CA_LoginReqHandler_Appota.class);
	
	public static MessageHandler.HandlerAction handlerMessage(Channel channel,
			SocketAddress address, Protocol message)
	{
		logger.info("recv CA_LoginReq...");
		AuthProtocolsForClient.CA_LoginReq request = (AuthProtocolsForClient.CA_LoginReq)message.getProtoBufMessage();
		
		AuthProtocolsForClient.AC_LoginRes.Builder ac_LoginResBuilder = AuthProtocolsForClient.AC_LoginRes.newBuilder();
		ac_LoginResBuilder.setCallback(request.getCallback());
		ac_LoginResBuilder.setIsShowActivityInterface(BaseInfoConfigMgr.getInstance().getCfg().isOpenWarmUpActivity());
		
		AuthProtocolsForClient.CA_LoginReq.AppotaLoginReq myReq = request.getAppotaLoginReq();
		// success code; any other value is sent back to the client as an error
		int result = 1179655;
		// password and access token are credentials and are not logged
		logger.debug(
				"emial={},version={},channelID={},randSeed={},userId={}, gameChannel={},userName={}",
				myReq.getEmail(),
				myReq.getVersion(),
				myReq.getChannelID(),
				myReq.getRandomSeed(),
				myReq.getUserId(),
				myReq.getGameChannel(),
				myReq.getUserName()
				);
		logger.debug("OSTYPE={},OSVersion={},deviceType={},UDID={},deviceName={}",
				myReq.getDeviceInfo().getOSType(),
				myReq.getDeviceInfo().getOSVersion(),
				myReq.getDeviceInfo().getDeviceType(),
				myReq.getDeviceInfo().getUDID(),
				myReq.getDeviceInfo().getDeviceName());
		if (myReq == null)
		{
			result = 17956871;
		}
		else
		{
			logger.info("--- Email = {}", myReq.getEmail());
			// The handler carries the client channel, address, message and user identity into the
			// asynchronous check, because this method returns before the platform answers.
			CA_LoginReqHandler_Appota_HttpHandler httpHandler = new CA_LoginReqHandler_Appota_HttpHandler(
					myReq.getUserId(),
					myReq.getUserName(),
					channel,
					myReq.getChannelID(),
					address,
					message);
			
			Appota_Check_HttpClient httpClient = new Appota_Check_HttpClient(httpHandler,  message);
			try{
				String token = myReq.getUserAccessToken();
				// Any exception while building or starting the request, such as one from URL
				// encoding or the connect setup, sets 21102599 so the client gets an error reply
				// at once.
				httpClient.sendRequest(myReq.getChannelID(), token);
			}catch(Exception e){
				logger.error("sessionId sendRequest error : {}", ExceptionUtils.getStackTrace(e));
				result = 21102599;
			}
		}
		
		// Only a failure sends a reply here. While result holds the success code the check is
		// still running, and the client gets no reply from this method.
		if (result != 1179655)
		{
			ac_LoginResBuilder.setResult(result);
			// The reply goes out as message 131079 through the shared transmitter, using the
			// client channel.
			ServerDataAS.transmitter.sendAndClose(channel, 131079, ac_LoginResBuilder.build());
		}
		
		return MessageHandler.HandlerAction.TERMINAL;
	}
}
