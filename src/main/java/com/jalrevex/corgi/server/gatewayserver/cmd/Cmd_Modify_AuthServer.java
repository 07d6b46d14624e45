/*
 * Inserts, deletes or updates auth servers in the GatewayConfig map, which is keyed by server
 * name. The oprs parameter chooses the operation, and the configuration is written to file when
 * the result code is 0. Insert and update build an AuthServer bean from the remaining request
 * parameters, with oprs excluded.
 */
package com.jalrevex.corgi.server.gatewayserver.cmd;

import com.jalrevex.corgi.server.common.CmdProc;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.gatewayserver.config.AuthServer;
import com.jalrevex.corgi.server.gatewayserver.config.GatewayConfig;

import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

public class Cmd_Modify_AuthServer extends CmdProc
{
	@Override
	public String proc(Context ctx) throws Exception
	{
		int state = -1;
		
		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.setExcludes(new String[]{"oprs"});
		String oprs = ctx.paramList.get("oprs");
		JSONObject result = new JSONObject();
		Map<String, AuthServer> mapAuthServer = GatewayConfig.getInstance().getAuthServerMap();

		switch (oprs)
		{
		case "delete":
		{
			// Reports success even when no server with that name exists.
			mapAuthServer.remove(ctx.paramList.get("authName"));
			state = 0;
		}
			break;
		case "insert":
		{
			JSONObject jsonObject = JSONObject.fromObject(ctx.paramList, jsonConfig);
			AuthServer newAuthServer = (AuthServer)JSONObject.toBean(jsonObject, AuthServer.class);
			// If the name is already present, the map is left unchanged and the state stays -1.
			if (!mapAuthServer.containsKey(newAuthServer.getName()))
			{
				mapAuthServer.put(newAuthServer.getName(), newAuthServer);
				state = 0;
			}
		}
			break;
		case "update":
		{
			JSONObject jsonObject = JSONObject.fromObject(ctx.paramList, jsonConfig);
			AuthServer newAuthServer = (AuthServer)JSONObject.toBean(jsonObject, AuthServer.class);
			// Update finds the server by memory id, not by name. It then removes the old key and
			// stores the new bean under its own name, so a rename moves the entry and the old
			// object is replaced completely.
			for (AuthServer authServer : mapAuthServer.values())
			{
				if (Integer.toString(authServer.getMemoryId()).equals(ctx.paramList.get("memoryId")))
				{
					mapAuthServer.remove(authServer.getName());
					mapAuthServer.put(newAuthServer.getName(), newAuthServer);
					state = 0;
				}
			}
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
			GatewayConfig.getInstance().writeToFile();
		}

		return result.toString();
	}
}
