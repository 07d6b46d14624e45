/*
 * Keeps the parsed database settings in a singleton. reload() names the file and reloadFromMemory
 * passes XML text, and both hand this loader to xmlConfig. reload(Element) is the override that
 * turns the account, manager and purchase entries and each Area into DBConfig objects, replaces
 * the fields, and stores the document text so asXML can pass it on unchanged.
 */
package com.jalrevex.corgi.server.common;

import com.jalrevex.gamedata.xml.IXmlLoader;
import com.jalrevex.gamedata.xml.xmlConfig;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * The database settings of all servers, read by the manage server (and the purchase server) from
 * config/server/DBServerConfig.xml; the manage server hands the same XML to the servers that log
 * into it. Layout:
 * &lt;DBServerConfig&gt;
 *   &lt;ManagerDB IP= Port= DBName= User= Password=/&gt; and AccountDB, PurchaseDB, LogDB alike
 *   &lt;Area AreaID="1"&gt;&lt;GameDB .../&gt;&lt;/Area&gt; one for each area
 * &lt;/DBServerConfig&gt;
 */
public class DBServerConfigMgr implements IXmlLoader
{
	private static final String file_DBServerConfig = "config/server/DBServerConfig.xml";

	private static final DBServerConfigMgr instance = new DBServerConfigMgr();

	public static class DBConfig
	{
		private final String ip;
		private final int port;
		private final String dbName;
		private final String user;
		private final String password;

		/**
		 * Port must parse as an integer, or NumberFormatException is thrown. A missing Password
		 * attribute becomes an empty string, while the other missing attributes stay null.
		 */
		DBConfig(Element element)
		{
			ip = element.attributeValue("IP");
			port = Integer.parseInt(element.attributeValue("Port"));
			dbName = element.attributeValue("DBName");
			user = element.attributeValue("User");
			password = element.attributeValue("Password", "");
		}

		public String getIp()
		{
			return ip;
		}

		public int getPort()
		{
			return port;
		}

		public String getDbName()
		{
			return dbName;
		}

		public String getUser()
		{
			return user;
		}

		public String getPassword()
		{
			return password;
		}

		public String getUrl()
		{
			return "jdbc:mysql://" + ip + ":" + port + "/" + dbName + "?useUnicode=true&characterEncoding=utf8&useSSL=false&allowPublicKeyRetrieval=true";
		}
	}

	public static class AreaDBCluster
	{
		private final int areaId;
		private final DBConfig gameDB;

		AreaDBCluster(Element element)
		{
			areaId = Integer.parseInt(element.attributeValue("AreaID"));
			// An Area without a GameDB child makes DBConfig dereference null and throw.
			gameDB = new DBConfig(element.element("GameDB"));
		}

		public int getAreaId()
		{
			return areaId;
		}

		public DBConfig getGameDB()
		{
			return gameDB;
		}
	}

	private volatile String xml;
	private volatile DBConfig accountDBConfig;
	private volatile DBConfig managerDBConfig;
	private volatile DBConfig purchaseDBConfig;
	/**
	 * Starts as an empty list, so the getter returns an empty list rather than null before the
	 * first load; the other config fields are null until then.
	 */
	private volatile List<AreaDBCluster> areaDBClusterList = new ArrayList<AreaDBCluster>();

	public static DBServerConfigMgr getInstance()
	{
		return instance;
	}

	public boolean reload()
	{
		return xmlConfig.load(file_DBServerConfig, this);
	}

	@Override
	public boolean reload(Element root)
	{
		List<AreaDBCluster> areas = new ArrayList<AreaDBCluster>();
		for (Element area : root.elements("Area"))
		{
			areas.add(new AreaDBCluster(area));
		}
		accountDBConfig = new DBConfig(root.element("AccountDB"));
		managerDBConfig = new DBConfig(root.element("ManagerDB"));
		purchaseDBConfig = new DBConfig(root.element("PurchaseDB"));
		// The area list is built locally and published with one assignment, so a reader never sees
		// it half filled.
		areaDBClusterList = areas;
		xml = root.asXML();
		return true;
	}

	@Override
	public boolean reloadFromMemory(String key, String value)
	{
		return xmlConfig.loadFromMemory(value, this);
	}

	public String asXML()
	{
		return xml;
	}

	public DBConfig getAccountDBConfig()
	{
		return accountDBConfig;
	}

	public DBConfig getManagerDBConfig()
	{
		return managerDBConfig;
	}

	public DBConfig getPurchaseDBConfig()
	{
		return purchaseDBConfig;
	}

	public List<AreaDBCluster> getAreaDBClusterList()
	{
		return areaDBClusterList;
	}
}
