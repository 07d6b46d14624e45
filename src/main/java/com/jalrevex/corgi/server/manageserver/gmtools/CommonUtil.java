/*
 * Holds shared helpers for GM commands: lenient integer parsing, VIP cost lookup, display names
 * for assets and fragments, and timestamp formatting with a fixed hour offset. The lookups read
 * CfgDB's default config database on every call. Parse errors are logged and replaced by a default
 * rather than thrown.
 */
package com.jalrevex.corgi.server.manageserver.gmtools;

import ClientServerCommon.AssetDescConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.IllustrationConfig;
import ClientServerCommon.VipConfig;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.gamedata.player.costandreward.ItemType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonUtil
{
	private static Logger logger = LoggerFactory.getLogger(CommonUtil.class);
	public static int parseInt(String intStr, int defaultVal)
	{
		// Null, empty or blank input returns the default without logging anything.
		if(intStr == null || intStr.trim().length() == 0)
			return defaultVal;
		
		int val = defaultVal;
		try
		{
			// Trimming lets " 42 " parse as 42. Input like "abc" logs the stack trace and leaves
			// val at defaultVal.
			val = Integer.parseInt(intStr.trim());
		}
		catch(Exception e)
		{
			logger.error(ExceptionUtils.getStackTrace(e));
		}
		return val;
	}
	
	public static int getVipCostRmb(int vipLevel)
	{
		ConfigDatabase cd = CfgDB.getDefautConfig();
		VipConfig vipCfg = cd.get_VipConfig();
		
		// Returns 0 both when the VIP table is absent and when the level has no entry, so callers
		// cannot tell those cases from a real cost of 0.
		if(vipCfg == null || vipCfg.GetVipByLevel(vipLevel) == null)
			return 0;
		
		return vipCfg.GetVipByLevel(vipLevel).get_costRMB();
	}
	
	/*
	 * 通过资源id获取资源名称，如果是碎片则为XXX碎片
	 */
	public static String getNameByAssetDescId(int id)
	{
		ConfigDatabase cd = CfgDB.getDefautConfig();
		AssetDescConfig.AssetDesc ad = cd.get_AssetDescConfig().GetAssetDescById(id);
		// A direct asset description with a name wins. Otherwise the id is treated as a fragment
		// id.
		if (ad != null && ad.get_name() != null)
			return ad.get_name();
		else {
			// 碎片获取名字
			IllustrationConfig.Illustration ill = cd.get_IllustrationConfig().GetIllustrationByFragmentId(id);
			// An unresolvable id yields "BAD_ID_0x" plus its hex form, e.g. 255 gives
			// "BAD_ID_0xff".
			if (ill == null)
				return "BAD_ID_0x" + Integer.toHexString(id);
			else 
			{
				// The fragment is named after the asset its illustration points to, so that asset
				// needs its own description.
				ad = cd.get_AssetDescConfig().GetAssetDescById(ill.get_Id());
				if (ad == null)
					return "BAD_ID_0x" + Integer.toHexString(id);
				
				//英雄/仙器
				if (ItemType.isAvatar(ad.get_id()))
				{
					// Avatar fragments get one suffix. Equipment and skill fragments get the
					// other. Any other item type counts as a bad id.
					return ad.get_name() + "魂魄";
				} 
				else if (ItemType.isEquipment(ad.get_id()) || ItemType.isSkill(ad.get_id()))
				{
					return ad.get_name() + "碎片";
				}
				else 
				{
					return "BAD_ID_0x" + Integer.toHexString(id);
				}
			}
		}
	}
	
	/**
	 * 3,600,000 milliseconds.
	 */
	private static int MS_PER_HOUR = 1000 * 60 * 60; 
	/**
	 * 把时间戳格式化加上时区
	 */
	public static String formatDateTime(long time, int timeZone) {
	  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	  // Offset is timeZone hours in milliseconds. For example, 8 gives 28,800,000, so the output
	  // is the UTC time moved forward eight hours. The ID string only labels the zone.
	  sdf.setTimeZone(new SimpleTimeZone(timeZone * MS_PER_HOUR, "GMT-" + timeZone));
	  return sdf.format(new Date(time));
	 }
}
