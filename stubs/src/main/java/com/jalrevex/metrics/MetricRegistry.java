// Stand-in for com.jalrevex.metrics.MetricRegistry of the maker's metrics library (outside library):
// holds named timers and the settings parsed from the metrics config.
package com.jalrevex.metrics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetricRegistry
{
	private final Map<String, Timer> timers = new ConcurrentHashMap<>();
	private volatile String region;
	private volatile String server;
	private volatile String id;
	private volatile Map<String, Object> configs;

	MetricRegistry(String region, String server, String id, Map<String, Object> configs)
	{
		reload(region, server, id, configs);
	}

	public Timer timer(String name)
	{
		return timers.computeIfAbsent(name, Timer::new);
	}

	public void reload(String region, String server, String id, Map<String, Object> configs)
	{
		this.region = region;
		this.server = server;
		this.id = id;
		this.configs = configs;
	}

	public Map<String, Object> getConfigs()
	{
		return configs;
	}

	@Override
	public String toString()
	{
		return region + "/" + server + "/" + id + " " + configs;
	}
}
