/*
 * Builds per-platform AppURLConfig objects from an XML element, serves them, and can produce that
 * element from database row sets. createXml turns row sets into an AppURL tree; reload reads such
 * a tree, fills one config per platform through initAppURLConfig and publishes them under device
 * type 1 (Android) and 2 (iOS); getCfg reads them back. The one shared instance comes from
 * getInstance, and the configs sit in a ConcurrentHashMap, so each reload replaces an entry with a
 * single put.
 */
package com.jalrevex.gamedata.appurl;

import com.jalrevex.gamedata.xml.IXmlLoader;
import com.jalrevex.gamedata.xml.xmlConfig;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.rowset.CachedRowSet;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class AppURLConfigMgr implements IXmlLoader
{
	// 单例
	private static AppURLConfigMgr appURLConfigMgr = new AppURLConfigMgr();

	/**
	 * Keyed by device type; it is empty until the first reload, so getCfg returns null before then
	 * and for any type other than 1 or 2.
	 */
	private ConcurrentHashMap<Integer, AppURLConfig> appURLConfigs = new ConcurrentHashMap<Integer, AppURLConfig>();

	private AppURLConfigMgr()
	{

	}

	public static AppURLConfigMgr getInstance()
	{
		return appURLConfigMgr;
	}

	public AppURLConfig getCfg(int deviceType)
	{
		return this.appURLConfigs.get(deviceType);
	}

	@Override
	public boolean reload(Element element)
	{
		String iOSConfigDownloadURL = xmlConfig.parseStr(element.elementText("IOSConfigDownloadURL"),"");
		String iOSClientDownloadURL = xmlConfig.parseStr(element.elementText("IOSClientDownloadURL"),"");
		String androidConfigDownloadURL = xmlConfig.parseStr(element.elementText("AndroidConfigDownloadURL"),"");
		String androidClientDownloadURL = xmlConfig.parseStr(element.elementText("AndroidClientDownloadURL"),"");
		
		AppURLConfig iosAppURLConfig = new AppURLConfig();
		iosAppURLConfig.setConfigDownloadURL(iOSConfigDownloadURL);
		iosAppURLConfig.setClientDownloadURL(iOSClientDownloadURL);
		
		AppURLConfig androidAppURLConfig = new AppURLConfig();
		androidAppURLConfig.setConfigDownloadURL(androidConfigDownloadURL);
		androidAppURLConfig.setClientDownloadURL(androidClientDownloadURL);
		
		Element iosElement = element.element("IOSAppURL");
		// Each config is filled completely before it is put into the map, so getCfg never hands
		// out a half-built one.
		initAppURLConfig(iosElement, iosAppURLConfig);
		
		Element androidElement = element.element("AndroidAppURL");
		initAppURLConfig(androidElement, androidAppURLConfig);
		
		// Android goes under 1 and iOS under 2, the device types callers pass to getCfg; createXml
		// uses a different numbering, reading platform 0 as iOS and 1 as Android.
		this.appURLConfigs.put(1, androidAppURLConfig);	//为1表示android
		this.appURLConfigs.put(2, iosAppURLConfig);	//为2表示ios		
		return true;
	}

	/**
	 * Reads the platform element's AppVersion attribute as the fallback version and each child
	 * element as a channel entry, then replaces all four maps of the config with fresh ones.
	 */
	private void initAppURLConfig(Element element, AppURLConfig appURLConfig)
	{
		int defaultAppVersion = 0;
		
		// An absent or blank AppVersion leaves the fallback at 0; non-numeric text makes parseInt
		// throw NumberFormatException.
		if(element.attributeValue("AppVersion") != null && element.attributeValue("AppVersion").trim().length() > 0)
		{
			defaultAppVersion = Integer.parseInt(element.attributeValue("AppVersion"));
		}
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		HashMap<String, Boolean> hashMapIsActive = new HashMap<String, Boolean>();
		HashMap<String, Integer> hashMapAppversion = new HashMap<String, Integer>();
		HashMap<String, Boolean> hashMapIsFullPath = new HashMap<String, Boolean>();
		
		// Every child element is read as a channel, whatever its name.
		for(Iterator<Element> i = element.elementIterator(); i.hasNext();)
		{
			Element channel = (Element) i.next();
			
			// A missing ID or SubID defaults to 0, so a channel with only ID="5" is stored under
			// the key "5|0".
			int channelID = 0;
			if(channel.attribute("ID") != null)
			{
				channelID = Integer.parseInt(channel.attributeValue("ID"));
			}

			int subID = 0;
			if(channel.attribute("SubID") != null)
			{
				subID = Integer.parseInt(channel.attributeValue("SubID"));
			}
			
			// Url is null when the attribute is absent, and getUrl then returns an empty string
			// for this key.
			String url = channel.attributeValue("Url");
			
			boolean isActive = false;
			if (channel.attribute("IsActive") != null)
			{
				// parseBoolean ignores case, so "True" and "true" give true and any other text
				// gives false.
				isActive = Boolean.parseBoolean(channel.attributeValue("IsActive"));
			}
			
			boolean isFullPath = false;
			if (channel.attribute("IsFullPath") != null)
			{
				isFullPath = Boolean.parseBoolean(channel.attributeValue("IsFullPath"));
			}
			
			int appVersion = 0;
			if(channel.attribute("AppVersion") != null)
			{
				// This value has no blank check, unlike the element-level one; a 0 here later
				// means "use the fallback version".
				appVersion = Integer.parseInt(channel.attributeValue("AppVersion"));
			}
			
			String channelIDandSubID = channelID + "|" + subID;
			
			// A repeated ID/SubID pair overwrites the earlier channel in all four maps, so the
			// last one wins.
			hashMap.put(channelIDandSubID, url);
			hashMapIsActive.put(channelIDandSubID, isActive);
			hashMapAppversion.put(channelIDandSubID, appVersion);
			hashMapIsFullPath.put(channelIDandSubID, isFullPath);
		}
		
		appURLConfig.setAppVersion(defaultAppVersion);
		
		appURLConfig.setHashMap(hashMap);
		appURLConfig.setHashMapIsActive(hashMapIsActive);
		appURLConfig.setHashMapIsFullPath(hashMapIsFullPath);
		
		appURLConfig.setHashMapChannelAppVersion(hashMapAppversion);
	}

	@Override
	public boolean reloadFromMemory(String key, String value)
	{
		boolean ret = xmlConfig.loadFromMemory(value, this);
		return ret;
	}
	
	/**
	 * Builds the AppURL element that reload reads from three row sets: download URLs, per-channel
	 * URLs and per-platform default versions. Platform 0 maps to iOS and 1 to Android; file_type 0
	 * is the config URL and 1 the client URL.
	 */
	public Element createXml(CachedRowSet downloadUrlRs, CachedRowSet appUrlRs,
			CachedRowSet appDefaultVersionRs) throws SQLException {
		Element root = DocumentHelper.createElement("AppURL");
		
		//接下来组合下载地址(IOS和安卓为一组)
		if(downloadUrlRs != null) {
			// Rows with any other platform or file_type value add nothing.
			while(downloadUrlRs.next()) {
				int platform = downloadUrlRs.getInt("platform");
				int fileType = downloadUrlRs.getInt("file_type");
				if(platform == 0) {
					if(fileType == 0) {
						Element downloadUrlElement = root.addElement("IOSConfigDownloadURL");
						downloadUrlElement.addText(downloadUrlRs.getString("url"));
					}else if(fileType == 1) {
						Element downloadUrlElement = root.addElement("IOSClientDownloadURL");
						downloadUrlElement.addText(downloadUrlRs.getString("url"));
					}
				}
				if(platform == 1) {
					if(fileType == 0) {
						Element downloadUrlElement = root.addElement("AndroidConfigDownloadURL");
						downloadUrlElement.addText(downloadUrlRs.getString("url"));
					}else if(fileType == 1) {
						Element downloadUrlElement = root.addElement("AndroidClientDownloadURL");
						downloadUrlElement.addText(downloadUrlRs.getString("url"));
					}
				}
			}
		}
		
		//接下来添加Appurl
		Element iosAppUrlElement = root.addElement("IOSAppURL");
		// Both platform elements are added even when there are no rows, so reload always finds
		// them.
		Element androidAppUrlElement = root.addElement("AndroidAppURL");
		// Channel rows are read only inside this check, so when appDefaultVersionRs is null no
		// Channel elements are written even if appUrlRs has rows.
		if(appDefaultVersionRs != null) {
			//首先添加两种类型的ios和安卓的默认版本号
			while(appDefaultVersionRs.next()) {
				int platform = appDefaultVersionRs.getInt("platform");
				if(platform == 0) {
					// dom4j's addAttribute replaces an existing attribute of the same name, so
					// when several rows share a platform the last row's version is kept.
					iosAppUrlElement.addAttribute("AppVersion", appDefaultVersionRs.getString("app_version"));
				}else if(platform == 1) {
					androidAppUrlElement.addAttribute("AppVersion", appDefaultVersionRs.getString("app_version"));
				}
			}
			if(appUrlRs != null) {
				while(appUrlRs.next()) {
					int platform = appUrlRs.getInt("platform");
					if(platform == 0) {
						Element channelElement = iosAppUrlElement.addElement("Channel");
						channelElement.addAttribute("AppVersion", appUrlRs.getString("app_version"));
						channelElement.addAttribute("ID", appUrlRs.getString("channel")); 
						channelElement.addAttribute("SubID", appUrlRs.getString("sub_channel"));
						// Any nonzero state or full_path is written as "True", which reload parses
						// as true; 0 is written as "False".
						channelElement.addAttribute("IsActive", appUrlRs.getInt("state") == 0 ? "False" : "True");
						channelElement.addAttribute("IsFullPath", appUrlRs.getInt("full_path") == 0 ? "False" : "True");
						channelElement.addAttribute("Url", appUrlRs.getString("url"));
						
					}else if(platform == 1) {
						Element channelElement = androidAppUrlElement.addElement("Channel");
						channelElement.addAttribute("AppVersion", appUrlRs.getString("app_version"));
						channelElement.addAttribute("ID", appUrlRs.getString("channel")); 
						channelElement.addAttribute("SubID", appUrlRs.getString("sub_channel"));
						channelElement.addAttribute("IsActive", appUrlRs.getInt("state") == 0 ? "False" : "True");
						channelElement.addAttribute("IsFullPath", appUrlRs.getInt("full_path") == 0 ? "False" : "True");
						channelElement.addAttribute("Url", appUrlRs.getString("url"));
					}
				}
			}
		}
		
		return root;
	}
}
