package com.jalrevex.corgi.core.util.config_utils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the default server configs, {@code <Servers><Server Type="196608" .../></Servers>}, by server type.
 */
public class DefaultParser
{
	private static final Logger logger = LoggerFactory.getLogger(DefaultParser.class);

	private final InputStream input;
	private final Map<Integer, ServerConfig> configs = new HashMap<>();

	public DefaultParser(InputStream input)
	{
		this.input = input;
	}

	/**
	 * A document that can't be read leaves no configs.
	 */
	public void read()
	{
		try
		{
			for (Element element : new SAXReader().read(input).getRootElement().elements("Server"))
			{
				configs.put(Integer.decode(element.attributeValue("Type")), new ServerConfig(element));
			}
		}
		catch (DocumentException e)
		{
			logger.error("read default server configs failed", e);
		}
	}

	public Map<Integer, ServerConfig> getConfigs()
	{
		return configs;
	}
}
