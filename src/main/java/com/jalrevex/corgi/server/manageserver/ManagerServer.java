/*
 * Sets up the manage server's protocol table. It registers the protobuf types for ids 86017, 86019
 * and 86022, then binds each id to one long-lived handler instance through ServerUtil's factory.
 * An id needs both the type registration and the handler binding for its messages to reach one of
 * these handlers.
 */
package com.jalrevex.corgi.server.manageserver;

import com.jalrevex.corgi.protocol.ManageProtocolsForServer;
import com.jalrevex.corgi.server.SimpleServer;
import com.jalrevex.corgi.server.common.ServerUtil;

public class ManagerServer extends SimpleServer
{
	/**
	 * The handlers are created once per server object and shared by every message passed through
	 * the factories below.
	 */
	ServerLoginHandler serverLoginHandler = new ServerLoginHandler();

	ServerLoginConfirmHandler serverLoginConfirmHandler = new ServerLoginConfirmHandler();
	
	ReloadConfigConfirmHandler reloadConfigResHandler = new ReloadConfigConfirmHandler();

	@Override
	public void registerProtoBufType()
	{
		// 注册登录协议
		controller.registerMessageLite(86017,
				ManageProtocolsForServer.ServerLoginReq.getDefaultInstance());

		controller.registerMessageLite(86019,
				ManageProtocolsForServer.ServerLoginConfirm.getDefaultInstance());

		controller.registerMessageLite(86022,
				ManageProtocolsForServer.ReloadConfigRes.getDefaultInstance());
	}

	@Override
	public void registerMessageHandler()
	{
		// 连接登录处理器
		controller.addHandler(86017,
				ServerUtil.getFacilityMessageHandlerFactory(serverLoginHandler));

		controller.addHandler(86019,
				ServerUtil.getFacilityMessageHandlerFactory(serverLoginConfirmHandler));

		controller.addHandler(86022,
				ServerUtil.getFacilityMessageHandlerFactory(reloadConfigResHandler));
	}

}
