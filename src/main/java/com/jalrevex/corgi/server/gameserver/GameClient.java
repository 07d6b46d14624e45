/*
 * Hooks authentication-token handling into the game client's message pipeline. initialize installs
 * one AuthTokenHandler as the controller's default handler before the base setup runs. The
 * controller passed in must be a GameController, or the cast throws ClassCastException.
 */
package com.jalrevex.corgi.server.gameserver;

import com.jalrevex.corgi.core.ConnectionHandler;
import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.core.Transmitter;
import com.jalrevex.corgi.protocol.InterfaceProtocolsForClient;
import com.jalrevex.corgi.server.SimpleClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.authtoken.logic.AuthTokenHandler;

public class GameClient extends SimpleClient
{
	private AuthTokenHandler authTokenHandler = new AuthTokenHandler();
	
	@Override
	public void initialize(Controller controller, Transmitter transmitter, ConnectionHandler connectionHandler, int executeThreadNum)
	{
		((GameController) controller).setDefaultClientHandler(authTokenHandler);
		
		super.initialize(controller, transmitter, connectionHandler, executeThreadNum);
	}
	
	@Override
	public void registerProtoBufType()
	{
		super.registerProtoBufType();
		
		// 196609: CI_AuthTokenReq
		controller.registerMessageLite(196609, InterfaceProtocolsForClient.CI_AuthTokenReq.getDefaultInstance());
	}
	
	@Override
	public void registerMessageHandler()
	{
		super.registerMessageHandler();
		
		// This is the same instance as the default handler, so message id 196609 reaches one
		// object whether or not the connection is bound to a player.
		controller.addHandler(196609, ServerUtil.getFacilityMessageHandlerFactory(authTokenHandler));
	}
}
