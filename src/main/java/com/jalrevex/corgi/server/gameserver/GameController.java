/*
 * Filters incoming game messages before dispatch. On a connection with no bound player, only id
 * 196609 is passed on, to the default handler, and everything else is dropped. A bound client's
 * message reaches its registered handler only if that handler exists and the session is verified
 * and connected. Players not flagged as normal are further limited to ids 196612 and 196854.
 */
package com.jalrevex.corgi.server.gameserver;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.DefaultController;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.MessageHandlerContext;
import com.jalrevex.corgi.protocol.Protocol;

import java.net.SocketAddress;

import org.jboss.netty.channel.Channel;

public class GameController extends DefaultController
{
	private MessageHandler defaultClientMessageHandler = null;
	
	public void setDefaultClientHandler(MessageHandler messageHandler)
	{
		defaultClientMessageHandler = messageHandler;
	}
	
	/**
	 * 未绑定玩家的连接上只处理认证请求（196609: CI_AuthTokenReq）
	 */
	@Override
	public void sendUpstream(Channel channel, SocketAddress addr, Protocol msg)
	{
		if (msg.getId() == 196609)
		{
			// setDefaultClientHandler must have been called first; otherwise this line throws
			// NullPointerException.
			defaultClientMessageHandler.handleMessage(channel, addr, msg);
		}
	}
	
	@Override
	public void sendUpstream(ClientNode clientNode, Protocol msg)
	{
		MessageHandlerContext ctx = (MessageHandlerContext) getHandlers().get(msg.getId());
		ServerDataGS.ClientSession clientSession =  ServerDataGS.sessions.get(clientNode.getClientUID().getPlayerID());
		
		// 消息处理者必须存在，session必须存在且已验证
		if(ctx == null || clientSession == null || clientSession.getStatus() != ServerDataGS.SessionStatus.verified_Connected) 
		{
			return;
		}
		
		// 如果是正常的玩家，便可以执行所有的协议
		if (clientSession.isNormalPlayer())
		{
			// Each dispatched message refreshes the session's last-update time. Dropped messages
			// do not refresh it.
			clientSession.setLastUpdateTime(System.currentTimeMillis());
			ctx.sendUpstream(clientNode, msg);
		}
		else 
		{
			// 在非正常的玩家里面，只处理以下两种协议
			if (msg.getId() == 196612 || 
				msg.getId() == 196854)
			{
				clientSession.setLastUpdateTime(System.currentTimeMillis());
				ctx.sendUpstream(clientNode, msg);
			}
		}
	}
}
