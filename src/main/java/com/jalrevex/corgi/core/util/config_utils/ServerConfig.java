package com.jalrevex.corgi.core.util.config_utils;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * The settings of one server type: the attributes of its Server element.
 */
public class ServerConfig
{
	private final Map<String, String> values = new HashMap<>();

	ServerConfig()
	{
	}

	ServerConfig(Element element)
	{
		for (Attribute attribute : element.attributes())
		{
			values.put(attribute.getName(), attribute.getValue());
		}
	}

	public String get(String key)
	{
		return values.get(key);
	}

	/**
	 * A new config with these values, each replaced by the one the other config sets.
	 */
	ServerConfig cover(ServerConfig other)
	{
		ServerConfig result = new ServerConfig();
		result.values.putAll(values);
		result.values.putAll(other.values);
		return result;
	}
}
