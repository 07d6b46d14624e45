/*
 * Inserts, updates or deletes AppVersion entries held in the GatewayConfig singleton.
 * GatewayConfig groups the entries into lists keyed by version string, and each entry is
 * identified by its memory id. The oprs parameter picks the operation, and insert and update map
 * the remaining parameters onto an AppVersion bean. The state code ends as 0 for success, -2 for a
 * reversed revision range, -3 for a bad version format, or -1 when nothing matched or the
 * operation is unknown. The configuration is written to file only when the state is 0.
 */
package com.jalrevex.corgi.server.gatewayserver.cmd;

import com.jalrevex.corgi.server.common.CmdProc;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.gatewayserver.config.AppVersion;
import com.jalrevex.corgi.server.gatewayserver.config.GatewayConfig;
import com.jalrevex.corgi.server.gatewayserver.config.MemoryIdMgr;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

public class Cmd_Modify_Appversion extends CmdProc
{
	@Override
	public String proc(Context ctx) throws Exception
	{
		// Stays -1 for an unknown oprs or when no entry matches, and that leads to the generic
		// failure message.
		int state = -1;
		
		JsonConfig jsonConfig = new JsonConfig();
		// oprs only selects the command and is not a bean property, so it is excluded when the
		// parameters are mapped onto AppVersion.
		jsonConfig.setExcludes(new String[]{"oprs"});
		String oprs = ctx.paramList.get("oprs");
		switch (oprs)
		{
		case "delete":
		{
			String version = ctx.paramList.get("version");
			List<AppVersion> appVersionLs = GatewayConfig.getInstance().getAppVersions(version);
			if (appVersionLs != null)
			{
				for (AppVersion appVersion : appVersionLs)
				{
					// memoryId arrives as a string, so the stored int is converted to a string for
					// the comparison. Every entry in the list that carries that id is removed.
					if (Integer.toString(appVersion.getMemoryId()).equals(ctx.paramList.get("memoryId")))
					{
						appVersionLs.remove(appVersion);
						state = 0;
					}
				}
			}
		}
			break;
		case "insert":
		{
			JSONObject jsonObject = JSONObject.fromObject(ctx.paramList, jsonConfig);
			AppVersion newAppVersion = (AppVersion)JSONObject.toBean(jsonObject, AppVersion.class);
			
			// Insert requires the version to pass AppVersion.valid. Update below also accepts the
			// literal version Default.
			if (!AppVersion.valid(newAppVersion.getVersion()))
			{
				state = -3;
				break;
			}
			
			// Equal bounds are allowed: fromRevision 100 with toRevision 100 passes, while 101 to
			// 100 gives -2.
			if (newAppVersion.getFromRevision() > newAppVersion.getToRevision())
			{
				state = -2;
				break;
			}
			
			// The id is generated only after both checks pass.
			newAppVersion.setMemoryId(MemoryIdMgr.getInstance().genAppVersionId());
			
			String version = ctx.paramList.get("version");
			List<AppVersion> appVersionLs = GatewayConfig.getInstance().getAppVersions(version);
			if (appVersionLs != null)
			{
				appVersionLs.add(newAppVersion);
				state = 0;
			}
			else
			{
				// A version that has no list yet gets a new CopyOnWriteArrayList. Its iterators
				// work on a snapshot, so the delete loop can remove from it while iterating.
				appVersionLs = new CopyOnWriteArrayList<AppVersion>();
				appVersionLs.add(newAppVersion);
				GatewayConfig.getInstance().getAppVersionMap().put(newAppVersion.getVersion(), appVersionLs);
				state = 0;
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
					if (Integer.toString(appVersion.getMemoryId()).equals(ctx.paramList.get("memoryId")))
					{
						JSONObject jsonObject = JSONObject.fromObject(ctx.paramList, jsonConfig);
						AppVersion newAppVersion = (AppVersion)JSONObject.toBean(jsonObject, AppVersion.class);
						if (!"Default".equals(newAppVersion.getVersion()) && !AppVersion.valid(newAppVersion.getVersion()))
						{
							state = -3;
							// A failed check skips only this entry, so a later matching entry in
							// the same list can still set the state back to 0.
							continue;
						}
						
						if (newAppVersion.getFromRevision() > newAppVersion.getToRevision())
						{
							state = -2;
							continue;
						}
						
						// The matched object is changed in place rather than replaced, so it stays
						// in its current list even if the new version string differs from the key
						// that list is stored under.
						appVersion.shallowCopy(newAppVersion);
						state = 0;
					}
				}
			}
		}
			break;
		}
		
		JSONObject result = new JSONObject();
		result.element("retCode", state);
		if (state == -3)
		{
			result.element("retMsg", "请输入正确格式的版本号");
		}
		else if (state == -2)
		{
			result.element("retMsg", "SVN最小版本号不能大于最大版本号");
		}
		else if (state != 0)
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
