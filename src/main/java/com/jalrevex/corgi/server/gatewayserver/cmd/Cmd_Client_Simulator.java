/*
 * Answers a client-simulation request. It reads version, platform, revision, channel id and
 * sub-channel from the request parameters and asks GatewayMgr for a matching AuthResult. It
 * returns JSON with retCode 0 and the auth server name, or retCode 1 and a fixed message when no
 * result comes back.
 */
package com.jalrevex.corgi.server.gatewayserver.cmd;

import com.jalrevex.corgi.server.common.CmdProc;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.gatewayserver.config.AuthResult;
import com.jalrevex.corgi.server.gatewayserver.config.GatewayMgr;

import net.sf.json.JSONObject;

public class Cmd_Client_Simulator extends CmdProc
{
	@Override
	public String proc(Context ctx) throws Exception
	{
		// A null result from fromObject makes the command return null instead of a JSON reply.
		JSONObject paramJson = JSONObject.fromObject(ctx.paramList);
		if (paramJson == null)
		{
			return null;
		}
		
		// Keys that are absent keep these defaults, so a request with no parameters is still
		// looked up with an empty version and platform and zero numbers.
		String version = "";
		String platform = "";
		int revision = 0;
		int channelId = 0;
		int subChannelId = 0;
		
		if (paramJson.containsKey("version"))
		{
			version = paramJson.getString("version");
		}
		if (paramJson.containsKey("platform"))
		{
			platform = paramJson.getString("platform");
		}
		if (paramJson.containsKey("revision"))
		{
			revision = paramJson.getInt("revision");
		}
		if (paramJson.containsKey("channelId"))
		{
			channelId = paramJson.getInt("channelId");
		}
		// The request key is subChannel, while the local variable is subChannelId.
		if (paramJson.containsKey("subChannel"))
		{
			subChannelId = paramJson.getInt("subChannel");
		}

		JSONObject result = new JSONObject();
		AuthResult authResult = GatewayMgr.getAuthResult(version, platform, revision, channelId, subChannelId);
		if (authResult != null)
		{
			result.element("retCode", 0);
			result.element("authserver", authResult.getAuthName());
		}
		else
		{
			result.element("retCode", 1);
			result.element("retMsg", "不支持的客户端版本");
		}

		return result.toString();
	}
}
