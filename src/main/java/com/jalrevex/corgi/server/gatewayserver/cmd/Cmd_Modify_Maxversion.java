/*
 * Reads or sets the maximum app version held in GatewayConfig, as chosen by oprs. An update needs
 * a non-blank maxVersion that AppVersion.valid accepts. The stored value is then echoed back and
 * written to file. The code is 0 for success, -2 for a bad format, or -1 for a blank value or
 * unknown operation.
 */
package com.jalrevex.corgi.server.gatewayserver.cmd;

import com.jalrevex.corgi.server.common.CmdProc;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.gatewayserver.config.AppVersion;
import com.jalrevex.corgi.server.gatewayserver.config.GatewayConfig;

import net.sf.json.JSONObject;

public class Cmd_Modify_Maxversion extends CmdProc
{
	@Override
	public String proc(Context ctx) throws Exception
	{
		int state = -1;

		JSONObject result = new JSONObject();

		String oprs = ctx.paramList.get("oprs");
		switch (oprs)
		{
		case "query":
		{
			result.element("maxVersion", GatewayConfig.getInstance().getMaxVersion());
			state = 0;
		}
			break;
		case "update":
		{
			String maxVersion = ctx.paramList.get("maxVersion");
			if (maxVersion != null && maxVersion.trim().length() > 0)
			{
				if (!AppVersion.valid(maxVersion))
				{
					state = -2;
					// This break leaves the switch before setMaxVersion, so a rejected value never
					// replaces the stored one.
					break;
				}
				
				GatewayConfig.getInstance().setMaxVersion(maxVersion);
				// The response shows what the getter returns after the set, not the raw input.
				result.element("maxVersion", GatewayConfig.getInstance().getMaxVersion());
				state = 0;
			}
		}
			break;
		}

		result.element("retCode", state);
		if (state == -2)
		{
			result.element("retMsg", "请输入正确格式的版本号");
		}
		else if (state != 0)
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
