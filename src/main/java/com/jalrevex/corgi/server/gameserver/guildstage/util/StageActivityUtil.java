/*
 * Reports the current guild stage activity index, whether an activity is open at a given time, and
 * whether the index stored in GuildMgr differs from the current one, all through
 * Logic_GuildStageActivity. The queries are static; getInstance lazily creates a single instance
 * under a lock.
 */
package com.jalrevex.corgi.server.gameserver.guildstage.util;

import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.Logic_GuildStageActivity;

/**
 * 关卡活动工具类
 */
public class StageActivityUtil
{
	private static StageActivityUtil dHActivityUtil = null;
	
	private StageActivityUtil()
	{
	}
	
	public static synchronized StageActivityUtil getInstance()
	{
		if (null == dHActivityUtil)
		{
			dHActivityUtil = new StageActivityUtil();
		}
		
		return dHActivityUtil;
	}
	
	/**
	 * 获取关卡活动序号
	 * @return 当活动没有开启时返回-1
	 */
	public static int getActivityNum()
	{
		int activityNum = Logic_GuildStageActivity.getInstance().getActivityCurrentIndex(System.currentTimeMillis());
		return activityNum;
	}
	
	/**
	 * 判断时间点活动是否开启
	 * @param time
	 * @return 开启true,关闭false
	 */
	public static boolean isActivityOpen(long time)
	{
		// An index of -1 means no activity is open at that time.
		boolean result = Logic_GuildStageActivity.getInstance().getActivityCurrentIndex(time) != -1;
		return result;
	}
	
	/*
	 * 活动是否变化了
	 */
	public static boolean isActivityChange()
	{
		int activityNum = GuildMgr.getInstance().getStageActivityNum();
		// Any difference counts as a change, including a move to or from -1.
		if(activityNum != StageActivityUtil.getActivityNum())
		{
			return true;
		}
		return false;
	}
}
