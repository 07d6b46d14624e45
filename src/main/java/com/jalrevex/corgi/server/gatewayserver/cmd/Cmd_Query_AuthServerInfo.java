/*
 * Returns retCode 0 with every auth server configured in GatewayConfig, sent as the authServers
 * array. It only reads and never writes the configuration.
 */
package com.jalrevex.corgi.server.gatewayserver.cmd;

import com.jalrevex.corgi.server.common.CmdProc;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.gatewayserver.config.GatewayConfig;

import net.sf.json.JSONObject;

public class Cmd_Query_AuthServerInfo extends CmdProc
{
	@Override
	public String proc(Context ctx) throws Exception
	{
		JSONObject result = new JSONObject();
		result.element("retCode", 0);
		result.element("authServers", GatewayConfig.getInstance().getAuthServerMap().values());

		return result.toString();
	}
}
