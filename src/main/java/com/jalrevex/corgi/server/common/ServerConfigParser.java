package com.jalrevex.corgi.server.common;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Reads the settings of one server entry, e.g. &lt;GameServer ServerName="..." PortForServer="..."/&gt;:
 * a setting is an attribute of the entry or, failing that, the text of a child element.
 */
public class ServerConfigParser
{
	private final Element root;

	public ServerConfigParser(String xml) throws DocumentException
	{
		Document document = DocumentHelper.parseText(xml);
		root = document.getRootElement();
	}

	private String getValue(String name)
	{
		String value = root.attributeValue(name);
		if (value == null)
		{
			Element element = root.element(name);
			if (element != null)
				value = element.getTextTrim();
		}
		return value;
	}

	public boolean isExist(String name)
	{
		return getValue(name) != null;
	}

	// 没有该项时返回0
	public int parseInt(String name)
	{
		String value = getValue(name);
		return value == null ? 0 : Integer.parseInt(value.trim());
	}

	// 没有该项时返回空串
	public String parseStr(String name)
	{
		String value = getValue(name);
		return value == null ? "" : value;
	}
}
