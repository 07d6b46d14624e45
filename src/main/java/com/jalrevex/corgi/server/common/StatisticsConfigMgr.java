/*
 * Singleton loader for the statistics settings; reload writes Interval into
 * BaseServerData.statisticsInterval, which StatisticsRunnable reads before each sleep.
 */
package com.jalrevex.corgi.server.common;

import com.jalrevex.gamedata.xml.IXmlLoader;
import com.jalrevex.gamedata.xml.xmlConfig;

import org.dom4j.Element;

/**
 * The statistics settings file: its Interval attribute is the seconds between two statistics
 * updates.
 */
public class StatisticsConfigMgr implements IXmlLoader
{
	private static final StatisticsConfigMgr instance = new StatisticsConfigMgr();

	public static StatisticsConfigMgr getInstance()
	{
		return instance;
	}

	@Override
	public boolean reload(Element root)
	{
		String interval = root.attributeValue("Interval");
		// Without the attribute the current interval stays; a non-numeric value makes parseInt
		// throw NumberFormatException.
		if (interval != null)
			BaseServerData.statisticsInterval = Integer.parseInt(interval.trim());
		return true;
	}

	@Override
	public boolean reloadFromMemory(String key, String value)
	{
		return xmlConfig.loadFromMemory(value, this);
	}
}
