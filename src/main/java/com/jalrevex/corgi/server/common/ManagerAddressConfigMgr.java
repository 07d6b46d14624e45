package com.jalrevex.corgi.server.common;

import com.jalrevex.gamedata.xml.IXmlLoader;
import com.jalrevex.gamedata.xml.xmlConfig;

import org.dom4j.Element;

/**
 * Where the manage server listens for the other servers, read from
 * config/server/ManagerAddress.xml: &lt;ManagerAddress IP="..." Port="..."/&gt;.
 */
public class ManagerAddressConfigMgr implements IXmlLoader
{
	private static final String file_ManagerAddress = "config/server/ManagerAddress.xml";

	private static final ManagerAddressConfigMgr instance = new ManagerAddressConfigMgr();

	private volatile String managerServerIP = "127.0.0.1";
	private volatile int managerServerPort = 0;

	public static ManagerAddressConfigMgr getInstance()
	{
		return instance;
	}

	public boolean load()
	{
		return xmlConfig.load(file_ManagerAddress, this);
	}

	@Override
	public boolean reload(Element root)
	{
		managerServerIP = root.attributeValue("IP");
		// IP is stored before Port is parsed, so a missing or non-numeric Port throws after the IP
		// has already changed.
		managerServerPort = Integer.parseInt(root.attributeValue("Port"));
		return true;
	}

	@Override
	public boolean reloadFromMemory(String key, String value)
	{
		// The key is ignored; value is parsed as the XML document itself.
		return xmlConfig.loadFromMemory(value, this);
	}

	public String getManagerServerIP()
	{
		return managerServerIP;
	}

	public int getManagerServerPort()
	{
		return managerServerPort;
	}
}
