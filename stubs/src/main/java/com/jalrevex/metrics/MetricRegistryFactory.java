// Stand-in for com.jalrevex.metrics.MetricRegistryFactory of the maker's metrics library (outside library):
// reads the metrics XML (each child element of the root is one setting) and keeps the one registry.
package com.jalrevex.metrics;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class MetricRegistryFactory
{
	public static final String MetricsType = "local";

	private static volatile MetricRegistry registry;

	private MetricRegistryFactory()
	{
	}

	public static MetricRegistry create(String type, String region, String server, String id, String xml)
	{
		registry = new MetricRegistry(region, server, id, parseConfigs(xml));
		return registry;
	}

	public static MetricRegistry getRegistry()
	{
		return registry;
	}

	/**
	 * Returns null when the text is no XML.
	 */
	public static Map<String, Object> parseConfigs(String xml)
	{
		try
		{
			Map<String, Object> configs = new HashMap<>();
			for (Element element : DocumentHelper.parseText(xml).getRootElement().elements())
			{
				configs.put(element.getName(), element.getTextTrim());
			}
			return configs;
		}
		catch (DocumentException e)
		{
			return null;
		}
	}
}
