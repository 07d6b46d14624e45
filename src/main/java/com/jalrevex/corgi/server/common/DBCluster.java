package com.jalrevex.corgi.server.common;

import com.jalrevex.corgi.server.dbclient.DBClient;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The database clients of one server, built from the XML of DBServerConfigMgr: the manager,
 * account, purchase and log databases, and the game database of the server's area (none when the
 * XML names no such area).
 */
public class DBCluster
{
	private final DBClient managerDbClient;
	private final DBClient accountDBClient;
	private final DBClient purchaseDbClient;
	private final DBClient logDBClient;
	private DBClient gameDBClient = null;

	public DBCluster(String dbServerCfg, int areaId, int serverType) throws Exception
	{
		Element root = DocumentHelper.parseText(dbServerCfg).getRootElement();
		managerDbClient = createClient(root.element("ManagerDB"));
		accountDBClient = createClient(root.element("AccountDB"));
		purchaseDbClient = createClient(root.element("PurchaseDB"));
		logDBClient = createClient(root.element("LogDB"));
		for (Element area : root.elements("Area"))
		{
			if (Integer.parseInt(area.attributeValue("AreaID")) == areaId)
				gameDBClient = createClient(area.element("GameDB"));
		}
	}

	private static DBClient createClient(Element element)
	{
		DBServerConfigMgr.DBConfig config = new DBServerConfigMgr.DBConfig(element);
		return new DBClient(config.getUrl(), config.getUser(), config.getPassword());
	}

	public DBClient getGameDBClient()
	{
		return gameDBClient;
	}

	public DBClient getManagerDbClient()
	{
		return managerDbClient;
	}

	public DBClient getAccountDBClient()
	{
		return accountDBClient;
	}

	public DBClient getPurchaseDbClient()
	{
		return purchaseDbClient;
	}

	public DBClient getLogDBClient()
	{
		return logDBClient;
	}
}
