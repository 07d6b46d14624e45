/*
 * Turns goods configuration and per-player purchase records into protocol Goods messages for the
 * shop. buildAndGetRefreshTime walks the configured goods and uses
 * GoodsCoreUtil.searchStatusConfig to pick the status that applies to each one. It then reuses or
 * recreates the player's stored Goods record, computes open and end times, and calls
 * buildGoodsBuilder to fill each message. Records for goods that end up in the list are written
 * back into the player's unique goods map, so callers must hold the player lock. buildPlayerGood
 * makes a fresh record with zero purchases whenever the stored one no longer fits the status.
 */
package com.jalrevex.corgi.server.gameserver.goods.util;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GoodConfig;
import ClientServerCommon.GoodStatusConfig;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.goods.data.Goods;
import com.jalrevex.corgi.server.gameserver.goods.data.UniqueGoodsData;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;

public class GoodsBuildUtil {
	
	/**
	 * 构建goodsBuilder,设置字段
	 */
	public static CommonProtocols.Goods.Builder buildGoodsBuilder(CommonProtocols.Goods.Builder goodBuilder, int goodId, GoodStatusConfig.Status statusConfig, long openTime, long endTime, Goods playerGood) {
		// Each melaleuca and wolf-smoke limit of the status becomes its own GoodsSpecialLimit
		// entry, kept in config order; a status with no limits adds none.
		for (int i = 0; i < statusConfig.Get_melaleucaLimitsCount(); i++) {
			CommonProtocols.GoodsSpecialLimit.Builder temp = CommonProtocols.GoodsSpecialLimit.newBuilder();
			GoodStatusConfig.GoodsSpecialLimit data = statusConfig.Get_melaleucaLimitsByIndex(i);
			temp.setType(data.get_type());
			temp.setIntValue(data.get_intValue());
			goodBuilder.addMelaleucaLimits(temp.build());
		}
		for (int i = 0; i < statusConfig.Get_wolfSmokeLimitsCount(); i++) {
			CommonProtocols.GoodsSpecialLimit.Builder temp = CommonProtocols.GoodsSpecialLimit.newBuilder();
			GoodStatusConfig.GoodsSpecialLimit data = statusConfig.Get_wolfSmokeLimitsByIndex(i);
			temp.setType(data.get_type());
			temp.setIntValue(data.get_intValue());
			goodBuilder.addWolfSmokeLimits(temp.build());
		}

		goodBuilder.setGoodsID(goodId);
		goodBuilder.setStatus(statusConfig.get_type());
		goodBuilder.setDiscount(statusConfig.get_value());
		goodBuilder.setVipLevel(statusConfig.get_vipLimit());
		goodBuilder.setPlayerLevel(statusConfig.get_playerLimit());
		goodBuilder.setStatusIndex(statusConfig.get_index());
		goodBuilder.setShowPlayerLevel(statusConfig.get_showPlayerLimit());
		goodBuilder.setShowVipLevel(statusConfig.get_showVipLimit());
		// The early show time is held in config as a string and converted to a long using the
		// server's time zone.
		goodBuilder.setEarlyShowTime(ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(), statusConfig.get_timeLimit().get_earlyShowTime()));
		goodBuilder.setOpenTime(openTime);
		goodBuilder.setEndTime(endTime);
		goodBuilder.setTimeDurationType(statusConfig.get_timeLimit().get_timeDurationType());
		goodBuilder.setNextOpenTime(playerGood.getNextOpenTime());
		int alreadyBuyCount = playerGood.getAlreadyBuyCount();

