/*
 * Picks which configured status of a good applies to a player and keeps purchase counters in step
 * after a buy. searchStatusConfig and getNotEnoughText both scan statuses from last to first, so a
 * later status wins over an earlier one when both qualify. updateBuyCountAndNextOpenTime changes
 * the player's Goods record and the matching protocol builder together, so the reply matches the
 * stored state.
 */
package com.jalrevex.corgi.server.gameserver.goods.util;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GoodStatusConfig;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.gameserver.goods.data.Goods;
import com.jalrevex.gamedata.player.PlayerNode;

public class GoodsCoreUtil {
	
	/**
	 * Among statuses whose time window is open, returns the first refusal met in the reversed
	 * scan. A player below the VIP or level limit gets the VIP text. Otherwise, for good types 3
	 * and 4, the melaleuca or wolf-smoke text is returned when it is non-empty. An empty string
	 * means no open status blocked the player.
	 */
	public static String getNotEnoughText(GoodStatusConfig.Good goodStatusConfig, ConfigDatabase cd, PlayerNode playerNode, int goodType, boolean isShow) {
		for (int i = goodStatusConfig.Get_statusCount() - 1; i >= 0; i--) {
			GoodStatusConfig.Status statusConfig = goodStatusConfig.Get_statusByIndex(i);
			GoodStatusConfig.TimeLimit timeLimit = statusConfig.get_timeLimit();
			if (timeLimit != null && GoodsTimeUtil.isGoodStatusOpen(timeLimit, playerNode, isShow)) {
				if (! (playerNode.getGamePlayer().getVipLevel() >= statusConfig.get_vipLimit()
						&& playerNode.getGamePlayer().getLevel() >= statusConfig.get_playerLimit())) {
					String noEnoughText = cd.get_StringsConfig().GetString("UI", "ServerText_Goods_vip");
					return noEnoughText;
				}
				if(goodType == 3) {
					String  str = GoodsUtil.getMelaleucaLimitUnEnoughText(playerNode, statusConfig, cd, goodType);
					if(!"".equals(str) && null != str) {
						return str;
					}
				}
				if(goodType == 4) {
					String  str =  GoodsUtil.getWolfSmokeLimitUnEnoughText(playerNode, statusConfig, cd, goodType);
					if(!"".equals(str) && null != str) {
						return str;
					}
				}
			}
		}
		return "";
	}
	
	/**
	 * With isShow set, only the show VIP and show level limits are checked; otherwise the purchase
	 * limits plus the melaleuca and wolf-smoke limits must all hold. The first status in the
	 * reversed scan that passes and has an open time window is returned, so for statuses [A, B]
	 * that both qualify, B is returned; null means none qualifies.
	 */
	public static GoodStatusConfig.Status searchStatusConfig(GoodStatusConfig.Good goodStatusConfig, ConfigDatabase cd, PlayerNode playerNode, int goodType, boolean isShow) {
		for (int i = goodStatusConfig.Get_statusCount() - 1; i >= 0; i--) {
			GoodStatusConfig.Status statusConfig = goodStatusConfig.Get_statusByIndex(i);
			boolean isVipEnough = isShow ? (playerNode.getGamePlayer().getVipLevel() >= statusConfig.get_showVipLimit() 
					&& playerNode.getGamePlayer().getLevel() >= statusConfig.get_showPlayerLimit()) 
					: (playerNode.getGamePlayer().getVipLevel() >= statusConfig.get_vipLimit() 
					&& playerNode.getGamePlayer().getLevel() >= statusConfig.get_playerLimit() 
					&& GoodsUtil.isSatisfyMelaleucaLimit(playerNode, statusConfig, cd,  goodType)
					&& GoodsUtil.isSatisfyWolfSmokeLimit(playerNode, statusConfig, cd, goodType));
					
			if (isVipEnough) {
				GoodStatusConfig.TimeLimit timeLimit = statusConfig.get_timeLimit();
				if (timeLimit != null && GoodsTimeUtil.isGoodStatusOpen(timeLimit, playerNode, isShow)) {
					return statusConfig;
				}
			}
		}
		return null;
	}
	
	/**
	 * Adds buyCount to the stored purchases and, for a positive count limit, lowers the builder's
	 * remaining count by the same amount.
	 */
	public static void updateBuyCountAndNextOpenTime(GoodStatusConfig.Status statusConfig, int buyCount, CommonProtocols.Goods.Builder goodBuilder, Goods playerGood) {
		playerGood.setAlreadyBuyCount(playerGood.getAlreadyBuyCount() + buyCount);
		if (statusConfig.get_countLimit() != null && statusConfig.get_countLimit().get_count() > 0) {
			goodBuilder.setRemainBuyCount(goodBuilder.getRemainBuyCount() - buyCount);
		}
		if (statusConfig.get_countLimit() != null && statusConfig.get_countLimit().get_coolDownTime() > 0) {
			// With a cooldown and a positive count, the record resets once remaining reaches
			// exactly zero: count 2, remain 1 and buying 1 gives remain 0, zero purchases and a
			// next open time of now plus cooldown times 1000. With a non-positive count, every buy
			// starts the cooldown.
			if (statusConfig.get_countLimit().get_count() > 0 && goodBuilder.getRemainBuyCount() == 0) {
				playerGood.setAlreadyBuyCount(0);
				playerGood.setNextOpenTime(System.currentTimeMillis() + statusConfig.get_countLimit().get_coolDownTime() * 1000);
			} else if (statusConfig.get_countLimit().get_count() <= 0) {
				playerGood.setNextOpenTime(System.currentTimeMillis() + statusConfig.get_countLimit().get_coolDownTime() * 1000);
			}
			// The builder copies the record's next open time only when a cooldown exists.
			goodBuilder.setNextOpenTime(playerGood.getNextOpenTime());
		}
	}
}
