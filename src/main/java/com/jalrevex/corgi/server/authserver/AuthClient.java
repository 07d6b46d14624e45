/*
 * Extends the base client port with the auth server's four client requests. Each request id is
 * registered with its message prototype and mapped to its handler, and every handler is wrapped by
 * ServerUtil's facility factory.
 */
package com.jalrevex.corgi.server.authserver;

import com.jalrevex.corgi.protocol.AuthProtocolsForClient;
import com.jalrevex.corgi.server.SimpleClient;
import com.jalrevex.corgi.server.common.ServerUtil;

/**
 * The client port of the auth server: account creation, login, quick login and binding.
 */
public class AuthClient extends SimpleClient
{
	@Override
	public void registerProtoBufType()
	{
		// The base registrations run first. Each of the four ids below appears with the same
		// number in both methods, which pairs the parse prototype with its handler.
		super.registerProtoBufType();

		controller.registerMessageLite(131075, AuthProtocolsForClient.CA_CreateAccountReq.getDefaultInstance());
		controller.registerMessageLite(131077, AuthProtocolsForClient.CA_LoginReq.getDefaultInstance());
		controller.registerMessageLite(131078, AuthProtocolsForClient.CA_QuickLoginReq.getDefaultInstance());
		controller.registerMessageLite(131080, AuthProtocolsForClient.CA_BindAccountReq.getDefaultInstance());
	}

	@Override
	public void registerMessageHandler()
	{
		super.registerMessageHandler();

		controller.addHandler(131075, ServerUtil.getFacilityMessageHandlerFactory(new CA_CreateAccountReqHandler()));
		controller.addHandler(131077, ServerUtil.getFacilityMessageHandlerFactory(new CA_LoginReqHandler()));
		controller.addHandler(131078, ServerUtil.getFacilityMessageHandlerFactory(new CA_QuickLoginReqHandler()));
		controller.addHandler(131080, ServerUtil.getFacilityMessageHandlerFactory(new CA_BindAccountReqHandler()));
	}
}
