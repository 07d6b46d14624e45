/*
 * Holds one player's per-period friend state: how many friend combat rewards were claimed and when
 * the last refresh check ran. refreshFriend asks ServerUtil whether the configured refresh time
 * has passed since lastRefreshTime. If it has, it zeroes the count and has FriendMgr update the
 * player's friend data. RowFriend fills the fields through the setters on load, and FriendDB reads
 * the getters to save them.
 */
package com.jalrevex.corgi.server.gameserver.friend.data;

import ClientServerCommon.FriendConfig;

import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.gamedata.player.PlayerNode;

public class FriendData
{
	private int getFriendCombatRewardCount = 0;//领取好友战斗的奖励次数
	private long lastRefreshTime = 0;//上一次刷新的时间

	/**
	 * Returns true only when a reset happened. lastRefreshTime is stamped in both branches, so the
	 * next check compares against the time of this call, not the last reset.
	 */
	public boolean refreshFriend(PlayerNode playerNode, FriendConfig friendCfg)
	{
		if (ServerUtil.isNeedRefresh(friendCfg.get_RefreshTimeDateTime(), lastRefreshTime))
		{
			//别忘了重置lastTime
			getFriendCombatRewardCount = 0;
			lastRefreshTime = System.currentTimeMillis();
			//刷新新的推荐名单
			FriendMgr.updateFriend(playerNode);
			return true;
		}
		else
		{
			lastRefreshTime = System.currentTimeMillis();
			return false;
		}

	}

	public void addGetFriendCombatRewardCount()
	{
		this.getFriendCombatRewardCount = this.getFriendCombatRewardCount + 1;
	}

	public int getGetFriendCombatRewardCount()
	{
		return this.getFriendCombatRewardCount;
	}

	public void setGetFriendCombatRewardCount(int getFriendCombatRewardCount_)
	{
		this.getFriendCombatRewardCount = getFriendCombatRewardCount_;
	}

	public long getLastRefreshTime()
	{
		return this.lastRefreshTime;
	}

	public void setLastRefreshTime(long lastRefreshTime_)
	{
		this.lastRefreshTime = lastRefreshTime_;
	}
}
