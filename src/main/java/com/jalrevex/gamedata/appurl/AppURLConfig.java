/*
 * Holds one platform's download settings: per-channel maps keyed by the string channelID + "|" +
 * subChannelID, a fallback app version and two download URLs. Each lookup method builds that same
 * key from its two ints, reads the matching map, and falls back to an empty string, false or the
 * fallback version when the pair has no entry. The maps are replaced as whole objects through the
 * setters, so lookups read whichever map was set last.
 */
package com.jalrevex.gamedata.appurl;

import java.util.HashMap;

public class AppURLConfig
{
	private HashMap<String, String> hashMap = new HashMap<String, String>();
	private HashMap<String, Boolean> hashMapIsActive = new HashMap<String, Boolean>();
	private HashMap<String, Integer> hashMapChannelAppVersion = new HashMap<String, Integer>();
	private HashMap<String, Boolean> hashMapIsFullPath = new HashMap<String, Boolean>();
	private int appVersion = 0;
	private String configDownloadURL;
	private String clientDownloadURL;
	
	public HashMap<String, Boolean> getHashMapIsActive() {
		return hashMapIsActive;
	}

	public void setHashMapIsActive(HashMap<String, Boolean> hashMapIsActive) {
		this.hashMapIsActive = hashMapIsActive;
	}

	public HashMap<String, Integer> getHashMapChannelAppVersion() {
		return hashMapChannelAppVersion;
	}
	
	public void setHashMapChannelAppVersion(HashMap<String, Integer> hashMapChannelAppVersion) {
		this.hashMapChannelAppVersion = hashMapChannelAppVersion;
	}
	
	public HashMap<String, Boolean> getHashMapIsFullPath() {
		return hashMapIsFullPath;
	}
	
	public void setHashMapIsFullPath(HashMap<String, Boolean> hashMapIsFullPath) {
		this.hashMapIsFullPath = hashMapIsFullPath;
	}
	
	public String getConfigDownloadURL() {
		return configDownloadURL;
	}

	public void setConfigDownloadURL(String configDownloadURL) {
		this.configDownloadURL = configDownloadURL;
	}

	public String getClientDownloadURL() {
		return clientDownloadURL;
	}

	public void setClientDownloadURL(String clientDownloadURL) {
		this.clientDownloadURL = clientDownloadURL;
	}

	public HashMap<String, String> getHashMap() {
		return hashMap;
	}

	public void setHashMap(HashMap<String, String> hashMap) {
		this.hashMap = hashMap;
	}

	public int getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(int appVersion) {
		this.appVersion = appVersion;
	}
	
	/**
	 * Resolves a channel's URL: an entry flagged as full path is returned as is, otherwise it is
	 * appended to clientDownloadURL, so base "B/" with stored "x.apk" gives "B/x.apk"; a pair with
	 * no entry gives "".
	 */
	public String getUrl(int channelID, int subChannelID)
	{
		String url = hashMap.get(channelID + "|" + subChannelID);
		Boolean isFullPath = hashMapIsFullPath.get(channelID + "|" + subChannelID);
		
		if(url != null)
		{
			// A missing flag counts as false, so such an entry takes the relative form.
			if (isFullPath != null && isFullPath == true)
			{
				return url;
			}
			
			return clientDownloadURL + url;
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * Returns the stored flag for the channel key, or false when the pair has no entry.
	 */
	public boolean isChannelForceUpdate(int channelID, int subChannelID)
	{
		Boolean isActive = hashMapIsActive.get(channelID + "|" + subChannelID);
		
		if(isActive != null)
		{
			return isActive;
		}
		else
		{
			return false;
		}
	}
	
	public int getChannelAppVersion(int channelID, int subChannelID)
	{
		Integer appVersion = hashMapChannelAppVersion.get(channelID + "|" + subChannelID);
		
		// A stored 0 counts as unset, so channel "3|0" stored with 0 falls back to the file-wide
		// appVersion, while a stored 7 is returned directly.
		if(appVersion != null && appVersion != 0)
		{
			return appVersion;
		}
		else
		{
			return getAppVersion();
		}

	}
}
