package com.jalrevex.corgi.server.manageserver.gmtools.forward;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of a forwarded GM command, "Cmd&field=value&...": the keys keep their case since
 * they name fields of the request message; AREA names the area (-1 all areas).
 */
public class ForwardContext
{
	public Map<String, String> paramList = new HashMap<String, String>();
	public int areaId;

	public ForwardContext(String uri, String separator)
	{
		for (String pair : uri.split(java.util.regex.Pattern.quote(separator)))
		{
			int index = pair.indexOf('=');
			if (index <= 0)
				continue;
			String key = pair.substring(0, index).trim();
			if (key.equalsIgnoreCase("AREA"))
				areaId = Integer.parseInt(pair.substring(index + 1).trim());
			else
				paramList.put(key, pair.substring(index + 1));
		}
	}
}
