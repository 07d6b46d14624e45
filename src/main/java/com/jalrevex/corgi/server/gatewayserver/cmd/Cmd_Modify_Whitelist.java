/*
 * Adds, removes or lists whitelisted IPs in GatewayConfig according to oprs. The configuration is
 * written to file after a successful add or remove. A missing or blank ip leaves the code at -1.
 */
package com.jalrevex.corgi.server.gatewayserver.cmd;

import com.jalrevex.corgi.server.common.CmdProc;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.gatewayserver.config.GatewayConfig;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class Cmd_Modify_Whitelist extends CmdProc
{
	@Override
	public String proc(Context ctx) throws Exception
	{
		int state = -1;

		JSONObject result = new JSONObject();
		String oprs = ctx.paramList.get("oprs");
		switch (oprs)
		{
		case "insert":
		{
			String ip = ctx.paramList.get("ip");
			// Only blankness is checked, and the ip string is passed on untrimmed, so a value with
			// a leading space is handed over with that space.
			if (ip != null && !ip.trim().equals(""))
			{
				GatewayConfig.getInstance().addWhitelist(ip);
				state = 0;
			}
		}
			break;
		case "delete":
		{
			String ip = ctx.paramList.get("ip");
			if (ip != null && !ip.trim().equals(""))
			{
				// The state is set to 0 without checking whether the IP was in the list.
				GatewayConfig.getInstance().removeWhitelist(ip);
				state = 0;
			}
		}
			break;
		case "query":
		{
			JSONArray array = new JSONArray();
			for (String ip : GatewayConfig.getInstance().getWhitelist())
			{
				// Each IP is wrapped as an object with a single ip key.
				JSONObject w = new JSONObject();
				w.element("ip", ip);
				array.add(w);
			}

			result.element("whitelist", array);

			state = 0;
		}
			break;
		}

		result.element("retCode", state);
		if (state != 0)
		{
			result.element("retMsg", "操作失败[没有相关的记录]");
		}
		else
		{
			if (!"query".equals(ctx.paramList.get("oprs")))
			{
				GatewayConfig.getInstance().writeToFile();
			}
		}

		return result.toString();
	}
}
