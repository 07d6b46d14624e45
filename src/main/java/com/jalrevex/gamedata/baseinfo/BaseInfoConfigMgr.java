/*
 * Keeps the current BaseInfoConfig behind one shared manager and replaces it whole when new XML
 * arrives. reload turns a dom4j element into a fresh config through loadFromXml and publishes it
 * with set. reloadFromMemory hands raw XML text to xmlConfig.loadFromMemory, passing this manager
 * as the loader. createXml goes the other way: it turns the first database row into a Common
 * element whose child names match the ones loadFromXml reads, so its output can be fed back into
 * reload.
 */
package com.jalrevex.gamedata.baseinfo;

import com.jalrevex.gamedata.xml.IXmlLoader;
import com.jalrevex.gamedata.xml.xmlConfig;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class BaseInfoConfigMgr implements IXmlLoader
{
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static BaseInfoConfigMgr baseInfoConfigMgr = new BaseInfoConfigMgr();

	public static BaseInfoConfigMgr getInstance()
	{
		return baseInfoConfigMgr;
	}

	/**
	 * volatile so that a thread calling getCfg sees the latest object swapped in by set. A reload
	 * assigns a new object instead of changing the old one, so a config a caller already holds
	 * stays as it was.
	 */
	private volatile BaseInfoConfig cfg;

	public BaseInfoConfigMgr()
	{
		cfg = new BaseInfoConfig();
	}

	@Override
	public boolean reload(Element root)
	{
		BaseInfoConfig temp = new BaseInfoConfig();
		// The config is built off to the side and published in one assignment, so readers of cfg
		// only ever see a fully filled object.
		temp = loadFromXml(root);
		set(temp);
		return true;
	}

	@Override
	public boolean reloadFromMemory(String key, String value)
	{
		boolean ret = xmlConfig.loadFromMemory(value, this);
		return ret;
	}


	private static BaseInfoConfig loadFromXml(Element element)
	{
		// Each setting comes from the text of a same-named child element, with false or 0 passed
		// as the default; dom4j's elementText gives null when the child is missing. Two names
		// differ from the fields: ReconnectFunc feeds reconnect, and IsStatisticsOpen feeds the
		// statistics flag.
		BaseInfoConfig temp = new BaseInfoConfig();
		temp.setOpenWarmUpActivity(xmlConfig.parseBool(element.elementText("OpenWarmUpActivity"), false));
		temp.setServerType(xmlConfig.parseInt(element.elementText("ServerType"), 0));
		temp.setNormalPurchase(xmlConfig.parseBool(element.elementText("NormalPurchase"), false));
		temp.setTalkingGameData(xmlConfig.parseBool(element.elementText("TalkingGameData"), false));
		temp.setShowExchange(xmlConfig.parseBool(element.elementText("ShowExchange"), false));
		temp.setShowGiveMeFive(xmlConfig.parseBool(element.elementText("ShowGiveMeFive"), false));
		temp.setShowGuild(xmlConfig.parseBool(element.elementText("ShowGuild"), false));
		temp.setReconnect(xmlConfig.parseBool(element.elementText("ReconnectFunc"), false));
		temp.setShowStartGameVideo(xmlConfig.parseBool(element.elementText("ShowStartGameVideo"), false));
		temp.setCyHttpMode(xmlConfig.parseBool(element.elementText("CyHttpMode"), false));
		temp.setMaxDevice(xmlConfig.parseInt(element.elementText("MaxDevice"), 0));
		temp.setMaxAccount(xmlConfig.parseInt(element.elementText("MaxAccount"), 0));
		temp.setMaxOnLine(xmlConfig.parseInt(element.elementText("MaxOnline"), 0));
		temp.setLoginNumLimitOpen(xmlConfig.parseBool(element.elementText("LoginNumLimitOpen"), false));
		temp.setShowInviteCode(xmlConfig.parseBool(element.elementText("ShowInviteCode"), false));
		temp.setShowSevenElevenGift(xmlConfig.parseBool(element.elementText("ShowSevenElevenGift"), false));
		temp.setStatisticsOpen(xmlConfig.parseBool(element.elementText("IsStatisticsOpen"),false));
		temp.setFaceBookOpen(xmlConfig.parseBool(element.elementText("FaceBookOpen"),false));
		return temp;
	}

	public BaseInfoConfig getCfg()
	{
		return cfg;
	}

	public synchronized void set(BaseInfoConfig temp)
	{
		cfg = temp;
	}
	
	/**
	 * Only the first row is read. With a null or empty row set, the Common element comes back with
	 * no children.
	 */
	public Element createXml(CachedRowSet rs ) throws SQLException
	{
		Element root = DocumentHelper.createElement("Common");
		
		if (null != rs && rs.next())
		{
			Element openWarmUpActivity = root.addElement("OpenWarmUpActivity");
			openWarmUpActivity.setText(parseBool(rs.getString("warm_up_activity")));
			
			Element serverType = root.addElement("ServerType");
			// Numeric columns are copied as their string text unchanged, and loadFromXml parses
			// them later.
			serverType.setText(rs.getString("purchase_server_type"));
			
			Element normalPurchase = root.addElement("NormalPurchase");
			normalPurchase.setText(parseBool(rs.getString("normal_purchase")));
			Element cyHttpMode = root.addElement("CyHttpMode");
			cyHttpMode.setText(parseBool(rs.getString("cy_http_mode")));
			
			Element showExchange = root.addElement("ShowExchange");
			showExchange.setText(parseBool(rs.getString("show_exchange")));
			Element showGiveMeFive = root.addElement("ShowGiveMeFive");
			showGiveMeFive.setText(parseBool(rs.getString("show_givemefive")));
			Element showGuild = root.addElement("ShowGuild");
			showGuild.setText(parseBool(rs.getString("show_guild")));
			
			Element reconnection = root.addElement("ReconnectFunc");
			reconnection.setText(parseBool(rs.getString("reconnection")));
			
			Element showStartVideo = root.addElement("ShowStartGameVideo");
			showStartVideo.setText(parseBool(rs.getString("show_start_video")));
			Element showInviteCode = root.addElement("ShowInviteCode");
			showInviteCode.setText(parseBool(rs.getString("show_invite_code")));
			Element showSevenElevenGift = root.addElement("ShowSevenElevenGift");
			showSevenElevenGift.setText(parseBool(rs.getString("show_segift")));
			Element isStatisticsOpen = root.addElement("IsStatisticsOpen");
			isStatisticsOpen.setText(parseBool(rs.getString("show_kod_statics")));
			
			
			Element talkingGameData = root.addElement("TalkingGameData");
			talkingGameData.setText(parseBool(rs.getString("talking_game_data")));
			
			Element loginNumLimitOpen = root.addElement("LoginNumLimitOpen");
			loginNumLimitOpen.setText(parseBool(rs.getString("login_num_limit")));
			
			Element maxDevice = root.addElement("MaxDevice");
			maxDevice.setText(rs.getString("max_device"));
			
			Element maxAccount = root.addElement("MaxAccount");
			maxAccount.setText(rs.getString("max_account"));
			
			Element maxOnline = root.addElement("MaxOnline");
			maxOnline.setText(rs.getString("max_online"));
			
			Element faceBook = root.addElement("FaceBookOpen");
			faceBook.setText(parseBool(rs.getString("facebook_open")));
		}

		return root;
	}
	
	/**
	 * Maps the database's "1" to True and anything else, including null or "0", to False. For
	 * example, "1" gives True, while "true" gives False.
	 */
	private String parseBool(String value)
	{
		if( "1".equals(value) )
			return "True";
		
		return "False";
	}
}
