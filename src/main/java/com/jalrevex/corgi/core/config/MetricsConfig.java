/*
 * Builds the metrics registry from the "metrics" XML namespace and applies later changes to it.
 * The first parse creates the registry. Each reload parses the whole document again and passes the
 * result to the factory's shared registry.
 */
package com.jalrevex.corgi.core.config;

import com.jalrevex.corgi.core.config.parser.XmlConfigType;
import com.jalrevex.metrics.MetricRegistry;
import com.jalrevex.metrics.MetricRegistryFactory;

import java.util.Map;

import org.dom4j.Element;

public class MetricsConfig extends XmlConfigType
{
	private MetricRegistry registry;
	/**
	 * Region and server names come from system properties and fall back to these defaults when
	 * unset.
	 */
	private String regionName = System.getProperty("apollo.cluster", "unknownRegion");
	private String serverName = System.getProperty("app.id", "unknownServer");

	public MetricsConfig()
	{
		super("metrics");
	}

	@Override
	public void parseConfig(Element root)
	{
		// Requires ConfigManager.init to have stored the server info first; with none stored,
		// getId is called on null and this throws before parsing.
		String id = Integer.toString(ConfigManager.getInstance().getServerInfo().getId());
		String xml = root.getDocument().asXML();

		if (isInitialized())
		{
			try
			{
				Map<String, Object> configs = MetricRegistryFactory.parseConfigs(xml);
				if (configs != null)
				{
					MetricRegistryFactory.getRegistry().reload(regionName, serverName, id, configs);
				}
				else
				{
					logger.warn("invalid metrics config. {}", xml);
				}
			}
			catch (Exception e)
			{
				logger.warn("exception in reload metrics, {}", e.getMessage());
			}
		}
		else
		{
			registry = MetricRegistryFactory.create(MetricRegistryFactory.MetricsType, regionName, serverName, id, xml);
		}
	}

	public MetricRegistry getRegistry()
	{
		return registry;
	}
}
