/*
 * Holds channel ID constants for distribution packages, plus key lookups that ignore the channel
 * ID and always return one fixed string each.
 */
package com.jalrevex.corgi.server;

public class ThirdPlatformSDKHelper {
	
	//appStore包
	public static final int cy_appStore = 2001;
	//越狱包
	public static final int cy_iosJail = 4001; 
	//91包
	public static final int cy_area91 = 3006;  
	
	public static String getAppKeyByChannelId(int channelId)
	{
		return "YOUR_APP_KEY";
	}
	
	public static String getSecretKeyByChannelId(int channelId)
	{
		return "YOUR_SECRET_KEY";
	}
}
