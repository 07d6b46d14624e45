/*
 * Loads the common settings XML into a CommonConfig and publishes it through an eagerly created
 * singleton. init calls the private reload, which passes the common file path to xmlConfig.load
 * with this manager as the IXmlLoader. reload(Element) and reloadFromMemory are this manager's
 * loader entry points. Each reload parses into a brand-new CommonConfig and replaces the shared
 * reference in one synchronized assignment, so readers see either the old config or the new one,
 * never a half-filled one.
 */
package com.jalrevex.gamedata.commonconfig;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.gameconfiguration.AppPath;
import com.jalrevex.gamedata.xml.IXmlLoader;
import com.jalrevex.gamedata.xml.xmlConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonConfigMgr implements IXmlLoader
{
    private static final Logger logger = LoggerFactory.getLogger(CommonConfigMgr.class);

	private static CommonConfigMgr commonCfgMgr = new CommonConfigMgr();

	public static CommonConfigMgr getInstance()
	{
		return commonCfgMgr;
	}

	/**
	 * Returns whatever xmlConfig.load reports. Until a load succeeds, cfg is an empty CommonConfig
	 * with zero and null fields.
	 */
	public boolean init()
	{
		return reload();
	}

	private volatile CommonConfig cfg = new CommonConfig();

	private boolean reload()
	{
		boolean ret = xmlConfig.load(AppPath.file_common, this);
		return ret;
	}

	/**
	 * Reports true whenever parsing returns. If loadFromXml throws, set is never reached and the
	 * previous config stays active.
	 */
	@Override
	public boolean reload(Element root)
	{
		CommonConfig temp = new CommonConfig();

		temp = loadFromXml(root);

		set(temp);

		return true;
	}

	/**
	 * Requires ServerText, GameServer with a Friend child, ServerCommon and AuthServer under the
	 * root, since dom4j's element returns null for an absent child and a missing one ends in a
	 * NullPointerException. Leaf values go through xmlConfig's parse helpers with the second
	 * argument as fallback, so with no RandomNameSize element the value is 10.
	 */
	private static CommonConfig loadFromXml(Element element)
	{
		CommonConfig temp = new CommonConfig();

		Element serverCommon = element.element("ServerCommon");

		List<Element> serverTexts = element.element("ServerText").elements("String");
		Element gameServer = element.element("GameServer");

		for (Element tempE : serverTexts)
		{
			Pair<String, String> serverTextTemp = loadServerTextFromXml(tempE);
			if (serverTextTemp != null)
			{
				temp.getServerTexts().put(serverTextTemp.getFirst(), serverTextTemp.getSecond());
			}
		}
		
		HashMap<String, String> gameServerkv = xmlConfig.getAttribute(gameServer.element("Friend"));
		temp.setRandom(xmlConfig.parseBool(gameServerkv.get("IsRandom"), true));
		temp.setSendToClientLimitNum(xmlConfig.parseInt(gameServerkv.get("SendToClientLimitNum"), 10));
		temp.setRandomNameSize(xmlConfig.parseInt(gameServer.elementText("RandomNameSize"), 10));
		temp.setNoNewFlowMsgTimeDelaySeconds(xmlConfig.parseInt(gameServer.elementText("NoNewFlowMsgTimeDelaySeconds"),300));
		temp.setTalkForbidEndTimeSeconds(xmlConfig.parseInt(gameServer.elementText("TalkForbidEndTimeSeconds"), 1800));
		temp.setTalkContentRefreshTimeSeconds(xmlConfig.parseInt(gameServer.elementText("TalkContentRefreshTimeSeconds"),300));
		temp.setTalkNoForbidVipLevel(xmlConfig.parseInt(gameServer.elementText("TalkNoForbidVipLevel"), 2));
		
		temp.setOpenWorldChatLevel(xmlConfig.parseInt(gameServer.elementText("OpenWorldChatLevel"), 10));
		temp.setOpenWorldChatVipLevel(xmlConfig.parseInt(gameServer.elementText("OpenWorldChatVIPLevel"), 2));		

		temp.setCachePlayerExpiredTimeSecond(xmlConfig.parseInt(gameServer.elementText("CachePlayerExpiredTimeSecond"),600));
		temp.setCacheMaxPlayerNum(xmlConfig.parseInt(gameServer.elementText("CacheMaxPlayerNum"),10000));
        
		temp.setEmailMaxShowNum(xmlConfig.parseInt(gameServer.elementText("EmailMaxShowNum"),30));
        temp.setEmailMaxLiveNum(xmlConfig.parseInt(gameServer.elementText("EmailMaxLiveNum"),35));
        
        temp.setClearAccount(xmlConfig.parseBool(gameServer.elementText("ClearAccount"),false));
        temp.setClearLevel(xmlConfig.parseInt(gameServer.elementText("ClearLevel"),1));
        temp.setClearTimeDays(xmlConfig.parseInt(gameServer.elementText("ClearTimeDays"),30));
        
		temp.setTalkingGameAppId(xmlConfig.parseStr(gameServer.elementText("TalkingGameAppID"),""));
		temp.setTalkingGameAddress(xmlConfig.parseStr(gameServer.elementText("TalkingGameAddress"),"127.0.0.1:8055"));
		temp.setPurchaseMulriple(xmlConfig.parseFloat(gameServer.elementText("PurchaseMulriple"),1.0f));
		temp.setStatisticsIp(xmlConfig.parseStr(gameServer.elementText("StatisticsIp"),"127.0.0.1"));
		temp.setStatisticsPort(xmlConfig.parseInt(gameServer.elementText("StatisticsPort"),8080));
		
		Element flowMsgItemIdsCommon = serverCommon.element("FlowMsgItemIds");
		HashSet<Integer> flowIdsSet = new HashSet<Integer>();

		// A missing FlowMsgItemIds element leaves the set empty, so isNeedSycFlowMsg then returns
		// false for every id.
		if (flowMsgItemIdsCommon != null)
		{
			Iterator<Element> idElements = flowMsgItemIdsCommon.elementIterator();
			if (idElements != null)
			{
				while (idElements.hasNext())
				{
					Element myE = idElements.next();
					// Only children named Id count. Other tags and blank texts are skipped, and
					// repeated ids collapse into one set entry.
					if (myE.getName().equals("Id"))
					{
						String id = myE.getText();
						if (id != null && false == id.equals(""))
						{
							try
							{
								// Parses in radix 16, so text "ff" stores 255. Unparsable text is
								// logged and skipped without failing the load.
								flowIdsSet.add(Integer.parseInt(id, 16));
							}
							catch (Exception e)
							{
		                        logger.warn("error config ," + id + " parse failed");
							}
						}
					}
				}
			}

		}
		temp.setFlowMsgitemIds(flowIdsSet);
		
		// AuthServer
		Element authServer = element.element("AuthServer");
		temp.setAccountMax(xmlConfig.parseInt(authServer.elementText("AccountMax"),30));
		temp.setPwdMax(xmlConfig.parseInt(authServer.elementText("PwdMax"),16));
		return temp;
	}

	public synchronized CommonConfig getCfg()
	{
		return cfg;
	}

	public synchronized void set(CommonConfig temp)
	{
		cfg = temp;
	}
	
	/**
	 * Zero is rejected before the lookup, so it returns false even when an Id of 0 was configured.
	 */
	public synchronized boolean isNeedSycFlowMsg(int id)
	{
		if(id == 0)
		{
			return false;
		}
		return cfg.getFlowMsgitemIds().contains(id);
	}
	
	/**
	 * The name attribute becomes the key and the element text the value. The pair returned is
	 * never null.
	 */
	private static Pair<String, String> loadServerTextFromXml(Element element)
	{
		HashMap<String, String> kv = xmlConfig.getAttribute(element);

		Pair<String, String> serverText = new Pair<String, String>(kv.get("name"), element.getText());

		return serverText;
	}

	/**
	 * Falls back to the key itself when no text is configured, so getValue("Hello") returns
	 * "Hello". A null key gives an empty string.
	 */
	public synchronized String getValue(String key)
	{
		String str = cfg.getServerTexts().get(key);
		if (str != null)
		{
			return str;
		}
		else {
			if (key != null)
				return key; 
			else
				return "";
		}
	}
	
	/**
	 * Ignores key and hands value to xmlConfig.loadFromMemory with this manager as the loader,
	 * returning its result.
	 */
	@Override
	public boolean reloadFromMemory(String key, String value) {
		return xmlConfig.loadFromMemory(value, this);
	}
}
