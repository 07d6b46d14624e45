/*
 * Eager singleton that holds each server's static XML config, keyed by server name, plus a map
 * from area id to the ids of the servers in that area. reload() reads the config file and
 * reloadFromMemory() reads an XML string, both through xmlConfig with this object as the loader.
 * reload(Element) builds both maps in temporaries and swaps them in only at the end, so
 * synchronized readers see either the old maps or the new ones, never a partly built map. The time
 * zone, IP and port lookups parse the stored ManagerServer XML fragment again on every call.
 */
package com.jalrevex.gamedata.managerconfig;

import com.jalrevex.corgi.gameconfiguration.AppPath;
import com.jalrevex.corgi.server.common.ServerConfigParser;
import com.jalrevex.gamedata.xml.IXmlLoader;
import com.jalrevex.gamedata.xml.xmlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @brief 所有服务器的一些静态信息，比如ip,port等等
 * 
 */

public class ManagerServerConfigMgr implements IXmlLoader
{
	private static final Logger logger = LoggerFactory.getLogger(ManagerServerConfigMgr.class);
	private static final ManagerServerConfigMgr managerServerConfigMgr = new ManagerServerConfigMgr();

	private HashMap<String, ServerConfig> serverConfigs = new HashMap<String, ServerConfig>(); // <ServerName, ServerConfig>
	private HashMap<Integer, List<Integer>> serversByArea = new HashMap<Integer, List<Integer>>(); //<AreaId, ServerIds>

	private ManagerServerConfigMgr()
	{
	}

	/** 获取管理器唯一实例 */
	public static ManagerServerConfigMgr getInstance() {
		return managerServerConfigMgr;
	}

	/**
	 * @brief 本地加载配置
	 */
	public boolean reload()
	{
		boolean ret = xmlConfig.load(AppPath.file_ManagerServerConfig, this);
		return ret;
	}

	@Override
	public boolean reloadFromMemory(String key, String value) {
		boolean ret = xmlConfig.loadFromMemory(value, this);
		return ret;
	}

	@Override
	public synchronized boolean reload(Element root) {

		HashMap<String, ServerConfig> temp_serverConfigs = new HashMap<String, ServerConfig>();
		HashMap<Integer, List<Integer>> temp_serversByArea = new HashMap<Integer, List<Integer>>();

		// Each GameServer element defines one area. Its AreaID is parsed as decimal, so a missing
		// or non-numeric value throws NumberFormatException and aborts the whole reload before the
		// swap.
		List<Element> xml_areas = root.elements("GameServer");
		for (Element tempA : xml_areas)
		{
			List<Integer> serverIds = new ArrayList<Integer>();

			int areaId = Integer.parseInt(tempA.attributeValue("AreaID"));
			ServerConfig gameServerConfig = loadFromXml(tempA);
			if (gameServerConfig != null) {
				serverIds.add(gameServerConfig.getServerID());
				temp_serverConfigs.put(gameServerConfig.getName(), gameServerConfig);
			}

			// Every UniqueServer element under the root is added to every area's list. Each area
			// list is therefore its game server's id followed by all unique server ids. For
			// example, areas 1 and 2 with one unique server of id 16 both end with 16. When two
			// entries share a name, the later config overwrites the earlier one.
			List<Element> xml_uniqueServers = root.elements("UniqueServer");

			for (Element tempS : xml_uniqueServers)
			{
				ServerConfig serverConfig = loadFromXml(tempS);
				if (serverConfig != null) {
					serverIds.add(serverConfig.getServerID());
					temp_serverConfigs.put(serverConfig.getName(), serverConfig);
				}
			}

			temp_serversByArea.put(areaId, serverIds);
		}

		// Both fields are replaced together, and only after the whole tree has been read.
		serverConfigs = temp_serverConfigs;
		serversByArea = temp_serversByArea;
		return true;
	}

	private static ServerConfig loadFromXml(Element element)
	{
		HashMap<String, String> kv = xmlConfig.getAttribute(element);
		// ServerID is parsed as hex and defaults to 0, and the name defaults to an empty string.
		// The whole element is kept as XML text so that ServerConfigParser can read individual
		// settings from it later.
		ServerConfig serverConfig = new ServerConfig(xmlConfig.parseHexInt(kv.get("ServerID"), 0),
					xmlConfig.parseStr(kv.get("ServerName"), ""), element.asXML());
		return serverConfig;
	}

	public synchronized ServerConfig getServer(String serverName) {
		return serverConfigs.get(serverName);
	}

	/**
	 * This returns the current map itself, not a copy. A later reload replaces the field, so a
	 * caller keeps the snapshot it was given.
	 */
	public synchronized HashMap<Integer, List<Integer>> getServersByArea() {
		return serversByArea;
	}

	/**
	 * Linear scan that returns the first area whose list contains serverId, or -1 if none does.
	 * Unique servers appear in every area list, so for one of them the result is whichever area
	 * the HashMap iterates first.
	 */
	public synchronized int getAreaIdByServerId(int serverId)
	{
		Set<Map.Entry<Integer, List<Integer>>> entrySet = getServersByArea().entrySet(); 
		for (Map.Entry<Integer, List<Integer>> kvEntry : entrySet)
		{
			List<Integer> list = kvEntry.getValue();

			for (Integer id: list)
			{
				if (id == serverId)
				{
					return kvEntry.getKey();
				}
			}
		}

		return -1;
	}

	/**
	 * The default of 8 is returned only when the ManagerServer fragment fails to parse. If no
	 * server named ManagerServer is loaded, getServer returns null and the next line throws
	 * NullPointerException.
	 */
	public synchronized int getTimeZone()
	{
		int timeZone = 8;
		String Servercfg = getServer("ManagerServer").getServerConfig();
		ServerConfigParser parser = null;
		try
		{
			parser = new ServerConfigParser(Servercfg);
		} 
		catch (DocumentException ex)
		{
			logger.error("create ServerConfigParser failed, cfg: \n{}\n{}", Servercfg, ExceptionUtils.getStackTrace(ex));
			return timeZone;
		}
		timeZone = parser.parseInt("TimeZone");
		return timeZone;
	}

	/**
	 * This follows the same steps as getTimeZone but returns an empty string when parsing fails.
	 */
	public String getManagerServerIP() {
		String serverConfig = getServer("ManagerServer").getServerConfig();
		ServerConfigParser parser = null;
		try
		{
			parser = new ServerConfigParser(serverConfig);
		}
		catch (DocumentException ex) {
			logger.error("create ServerConfigParser failed, cfg: \n{}\n{}", serverConfig, ExceptionUtils.getStackTrace(ex));
			return "";
		}
		return parser.parseStr("IPForServer");
	}

	/**
	 * This returns 0 when the ManagerServer fragment fails to parse.
	 */
	public int getManagerServerPort() {
		String serverConfig = getServer("ManagerServer").getServerConfig();
		ServerConfigParser parser = null;
		try
		{
			parser = new ServerConfigParser(serverConfig);
		}
		catch (DocumentException ex) {
			logger.error("create ServerConfigParser failed, cfg: \n{}\n{}", serverConfig, ExceptionUtils.getStackTrace(ex));
			return 0;
		}
		return parser.parseInt("PortForServer");
	}
}
