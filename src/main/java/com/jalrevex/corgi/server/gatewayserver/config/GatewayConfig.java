/*
 * Loads, holds and saves the gateway routing config: auth servers by name, AppVersion rules
 * grouped by version string, a MaxVersion ceiling and an IP whitelist. reload passes this object
 * to xmlConfig.load for the configured file. reload(Element) builds a complete new GatewayConfig
 * and then swaps it into the static instance in one assignment. genXMLDocument rebuilds the same
 * XML layout from an object, and writeToFile pretty-prints it back to the same path. Changes made
 * in memory through the setters or whitelist methods are lost on the next reload unless written
 * first, and references to an older instance are not updated.
 */
package com.jalrevex.corgi.server.gatewayserver.config;

import com.jalrevex.corgi.gameconfiguration.AppPath;
import com.jalrevex.gamedata.xml.IXmlLoader;
import com.jalrevex.gamedata.xml.xmlConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class GatewayConfig implements IXmlLoader
{
	private String maxVersion;

	// authName -> AuthServer
	private Map<String, AuthServer> authServerMap = new ConcurrentHashMap<String, AuthServer>();

	// version -> list
	private Map<String, List<AppVersion>> appVersionMap = new ConcurrentHashMap<String, List<AppVersion>>();

	/**
	 * A copy-on-write set, so genXMLDocument iterates a snapshot while addWhitelist and
	 * removeWhitelist run.
	 */
	private Set<String> whitelist = new CopyOnWriteArraySet<String>();

	/**
	 * Replaced by every completed reload(Element); callers should go through getInstance each time
	 * rather than keep a reference.
	 */
	private static GatewayConfig instance = new GatewayConfig();

	public static GatewayConfig getInstance()
	{
		return instance;
	}

	public boolean reload()
	{
		return xmlConfig.load(AppPath.file_GateServerConfig, this);
	}

	public boolean writeToFile()
	{
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");

		XMLWriter writer = null;
		try
		{
			// Overwrites the same file that reload reads.
			writer = new XMLWriter(new FileOutputStream(new File(AppPath.file_GateServerConfig)), format);
			writer.write(genXMLDocument());
		}
		catch (IOException e1)
		{
			// Any IO failure returns false. A failure on close also yields false, even when the
			// write itself succeeded.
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

	@Override
	public boolean reload(Element root)
	{
		// Everything is built into this new object and swapped in only at the end. An exception
		// part way through leaves the current instance in place, for example a missing MaxVersion
		// or IPWhiteList element, for which dom4j's element() returns null.
		GatewayConfig config = new GatewayConfig();

		Element maxVerElement = root.element("MaxVersion");
		config.maxVersion = maxVerElement.getText().trim();

		List<Element> xml_auths = root.element("AuthSetting").elements("Auth");
		for (Element authElement : xml_auths)
		{
			AuthServer authServer = new AuthServer();
			HashMap<String, String> kv = xmlConfig.getAttribute(authElement);
			authServer.setName(xmlConfig.parseStr(kv.get("Name"), ""));
			authServer.setIp(xmlConfig.parseStr(kv.get("IP"), ""));
			authServer.setPort(xmlConfig.parseInt(kv.get("Port"), 0));
			// A missing or empty State attribute defaults to "Open".
			if ("".equals(xmlConfig.parseStr(kv.get("State"), "")))
			{
				authServer.setState("Open");
			}
			else
			{
				authServer.setState(xmlConfig.parseStr(kv.get("State"), ""));
			}
			authServer.setDesc(xmlConfig.parseStr(kv.get("Desc"), ""));

			// Auth entries with a duplicate Name replace earlier ones.
			config.authServerMap.put(authServer.getName(), authServer);
		}

		List<Element> appElements = root.elements("AppVersion");
		for (Element appElement : appElements)
		{
			AppVersion appVersion = new AppVersion();
			// Memory ids are allocated fresh on each reload, so they are not stable across
			// reloads.
			appVersion.setMemoryId(MemoryIdMgr.getInstance().genAppVersionId());

			HashMap<String, String> kv = xmlConfig.getAttribute(appElement);
			appVersion.setVersion(xmlConfig.parseStr(kv.get("Version"), ""));
			appVersion.setFromRevision(xmlConfig.parseInt(kv.get("FromRevision"), 0));
			appVersion.setToRevision(xmlConfig.parseInt(kv.get("ToRevision"), 0));
			appVersion.setAuthName(xmlConfig.parseStr(kv.get("AuthName"), ""));

			List<Element> channelElements = appElement.elements("Channel");
			for (Element channelElement : channelElements)
			{
				Channel channel = new Channel();
				// Example: if this app version got 65536, its channels get 65537, 65538 and so on.
				channel.setMemoryId(MemoryIdMgr.getInstance().genChannelId(appVersion.getMemoryId()));

				HashMap<String, String> kvc = xmlConfig.getAttribute(channelElement);
				channel.setPlatform(xmlConfig.parseStr(kvc.get("PlatForm"), ""));
				channel.setChannelId(xmlConfig.parseInt(kvc.get("Id"), 0));
				channel.setSubchannelId(xmlConfig.parseInt(kvc.get("SubId"), 0));
				channel.setRevision(xmlConfig.parseInt(kvc.get("Revision"), 0));
				channel.setAuthName(xmlConfig.parseStr(kvc.get("AuthName"), ""));

				// A later channel with the same platform, ids and revision replaces the earlier
				// one.
				appVersion.addChannel(channel);
			}

			// AppVersion elements sharing a Version are appended in file order, which is the order
			// GatewayMgr scans them in.
			if (config.appVersionMap.containsKey(appVersion.getVersion()))
			{
				config.appVersionMap.get(appVersion.getVersion()).add(appVersion);
			}
			else
			{
				CopyOnWriteArrayList<AppVersion> list = new CopyOnWriteArrayList<AppVersion>();
				list.add(appVersion);
				config.appVersionMap.put(appVersion.getVersion(), list);
			}
		}

		Element whitelistElement = root.element("IPWhiteList");
		for (Element ipElement : whitelistElement.elements("IP"))
		{
			String ip = ipElement.getTextTrim();
			// Blank IP entries are skipped.
			if (ip != null && ip.length() > 0)
			{
				config.whitelist.add(ipElement.getTextTrim());
			}
		}

		// update config
		instance = config;

		return true;
	}

	/**
	 * Writes AuthSetting, MaxVersion, the AppVersion elements, then IPWhiteList. Auth servers,
	 * version groups and channels come out in hash-map order rather than file order, though
	 * entries within one version group keep list order. Memory ids are not written.
	 */
	public Document genXMLDocument()
	{
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("Config");

		Element authServerElement = root.addElement("AuthSetting");
		for (AuthServer authServer : authServerMap.values())
		{
			Element server = authServerElement.addElement("Auth");
			server.addAttribute("Name", authServer.getName());
			server.addAttribute("IP", authServer.getIp());
			server.addAttribute("Port", Integer.toString(authServer.getPort()));
			server.addAttribute("State", authServer.getState());
			server.addAttribute("Desc", authServer.getDesc());
		}

		Element maxVerElement = root.addElement("MaxVersion");
		maxVerElement.setText(getMaxVersion());

		for (List<AppVersion> appVersions : appVersionMap.values())
		{
			for (AppVersion appVersion : appVersions)
			{
				Element appVerElement = root.addElement("AppVersion");
				appVerElement.addAttribute("Version", appVersion.getVersion());
				appVerElement.addAttribute("FromRevision", Integer.toString(appVersion.getFromRevision()));
				appVerElement.addAttribute("ToRevision", Integer.toString(appVersion.getToRevision()));
				appVerElement.addAttribute("AuthName", appVersion.getAuthName());

				for (Channel channel : appVersion.getChannels().values())
				{
					Element channelElement = appVerElement.addElement("Channel");
					channelElement.addAttribute("PlatForm", channel.getPlatform());
					channelElement.addAttribute("Id", Integer.toString(channel.getChannelId()));
					channelElement.addAttribute("SubId", Integer.toString(channel.getSubchannelId()));
					channelElement.addAttribute("Revision", Integer.toString(channel.getRevision()));
					channelElement.addAttribute("AuthName", channel.getAuthName());
				}
			}
		}

		Element whitelistElement = root.addElement("IPWhiteList");
		for (String ip : whitelist)
		{
			if (ip != null && ip.length() > 0)
			{
				Element ipElement = whitelistElement.addElement("IP");
				ipElement.setText(ip);
			}
		}

		return doc;
	}

	public boolean addWhitelist(String ip)
	{
		// Returns false when the IP is already present; the change stays in memory until
		// writeToFile.
		return whitelist.add(ip);
	}

	public boolean removeWhitelist(String ip)
	{
		return whitelist.remove(ip);
	}

	@Override
	public boolean reloadFromMemory(String path, String content)
	{
		// Loads nothing and always reports failure.
		return false;
	}

	public AuthServer getAuthServer(String key)
	{
		return authServerMap.get(key);
	}

	public String getMaxVersion()
	{
		return maxVersion;
	}

	public void setMaxVersion(String maxVersion)
	{
		this.maxVersion = maxVersion;
	}

	public Map<String, AuthServer> getAuthServerMap()
	{
		return authServerMap;
	}

	public void setAuthServerMap(Map<String, AuthServer> authServerMap)
	{
		this.authServerMap = authServerMap;
	}

	public Map<String, List<AppVersion>> getAppVersionMap()
	{
		return appVersionMap;
	}

	public List<AppVersion> getAppVersions(String version)
	{
		// Null when no AppVersion has exactly this version string.
		return appVersionMap.get(version);
	}

	public void setAppVersionMap(Map<String, List<AppVersion>> appVersionMap)
	{
		this.appVersionMap = appVersionMap;
	}

	public Set<String> getWhitelist()
	{
		return whitelist;
	}

	public void setWhitelist(Set<String> whitelist)
	{
		this.whitelist = whitelist;
	}

}
