/*
 * Parses the namespace's XML text with dom4j and gives the root element to the subclass's
 * parseConfig. External entities and external DTD loading are turned off, and any failure is
 * logged with the namespace and swallowed.
 */
package com.jalrevex.corgi.core.config.parser;

import com.ctrip.framework.apollo.ConfigFile;
import com.ctrip.framework.apollo.core.enums.ConfigFileFormat;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public abstract class XmlConfigType extends ConfigType
{
	public XmlConfigType(String configName)
	{
		this(configName, true);
	}

	public XmlConfigType(String configName, boolean reload)
	{
		super(configName, ConfigFileFormat.XML, reload);
	}

	@Override
	protected void load(ConfigFile firstLoadConfig)
	{
		// The text is encoded with the platform default charset, unlike the properties loader,
		// which always uses UTF-8.
		try (InputStream inputStream = new ByteArrayInputStream(firstLoadConfig.getContent().getBytes()))
		{
			// A new reader is made for each load, so concurrent loads of different configs share
			// no parser state.
			SAXReader reader = new SAXReader();
			// no external entities or DTDs
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			Document document = reader.read(inputStream);
			Element root = document.getRootElement();

			parseConfig(root);
		}
		catch (Exception e)
		{
			logger.error("Config:{} load failed, reason is {}", firstLoadConfig.getNamespace(), e);
		}
	}

	/**
	 * parse xml config
	 * 
	 * @param root Root node of XML
	 */
	public abstract void parseConfig(Element root) throws Exception;
}
