/*
 * Replies to a server query for the current online player count. The result starts as the success
 * code and switches to the error code only if reading the count throws; in that case num is left
 * unset. The reply is built and sent either way, with the callback echoed.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * [消息处理器]
 */
public class Sync_XF_OnlinePlayerNumReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(Sync_XF_OnlinePlayerNumReqHandler.class);

	@Override
	public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
	{
		logger.info("recv queryOnlineNum..");
		ServersProtocolsForServer.Sync_XF_OnlinePlayerNumReq request = (ServersProtocolsForServer.Sync_XF_OnlinePlayerNumReq)message.getProtoBufMessage();
		ServersProtocolsForServer.Sync_FX_OnlinePlayerNumRes.Builder onlinePlayerNumResBuilder = ServersProtocolsForServer.Sync_FX_OnlinePlayerNumRes.newBuilder();	
		// 查询成功
		int result = 544821;

		try 
		{
			int num = ServerDataGS.playerManager.getOnlinePlayerNum();
			onlinePlayerNumResBuilder.setNum(num);			
		}
		catch (Exception e)
		{
			// 查询出错
			result = 544822;
			logger.error(ExceptionUtils.getStackTrace(e));
		}
		// The callback and result are set after the try, so they are present even when the count
		// failed.
		onlinePlayerNumResBuilder.setCallback(request.getCallback());
		onlinePlayerNumResBuilder.setResult(result);
		Protocol proto = new Protocol(-544825);
		proto.setProtoBufMessage(onlinePlayerNumResBuilder.build());
		ServerDataGS.transmitter.sendToServer(sender, proto);
		return HandlerAction.TERMINAL;
	}
}
