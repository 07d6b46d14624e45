/*
 * Callback through which xmlConfig hands a parsed root element to its owner.
 */
package com.jalrevex.gamedata.xml;

import org.dom4j.Element;

public interface IXmlLoader
{
	// 装载配置文件
	public boolean reload(Element root);

	// 装载内存里面的配置文件
	public boolean reloadFromMemory(String key, String value);
}
