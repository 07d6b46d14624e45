/*
 * Lists every AppVersion held in GatewayConfig as JSON, leaving out channel data. The entries are
 * sorted and returned under appVersions with retCode 0.
 */
package com.jalrevex.corgi.server.gatewayserver.cmd;

import com.jalrevex.corgi.server.common.CmdProc;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.gatewayserver.config.AppVersion;
import com.jalrevex.corgi.server.gatewayserver.config.GatewayConfig;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

public class Cmd_Query_Config extends CmdProc
{
	@Override
	public String proc(Context ctx) throws Exception
	{
		JSONObject result = new JSONObject();
		result.element("retCode", 0);
		
		JsonConfig jsonConfig = new JsonConfig();
		// Channel collections are excluded so the listing holds only version-level fields.
		// Cmd_Modify_Channel's query returns the channels of one entry.
		jsonConfig.setExcludes(new String[]{"channels", "channel"});
		
		JSONArray lsAppVersion = new JSONArray();
		Map<String, List<AppVersion>> versionMap = GatewayConfig.getInstance().getAppVersionMap();
		for (List<AppVersion> appVersionLs : versionMap.values())
		{
			for (AppVersion appVersion : appVersionLs)
			{
				JSONObject json = JSONObject.fromObject(appVersion, jsonConfig);
				lsAppVersion.add(json);
			}
		}
		
		// Versions are ordered descending as plain text, not as numbers. For example, 1.9.0 is
		// listed before 1.10.0 because at the third character '9' is greater than '1'.
		Collections.sort(lsAppVersion, new Comparator<JSONObject>()
		{
			@Override
			public int compare(JSONObject o1, JSONObject o2)
			{
				String version1 = o1.getString("version");
				String version2 = o2.getString("version");
				
				if (version1.equals(version2))
				{
					int vf1 = o1.getInt("fromRevision");
					int vf2 = o2.getInt("fromRevision");
					// toRevision is compared first; equal toRevision falls back to
					// fromRevision, also in descending order.
					int vt = -Integer.compare(o1.getInt("toRevision"), o2.getInt("toRevision"));
					if (vt == 0)
					{
						return -Integer.compare(vf1, vf2);
					}
					return vt;
				}
				return -version1.compareTo(version2);
			}
		});
		
		result.element("appVersions", lsAppVersion);

		return result.toString();
	}
}
