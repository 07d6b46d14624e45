/*
 * Process-wide configuration singleton for the purchase server, read from and written back to
 * config/PurchaseServerConfig.xml. reload(Element) parses BillingMode, every ProxyServer element
 * and the CyBilling element. writeToFile emits the same element and attribute names, so a written
 * file reloads to the same values. The proxy map is also edited in place through
 * PurchaseServerConfigMgr, and a later reload replaces it wholesale with what the file holds.
 */
package com.jalrevex.corgi.server.purchaseserver.config;

import com.jalrevex.gamedata.xml.IXmlLoader;
import com.jalrevex.gamedata.xml.xmlConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * PurchaseServer的配置：校验模式、各区服类型的代理服务器地址、CY账单服务地址
 */
public class PurchaseServerConfig implements IXmlLoader
{
	/**
	 * writeToFile opens this path with java.io.File, so it resolves against the process working
	 * directory.
	 */
	public static final String file_PurchaseServerConfig = "config/PurchaseServerConfig.xml";

	private static PurchaseServerConfig instance = new PurchaseServerConfig();

	private volatile boolean billingMode = false;

	/**
	 * Neither read by reload nor written by writeToFile; only the setter changes it.
	 */
	private volatile int managerGMToolsPort = 0;

	// serverType -> address
	private Map<Integer, ProxyServerAddress> proxyAddressMap = new ConcurrentHashMap<Integer, ProxyServerAddress>();

	// CY账单服务, 调试模式和发布模式各一个
	private String cyBillingHostDebug = "";
	private String cyBillingHostRelease = "";
	private int cyBillingPort = 0;

	public static PurchaseServerConfig getInstance()
	{
		return instance;
	}

	public boolean reload()
	{
		return xmlConfig.load(file_PurchaseServerConfig, this);
	}

	@Override
	public synchronized boolean reload(Element root)
	{
		// Only the text 1 turns billing mode on; any other value, or the fallback 0, turns it off.
		billingMode = xmlConfig.parseInt(root.elementText("BillingMode"), 0) == 1;

		// Built aside and swapped in at the end, so entries added through PurchaseServerConfigMgr
		// are dropped unless the file lists them. A repeated ServerType keeps the last element's
		// address.
		Map<Integer, ProxyServerAddress> map = new ConcurrentHashMap<Integer, ProxyServerAddress>();
		List<Element> servers = root.elements("ProxyServer");
		for (Element server : servers)
		{
			HashMap<String, String> kv = xmlConfig.getAttribute(server);
			map.put(xmlConfig.parseInt(kv.get("ServerType"), 0), new ProxyServerAddress(xmlConfig.parseStr(kv.get("IP"), ""), xmlConfig.parseInt(kv.get("Port"), 0)));
		}
		proxyAddressMap = map;

		HashMap<String, String> kv = xmlConfig.getAttribute(root.element("CyBilling"));
		cyBillingHostDebug = xmlConfig.parseStr(kv.get("DebugHost"), "");
		cyBillingHostRelease = xmlConfig.parseStr(kv.get("ReleaseHost"), "");
		cyBillingPort = xmlConfig.parseInt(kv.get("Port"), 0);
		return true;
	}

	@Override
	public boolean reloadFromMemory(String key, String value)
	{
		// The key is ignored; value is the XML text to load.
		return xmlConfig.loadFromMemory(value, this);
	}

	public synchronized boolean writeToFile()
	{
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("PurchaseServerConfig");
		root.addElement("BillingMode").setText(billingMode ? "1" : "0");
		// Writes one ProxyServer element per map entry, in the map's iteration order.
		for (Map.Entry<Integer, ProxyServerAddress> entry : proxyAddressMap.entrySet())
		{
			root.addElement("ProxyServer").addAttribute("ServerType", String.valueOf(entry.getKey()))
					.addAttribute("IP", entry.getValue().getIp()).addAttribute("Port", String.valueOf(entry.getValue().getPort()));
		}
		root.addElement("CyBilling").addAttribute("DebugHost", cyBillingHostDebug).addAttribute("ReleaseHost", cyBillingHostRelease)
				.addAttribute("Port", String.valueOf(cyBillingPort));

		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = null;
		try
		{
			writer = new XMLWriter(new FileOutputStream(new File(file_PurchaseServerConfig)), format);
			writer.write(document);
		}
		catch (IOException e)
		{
			// A write or close failure is reported only as false; the exception is not logged.
			return false;
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException e)
				{
					return false;
				}
			}
		}
		return true;
	}

	public boolean isBillingMode()
	{
		return billingMode;
	}

	public void setBillingMode(boolean billingMode)
	{
		this.billingMode = billingMode;
	}

	public int getManagerGMToolsPort()
	{
		return managerGMToolsPort;
	}

	public void setManagerGMToolsPort(int managerGMToolsPort)
	{
		this.managerGMToolsPort = managerGMToolsPort;
	}

	public Map<Integer, ProxyServerAddress> getProxyAddressMap()
	{
		return proxyAddressMap;
	}

	/**
	 * true selects the release host, false the debug host.
	 */
	public String getCyBillingHost(boolean mode)
	{
		return mode ? cyBillingHostRelease : cyBillingHostDebug;
	}

	public int getCyBillingPort()
	{
		return cyBillingPort;
	}
}
