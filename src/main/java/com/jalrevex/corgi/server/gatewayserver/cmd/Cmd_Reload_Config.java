/*
 * Asks GatewayConfig to reload. It reports retCode 0 when reload returns true, or -1 with a
 * failure message otherwise.
 */
package com.jalrevex.corgi.server.gatewayserver.cmd;

import com.jalrevex.corgi.server.common.CmdProc;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.gatewayserver.config.GatewayConfig;

import net.sf.json.JSONObject;

public class Cmd_Reload_Config extends CmdProc
{
	@Override
	public String proc(Context ctx) throws Exception
	{
		JSONObject result = new JSONObject();
		int state = -1;

		if (GatewayConfig.getInstance().reload())
		{
			state = 0;
		}

		result.element("retCode", state);
		// On success the reply has no retMsg and holds only retCode.
		if (state != 0)
		{
			result.element("retMsg", "重载失败.");
		}

		return result.toString();
	}
}
