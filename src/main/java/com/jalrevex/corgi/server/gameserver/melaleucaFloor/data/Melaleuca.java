/*
 * Builds the floor info message sent to the client for one player's current day. It copies the day
 * point, day layer and fail count from the Rank, and the highest passed layer from
 * MelaleucaFloorData. It then adds the time of the next reset.
 */
package com.jalrevex.corgi.server.gameserver.melaleucaFloor.data;

import ClientServerCommon.ConvertTicksToMs;
import ClientServerCommon.MelaleucaFloorConfig;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.common.ServerUtil;

public class Melaleuca
{
	/**
	 * 生成玩家当天的千层楼信息
	 */
	public static CommonProtocols.MelaleucaFloorInfo genMeleleucaFloorInfo(int playerId, int week, MelaleucaFloorData melaleucaFloorData,
						Rank rank, MelaleucaFloorConfig melaleucaFloorConfig)
	{
		CommonProtocols.MelaleucaFloorInfo.Builder info = CommonProtocols.MelaleucaFloorInfo.newBuilder();
		info.setCurrentPoint(rank.getDayPoint());
		info.setCurrentLayer(rank.getDayLayer());
		info.setChallengeFailsCount(rank.getDayFailsCount());
		info.setMaxPassLayer(melaleucaFloorData.getMaxPassLayer());
		// The configured reset time is converted to epoch milliseconds and shifted into the
		// server's configured time zone. ServerUtil.getNextRefreshTime then turns it, together
		// with the current time, into the value sent as nextResetTime.
		long cfgTime = ConvertTicksToMs.DateTimeToInt64(melaleucaFloorConfig.ToDateTime(melaleucaFloorConfig.get_ThisWeeekRankResetTime()));
		long cfgTimeWithZone = ServerUtil.getLongForJava(cfgTime, TimeZoneData.getTimeZone());
		long next = ServerUtil.getNextRefreshTime(System.currentTimeMillis(), cfgTimeWithZone);
		info.setNextResetTime(next);

		return info.build();
	}

}
