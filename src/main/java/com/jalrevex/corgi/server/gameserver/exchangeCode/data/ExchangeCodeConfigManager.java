package com.jalrevex.corgi.server.gameserver.exchangeCode.data;

import com.jalrevex.gamedata.player.costandreward.Reward;
import com.jalrevex.gamedata.xml.IXmlLoader;
import com.jalrevex.gamedata.xml.xmlConfig;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The exchange code config the manage server builds from table ExchangeCodeConfig and the game
 * server loads: per exchange code batch (its id), how many players may use one code, how many
 * codes of the batch one account may use, and the reward of a code.
 */
public class ExchangeCodeConfigManager implements IXmlLoader
{
	private static ExchangeCodeConfigManager instance = new ExchangeCodeConfigManager();

	private Map<Integer, ConfigInfo> configInfos = new HashMap<Integer, ConfigInfo>();
	// reward id and count of each batch
	private Map<Integer, int[]> rewards = new HashMap<Integer, int[]>();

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
			{
				root.addElement("ExchangeCode").addAttribute("Id", rs.getString("id"))
						.addAttribute("CodeMaxPlayerUseNum", rs.getString("code_max_player_use_num"))
						.addAttribute("CodeMaxUseNum", rs.getString("code_max_use_num"))
						.addAttribute("RewardId", rs.getString("reward_id"))
						.addAttribute("RewardCount", rs.getString("reward_count"));
			}
		}
		return root;
	}

	@Override
	public boolean reload(Element root)
	{
		Map<Integer, ConfigInfo> configInfos = new HashMap<Integer, ConfigInfo>();
		Map<Integer, int[]> rewards = new HashMap<Integer, int[]>();
		for (Element element : root.elements("ExchangeCode"))
		{
			int id = xmlConfig.parseInt(element.attributeValue("Id"), 0);
			configInfos.put(id, new ConfigInfo(xmlConfig.parseInt(element.attributeValue("CodeMaxPlayerUseNum"), 0),
					xmlConfig.parseInt(element.attributeValue("CodeMaxUseNum"), 0)));
			rewards.put(id, new int[] { xmlConfig.parseInt(element.attributeValue("RewardId"), 0),
					xmlConfig.parseInt(element.attributeValue("RewardCount"), 0) });
		}
		this.configInfos = configInfos;
		this.rewards = rewards;
		return true;
	}

	// null when the batch is not configured
	public ConfigInfo getConfigInfo(int id)
	{
		return configInfos.get(id);
	}

	// a new reward of a code of the batch; null when the batch is not configured
	public Reward getReward(int id)
	{
		int[] reward = rewards.get(id);
		return reward == null ? null : getRewardFromXml(reward[0], reward[1]);
	}

	@Override
	public boolean reloadFromMemory(String key, String value)
	{
		return xmlConfig.loadFromMemory(value, this);
	}
}
