package com.jalrevex.corgi.server.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of one command.
 */
public class Context
{
	public Map<String, String> paramList;

	// cmd: the command these parameters came with
	public Context(Map<String, String> paramList, String cmd)
	{
		this.paramList = paramList;
	}

	/**
	 * Splits "KEY=VALUE" pairs joined by separator; with upperCaseKey the keys are upper-cased.
	 * A piece without '=' is skipped.
	 */
	public Context(String params, String separator, boolean upperCaseKey)
	{
		this.paramList = new HashMap<String, String>();
		for (String pair : params.split(java.util.regex.Pattern.quote(separator)))
		{
			int index = pair.indexOf('=');
			if (index <= 0)
				continue;
			String key = pair.substring(0, index).trim();
			paramList.put(upperCaseKey ? key.toUpperCase() : key, pair.substring(index + 1));
		}
	}
}
