/*
 * Holds one player's start-server reward progress: a login day counter that starts at 1, the set
 * of reward ids already picked, and the time the counter last advanced. toProtoBuf reports the day
 * count together with every configured reward id that is not in the picked set, in config index
 * order.
 */
package com.jalrevex.corgi.server.gameserver.startserverreward.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.StartServerRewardConfig;

import com.jalrevex.corgi.protocol.CommonProtocols;

import java.util.HashSet;

public class StartServerRewardData {
	private int dayCount;
	private HashSet<Integer> pickIds;
	/**
	 * Milliseconds since the epoch, set to construction time. StartServerRewardMgr.refreshDayCount
	 * uses it as the base for finding the next daily reset.
	 */
	private long loginDayCountTime;

	public StartServerRewardData() {
		super();
		this.dayCount = 1;
		pickIds = new HashSet<>();
		loginDayCountTime = System.currentTimeMillis();
	}

	public int getDayCount() {
		return dayCount;
	}

	public void addLoginDayCount() {
		dayCount++;
	}

	public long getLoginDayCountTime() {
		return loginDayCountTime;
	}

	public void setLoginDayCountTime(long loginDayCountTime) {
		this.loginDayCountTime = loginDayCountTime;
	}

	/**
	 * Returns the field itself, not a copy, so StartServerRewardMgr.pickStartServerReward adds ids
	 * to it directly.
	 */
	public HashSet<Integer> getPickIds() {
		return pickIds;
	}

	public void setPickIds(HashSet<Integer> pickIds) {
		this.pickIds = pickIds;
	}

	public void setDayCount(int dayCount) {
		this.dayCount = dayCount;
	}

	public CommonProtocols.StartServerRewardInfo toProtoBuf(ConfigDatabase cd) {
		CommonProtocols.StartServerRewardInfo.Builder builder = CommonProtocols.StartServerRewardInfo.newBuilder();
		builder.setDayCont(dayCount);
		StartServerRewardConfig startServerRewardConfig = cd.get_StartServerRewardConfig();
		// Picked ids that no longer appear in config are ignored. For example, with config ids 1,
		// 2, 3 and picked set {1, 9}, the unpicked list is 2, 3.
		for (int i = 0; i < startServerRewardConfig.Get_startServerRewardsCount(); i++) {
			StartServerRewardConfig.StartServerReward cfg = startServerRewardConfig.Get_startServerRewardsByIndex(i);
			if (!pickIds.contains(cfg.get_id())) {
				builder.addUnPickIds(cfg.get_id());
			}
		}
		return builder.build();
	}

}
