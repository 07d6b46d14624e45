package com.jalrevex.corgi.server.gameserver.exchangeCode.data;

import com.jalrevex.gamedata.player.costandreward.Reward;
import com.jalrevex.gamedata.xml.IXmlLoader;
import com.jalrevex.gamedata.xml.xmlConfig;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The exchange code config the manage server builds from table ExchangeCodeConfig and the game
 * server loads: the ids of the exchange code batches.
 */
public class ExchangeCodeConfigManager implements IXmlLoader
{
	private static ExchangeCodeConfigManager instance = new ExchangeCodeConfigManager();

	private Set<Integer> ids = new HashSet<Integer>();

	public static ExchangeCodeConfigManager getInstance()
	{
		return instance;
	}

	// a reward of count of the id, level 1
	public static Reward getRewardFromXml(int id, int count)
	{
		return new Reward().fromIdAndCount(id, count, 1, 0, 0);
	}

	public Element createXml(CachedRowSet rs) throws SQLException
	{
		Element root = DocumentHelper.createElement("ExchangeCodeConfig");
		if (rs != null)
		{
			while (rs.next())
				root.addElement("ExchangeCode").addAttribute("Id", rs.getString("id"));
		}
		return root;
	}

	@Override
	public boolean reload(Element root)
	{
		Set<Integer> ids = new HashSet<Integer>();
		for (Element element : root.elements("ExchangeCode"))
			ids.add(xmlConfig.parseInt(element.attributeValue("Id"), 0));
		this.ids = ids;
		return true;
	}

	@Override
	public boolean reloadFromMemory(String key, String value)
	{
		return xmlConfig.loadFromMemory(value, this);
	}
}
