/*
 * Parses an XML stream into one CustomManagerConfig, keying each Server element by its AreaID and
 * Type attributes and keeping all of its attributes as settings. read() must run before
 * getConfigs() holds anything.
 */
package com.jalrevex.corgi.core.util.config_utils;

import java.io.InputStream;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the custom server configs, {@code <Servers><Server AreaID="1" Type="196608" .../></Servers>}.
 */
public class CustomManagerParser
{
	private static final Logger logger = LoggerFactory.getLogger(CustomManagerParser.class);

	private final InputStream input;
	private final CustomManagerConfig configs = new CustomManagerConfig();

	public CustomManagerParser(InputStream input)
	{
		this.input = input;
	}

	/**
	 * A document that can't be read leaves no custom configs.
	 */
	public void read()
	{
		try
		{
			for (Element element : new SAXReader().read(input).getRootElement().elements("Server"))
			{
				// Integer.decode accepts decimal, 0x hex or leading-zero octal; a missing or
				// non-numeric attribute throws an unchecked exception that read() does not catch.
				// A later element with the same area and type replaces the earlier one.
				configs.put(Integer.decode(element.attributeValue("AreaID")), Integer.decode(element.attributeValue("Type")), new ServerConfig(element));
			}
		}
		catch (DocumentException e)
		{
			logger.error("read custom server configs failed", e);
		}
	}

	public CustomManagerConfig getConfigs()
	{
		return configs;
	}
}
