/*
 * Holds one shared instance of each loaded config object, keyed by its class. init must run before
 * any other use: it stores the server info first, because the metrics config reads the server id
 * while parsing. It then loads that metrics config, scans the given path, and instantiates, loads
 * and registers each class found that extends ConfigType.
 */
package com.jalrevex.corgi.core.config;

import com.jalrevex.corgi.core.config.parser.ConfigType;
import com.jalrevex.corgi.core.util.PackageScaner;
import com.jalrevex.metrics.MetricRegistry;
import com.jalrevex.zookeeper.config.ServerInfo;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.DocumentException;

public class ConfigManager
{
	private static ConfigManager instance = new ConfigManager();
	/**
	 * A class found by the scan replaces any entry already stored under the same key, including
	 * the metrics config created in the constructor.
	 */
	private ConcurrentHashMap<Class<? extends ConfigType>, ConfigType> configs = new ConcurrentHashMap<>();
	private ServerInfo serverInfo;

	private ConfigManager()
	{
		configs.put(MetricsConfig.class, new MetricsConfig());
	}

	public static ConfigManager getInstance()
	{
		return instance;
	}

	public void init(ServerInfo serverInfo, String path) throws DocumentException, ClassNotFoundException, IllegalAccessException, InstantiationException
	{
		this.serverInfo = serverInfo;
		configs.get(MetricsConfig.class).loadConfig();
		List<Class> classes = PackageScaner.getClasses(path, ".class", true);
		for (Class cls : classes)
		{
			if (ConfigType.class.isAssignableFrom(cls))
			{
				ConfigType config = (ConfigType) cls.newInstance();
				config.loadConfig();
				configs.put(cls, config);
			}
		}
	}

	/**
	 * Return the running ServerInfo of current server.
	 */
	public ServerInfo getServerInfo()
	{
		return serverInfo;
	}

	public MetricRegistry getMetricRegister()
	{
		return getConfig(MetricsConfig.class).getRegistry();
	}

	@SuppressWarnings("unchecked")
	public <T extends ConfigType> T getConfig(Class<T> cls)
	{
		// Returns null for a class that was never registered.
		return (T) configs.get(cls);
	}

}