		// A missing or non-positive count limit, or any cooldown, starts both counts at zero.
		if (statusConfig.get_countLimit() == null || statusConfig.get_countLimit().get_count() <= 0 || statusConfig.get_countLimit().get_coolDownTime() > 0) {
			goodBuilder.setRemainBuyCount(0);
			goodBuilder.setMaxBuyCount(0);
			// With a cooldown, a positive count replaces those zeros: remain is count minus
			// purchases, so count 3 with 1 bought gives max 3 and remain 2.
			if (statusConfig.get_countLimit() != null && statusConfig.get_countLimit().get_coolDownTime() > 0) {
				if (statusConfig.get_countLimit().get_count() > 0) {
					goodBuilder.setRemainBuyCount(statusConfig.get_countLimit().get_count() - playerGood.getAlreadyBuyCount());
					goodBuilder.setMaxBuyCount(statusConfig.get_countLimit().get_count());
				}
			}
			
		} else {
			// Without a cooldown the remaining count has a floor of zero: count 5 with 3 bought
			// gives remain 2, and with 6 bought gives 0.
			goodBuilder.setMaxBuyCount(statusConfig.get_countLimit().get_count());
			goodBuilder.setRemainBuyCount(
					alreadyBuyCount >= statusConfig.get_countLimit().get_count() ? 0 : statusConfig.get_countLimit().get_count() - alreadyBuyCount);
		}
		return  goodBuilder;
	}

	/**
	 * The new record has zero purchases, the status index, and the current log time as its buy
	 * time; that buy time is later checked against the status period. A positive cooldown sets the
	 * next open time to now plus the cooldown value, and any other case sets it to 0.
	 */
	public static Goods buildPlayerGood(int goodId, GoodStatusConfig.Status _statusConfig) {
		Goods playerGood = new Goods();
		playerGood.setGoodsId(goodId);
		playerGood.setIndex(_statusConfig.get_index()); // 在满足转换条件后，购买情况更新
		playerGood.setBuyGoodsTime(ServerUtil.getTimeForTLog());
		playerGood.setAlreadyBuyCount(0);
		if (_statusConfig.get_countLimit() != null && 
				_statusConfig.get_countLimit().get_coolDownTime() > 0) {
			playerGood.setNextOpenTime(System.currentTimeMillis() + _statusConfig.get_countLimit().get_coolDownTime());			
		} else {
			playerGood.setNextOpenTime(0L);
		}
		return playerGood;
	}
	
	public static long buildAndGetRefreshTime (PlayerNode playerNode, ConfigDatabase cd, ArrayList<CommonProtocols.Goods> goods) {
		GoodConfig goodCfg = cd.get_GoodConfig();
		GoodStatusConfig goodStatusCfg = cd.get_GoodStatusConfig();
		long refreshTime = 0;
		// Goods are visited in config order, so the output list follows that order; null entries
		// and goods without a status config are skipped.
		for (int i = 0; i < goodCfg.Get_goodsCount(); ++i) {
			GoodConfig.Good goodConfig = goodCfg.Get_goodsByIndex(i);
			if (goodConfig != null) {
				int goodId = goodConfig.get_id();
				UniqueGoodsData uniqueGoodsData = playerNode.getPlayerInfo().getUniqueGoodsData();
				GoodStatusConfig.Good statusConfig_Good = goodStatusCfg.GetGoodById(goodId);
				if (statusConfig_Good != null) {
					GoodStatusConfig.Status statusConfig_Status = GoodsCoreUtil.searchStatusConfig(statusConfig_Good, cd, playerNode, goodConfig.get_goodsType(), true);
					// Statuses of type 4 and statuses without a time limit are left out of the
					// list.
					if (statusConfig_Status != null && statusConfig_Status.get_type() != 4 && statusConfig_Status.get_timeLimit() != null) {
						Goods playerGood = uniqueGoodsData.getUniqueGoods().get(goodId);
						
						// The stored record is replaced, which drops its purchase count, in three
						// cases: there is none, its buy time falls outside the current status
						// period, or it was made for a different status index.
						if (playerGood == null 
								|| !GoodsTimeUtil.isSameGoodStatus(statusConfig_Status.get_timeLimit(), playerGood.getBuyGoodsTime(), playerNode, true) 
								|| playerGood.getIndex() != statusConfig_Status.get_index()) {
							playerGood = buildPlayerGood(goodId, statusConfig_Status);
						}
						GoodStatusConfig.TimeLimit timeLimit = statusConfig_Status.get_timeLimit();
						// Open and end times come from the same helper and differ only in the open
						// or close fields and the boolean flag passed to it.
						long openTime = GoodsTimeUtil.getGoodsTime(timeLimit.get_openTime(), timeLimit.get_relativeAreaOpenTime(), 
								timeLimit.get_relativeAccountOpenTime(), playerNode, false, timeLimit.get_timeDurationType());
						long endTime = GoodsTimeUtil.getGoodsTime(timeLimit.get_closeTime(), timeLimit.get_relativeAreaCloseTime(), 
								timeLimit.get_relativeAccountCloseTime(), playerNode, true, timeLimit.get_timeDurationType());
						
						CommonProtocols.Goods.Builder goodBuilder = GoodsBuildUtil.buildGoodsBuilder(CommonProtocols.Goods.newBuilder(), goodId, statusConfig_Status, openTime, endTime, playerGood);
						GoodStatusConfig.CountLimit countLimit = statusConfig_Status.get_countLimit();
						// A good is listed when it has no positive count limit, has a cooldown,
						// still has purchases left, or its status sets maxBuyCountCanShow. Only
						// listed goods affect the refresh time and have their record saved, so a
						// newly built record for a hidden good is not stored.
						if (countLimit == null || countLimit.get_count() <= 0 || countLimit.get_coolDownTime() > 0 || goodBuilder.getRemainBuyCount() > 0 
								|| statusConfig_Status.get_maxBuyCountCanShow()) {
							refreshTime = GoodsUtil.getNextRefreshTime(refreshTime, endTime);
							uniqueGoodsData.getUniqueGoods().put(playerGood.getGoodsId(), playerGood);
							goods.add(goodBuilder.build());	
						}
					}
				}
			}
		}
		
		return refreshTime;
	}
}
