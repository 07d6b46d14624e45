/*
 * Queries, inserts, deletes or updates the channels of one AppVersion. The version parameter
 * selects the list in GatewayConfig and appMemoryId selects the entry in that list. Insert and
 * update map the remaining parameters onto a Channel bean, and new channel ids come from
 * MemoryIdMgr, which is given the owning entry's memory id. The result code is 0 for success or -1
 * otherwise, and only successful non-query operations write the configuration to file.
 */
package com.jalrevex.corgi.server.gatewayserver.cmd;

import com.jalrevex.corgi.server.common.CmdProc;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.gatewayserver.config.AppVersion;
import com.jalrevex.corgi.server.gatewayserver.config.Channel;
import com.jalrevex.corgi.server.gatewayserver.config.GatewayConfig;
import com.jalrevex.corgi.server.gatewayserver.config.MemoryIdMgr;

import java.util.List;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

public class Cmd_Modify_Channel extends CmdProc
{
	@Override
	public String proc(Context ctx) throws Exception
	{
		int state = -1;
		
		JSONObject result = new JSONObject();
		JsonConfig jsonConfig = new JsonConfig();
		// These keys address the owning app version, not the channel, so they are kept out of the
		// Channel bean.
		jsonConfig.setExcludes(new String[]{"oprs", "appMemoryId", "version"});
		
		String oprs = ctx.paramList.get("oprs");
		switch (oprs)
		{
		case "query":
		{
			String version = ctx.paramList.get("version");
			List<AppVersion> appVersionLs = GatewayConfig.getInstance().getAppVersions(version);
			if (appVersionLs != null)
			{
				for (AppVersion appVersion : appVersionLs)
				{
					if (Integer.toString(appVersion.getMemoryId()).equals(ctx.paramList.get("appMemoryId")))
					{
						result.element("channels", appVersion.getChannels().values());
						state = 0;
					}
				}
			}
		}
			break;
		case "insert":
		{
			String version = ctx.paramList.get("version");
			List<AppVersion> appVersionLs = GatewayConfig.getInstance().getAppVersions(version);
			if (appVersionLs != null)
			{
				for (AppVersion appVersion : appVersionLs)
				{
					if (Integer.toString(appVersion.getMemoryId()).equals(ctx.paramList.get("appMemoryId")))
					{
						JSONObject jsonObject = JSONObject.fromObject(ctx.paramList, jsonConfig);
						Channel channel = (Channel)JSONObject.toBean(jsonObject, Channel.class);
						
						channel.setMemoryId(MemoryIdMgr.getInstance().genChannelId(appVersion.getMemoryId()));
						appVersion.addChannel(channel);
						
						state = 0;
					}
				}
			}
		}
			break;
		case "delete":
		{
			String version = ctx.paramList.get("version");
			List<AppVersion> appVersionLs = GatewayConfig.getInstance().getAppVersions(version);
			if (appVersionLs != null)
			{
				for (AppVersion appVersion : appVersionLs)
				{
					if (Integer.toString(appVersion.getMemoryId()).equals(ctx.paramList.get("appMemoryId")))
					{
						
						// A missing or non-numeric memoryId throws NumberFormatException. Success
						// is reported without checking whether removeChannel found that channel.
						int memoryId = Integer.parseInt(ctx.paramList.get("memoryId"));
						appVersion.removeChannel(memoryId);
						state = 0;
					}
				}
			}
		}
			break;
		case "update":
		{
			String version = ctx.paramList.get("version");
			List<AppVersion> appVersionLs = GatewayConfig.getInstance().getAppVersions(version);
			if (appVersionLs != null)
			{
				for (AppVersion appVersion : appVersionLs)
				{
					if (Integer.toString(appVersion.getMemoryId()).equals(ctx.paramList.get("appMemoryId")))
					{
						JSONObject jsonObject = JSONObject.fromObject(ctx.paramList, jsonConfig);
						Channel newChannel = (Channel)JSONObject.toBean(jsonObject, Channel.class);
						
						int memoryId = Integer.parseInt(ctx.paramList.get("memoryId"));
						// If no channel has that id, this app version is skipped and the state
						// stays -1 unless another entry succeeds.
						Channel oldChannel = appVersion.getChannel(memoryId);
						if (oldChannel == null)
						{
							continue;
						}
						// The channel is removed before the copy and the same object is added back
						// after it, so the stored entry is the original Channel carrying the new
						// values.
						appVersion.removeChannel(memoryId);
						
						oldChannel.copy(newChannel);
						
						appVersion.addChannel(oldChannel);
						state = 0;
					}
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
			// Queries change nothing, so they skip the file write.
			if (!"query".equals(ctx.paramList.get("oprs")))
			{
				GatewayConfig.getInstance().writeToFile();
			}
		}

		return result.toString();
	}
}
