/*
 * Static helpers that charge a player and grant rewards for buying goods, using items, and
 * buying-then-using goods. buyGoods, consumableItem and buyAndUseGood share one pattern: build a
 * cost list, run CostAndRewardManager.checkCosts, and on failure put the missing cost into
 * crsForRes and return false. Only after the check passes do they consume the costs, build the
 * reward, and call addReward once at the end. The caller passes the Reward and cost lists, and the
 * methods append to them. Two lookup methods pick the next buyable VIP-level or player-level good,
 * or return NO_GOODS_CAN_BUY.
 */
package com.jalrevex.corgi.server.gameserver.goods.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GoodConfig;
import ClientServerCommon.ItemConfig;
import ClientServerCommon.VipConfig;

import com.jalrevex.corgi.server.gameserver.goods.data.counter.CounterMgr;
import com.jalrevex.corgi.server.gameserver.goods.data.counter.CounterRewardTpye;
import com.jalrevex.corgi.server.gameserver.marquee.data.FlowMessageBroadcaster;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;
import com.jalrevex.gamedata.player.costandreward.RewardGen;

import java.util.ArrayList;
import java.util.HashSet;

public class BuyAndUseManager {
	/**
	 * Upper bound on buyCount in buyGoods. Anything above it is refused before any cost is
	 * checked.
	 */
	public static final int MAX_BUY_GOODS_COUNT = 1000;
	/**
	 * Returned by both lookup methods when no good qualifies.
	 */
	public static final int NO_GOODS_CAN_BUY = -1;

	/**
	 * Only the good's first cost entry sets the price. A positive discount replaces the unit price
	 * in that currency, so discount 30 with buyCount 5 charges 150. Each reward entry is granted
	 * once per unit bought.
	 */
	public static boolean buyGoods(PlayerNode p, GoodConfig.Good good, int discount, int buyCount, Reward buyReward,
                                   ArrayList<Cost> buyCosts, ConfigDatabase cd, CostAndRewardAndSync crsForRes) {
		Cost cost = new Cost();

		if (discount <= 0) {
			// avoid data override
			long baseRealCount = 1l * good.Get_costsByIndex(0).get_count() * buyCount;
			if (baseRealCount >= Integer.MAX_VALUE || buyCount <= 0 || buyCount > MAX_BUY_GOODS_COUNT) {
				return false;
			}
			cost = Cost.fromClientServerCommon(good.Get_costsByIndex(0), 1.0f, buyCount);
		} else {
			cost.setId(good.Get_costsByIndex(0).get_id());
			// This int product can wrap, but the long check below refuses such cases before the
			// cost reaches buyCosts.
			cost.setCount(discount * buyCount);

			// avoid data override
			long realCount = 1l * discount * buyCount;
			if (realCount <= 0 || realCount >= Integer.MAX_VALUE || buyCount <= 0 || buyCount > MAX_BUY_GOODS_COUNT) {
				Cost notEnoughCostTemp = new Cost();
				notEnoughCostTemp.copy(cost);
				return false;
			}
		}

		// The list may already hold the caller's entries, and checkCosts tests all of them
		// together.
		buyCosts.add(cost);

		Cost notEnoughCostTemp = new Cost();
		// On failure, checkCosts fills notEnoughCostTemp, which is handed to crsForRes so the
		// response can name what is lacking. Nothing has been consumed at this point.
		if (!CostAndRewardManager.checkCosts(p, buyCosts, cd, 11001,
				notEnoughCostTemp)) {
			crsForRes.setNotEnoughCost(notEnoughCostTemp);
			return false;
		}

		CostAndRewardManager.consumeCosts(p, buyCosts, cd, 11001, good.get_id(),
				buyCount);
		// For each reward entry, one copy per unit is merged into rewardTemp, and the total is
		// then merged into buyReward.
		for (int i = 0; i < good.Get_rewardsCount(); i++) {
			Reward rewardTemp = new Reward();
			for (int j = 0; j < buyCount; j++) {
				Reward rewardTemp1 = new Reward();
				rewardTemp1.fromClientServerCommon(good.Get_rewardsByIndex(i));
				rewardTemp.megerReward(rewardTemp1);
			}
			buyReward.megerReward(rewardTemp);
		}
		// Rewards are granted in one call after all merging is done.
		CostAndRewardManager.addReward(p, buyReward, cd, 11001, "");
		return true;
	}

	/**
	 * Uses count copies of an item. The charge is each consume cost scaled by count, plus count
	 * units of the item itself. rewardSetIndex selects which of the item's reward sets is used.
	 * Every reward goes into consumableReward, which is granted. It is also copied into
	 * viewFixReward or viewRandomReward, which this method only fills.
	 */
	public static boolean consumableItem(PlayerNode p, ItemConfig.Item item, int count, Reward consumableReward,
			ArrayList<Cost> consumableCosts, ConfigDatabase cd, CostAndRewardAndSync crsForRes, int rewardSetIndex,
			String phoneNum, Reward viewFixReward, Reward viewRandomReward) {
		// A count of zero or less is refused before any cost is built.
		if (count <= 0) {
			return false;
		}
		// All overflow checks run before any cost is added, so a rejection leaves consumableCosts
		// untouched.
		for (int i = 0; i < item.Get_consumeCostCount(); i++) {
			// avoid data override
			long realCount = 1l * item.Get_consumeCostByIndex(i).get_count() * count;
			if (realCount >= Integer.MAX_VALUE) {
				return false;
			}
		}
		for (int i = 0; i < item.Get_consumeCostCount(); i++) {
			Cost cost = Cost.fromClientServerCommon(item.Get_consumeCostByIndex(i), 1.0f, count);
			consumableCosts.add(cost);
		}
		// The item is charged as a cost itself. Using 3 of item X removes 3 X.
		Cost cost = new Cost(item.get_id(), count);
		consumableCosts.add(cost);

		Cost notEnoughCostTemp = new Cost();
		if (!CostAndRewardManager.checkCosts(p, consumableCosts, cd, 11002,
				notEnoughCostTemp)) {
			crsForRes.setNotEnoughCost(notEnoughCostTemp);
			return false;
		}

		// Costs are taken before any reward is rolled.
		CostAndRewardManager.consumeCosts(p, consumableCosts, cd, 11002, 0, 0);

		// types 3 and 5 open through the special multi-part gacha; type 5 points to another item by its first consume cost
		if (item.get_type() == 3 || item.get_type() == 5) {
			// After the redirect, every reward lookup below, including the fixed rewards, reads
			// the target item.
			if (item.get_type() == 5) {
				int itemId = item.Get_consumeCostByIndex(0).get_id();
				item = cd.get_ItemConfig().GetItemById(itemId);
			}
			
			// The gacha state is read once, changed during the loop, and written back by
			// replaceSpecialMultiPart after all opens.
			GachaSpecialMultiPartData specialMultiPartData = p.getPlayerInfo().getUniqueGoodsData().getSpecialMultiPartData(p.getPlayerId(), cd);
			GachaSpecialMultiPart specialMultiPart = specialMultiPartData.getSpecialMultiPartData().get(item.get_id());
			for (int i = 0; i < count; ++i) {
				// The first open uses firstOpenRewardGroupId and creates the record. Later opens
				// use specialRandomReward and fall back to the normal group when it returns null.
				// With count 3 and no record, one open takes the first-open path and two take this
				// path.
				if (specialMultiPart != null && specialMultiPart.getAlreadyOpenCount() > 0) {
					ClientServerCommon.Reward rewardConfig = specialMultiPartData.specialRandomReward(item.get_id(), cd);
					if (rewardConfig == null) {
						int rewardGroupId = item.get_normalOpenRewardGroupId();
						rewardConfig = GachaSpecialMultiPartData.randomRewardGroup(rewardGroupId, cd, new HashSet<>());
					}
					Reward rewardTemp = new Reward();
					rewardTemp.fromClientServerCommon(rewardConfig);
					consumableReward.megerReward(rewardTemp);
					viewRandomReward.megerReward(rewardTemp);
					specialMultiPart.addAlreadyOpenCount();
					// Only this path also calls addGachaSpecialMultiPart. The first-open path only
					// raises the record's count.
					specialMultiPartData.addGachaSpecialMultiPart(item.get_id());
				} else {
					int rewardGroupId = item.get_firstOpenRewardGroupId();
					ClientServerCommon.Reward rewardConfig = GachaSpecialMultiPartData.randomRewardGroup(rewardGroupId, cd, new HashSet<>());
					Reward rewardTemp = new Reward();
					rewardTemp.fromClientServerCommon(rewardConfig);
					consumableReward.megerReward(rewardTemp);
					viewRandomReward.megerReward(rewardTemp);
					
					if (specialMultiPart == null) {
						specialMultiPart = new GachaSpecialMultiPart(item.get_id());
						specialMultiPartData.getSpecialMultiPartData().put(item.get_id(), specialMultiPart);
					}
					specialMultiPart.addAlreadyOpenCount();
				}

				// Fixed rewards are added on every open, whichever path was taken.
				for (int j = 0; j < item.GetFixRewardCount(rewardSetIndex); j++) {
					Reward fixRewardTemp = new Reward();
					fixRewardTemp.fromClientServerCommon(item.GetFixReward(rewardSetIndex, j));
					consumableReward.megerReward(fixRewardTemp);
					viewFixReward.megerReward(fixRewardTemp);
				}
			}
			UniqueGoodsMgr.replaceSpecialMultiPart(p, specialMultiPartData);
		} else if (item.get_type() == 2) {
			// counter items may replace the normal rewards with a counter reward set
			for (int i = 0; i < count; i++) {
				// The counter advances once per unit. A non-null result replaces both the consume
				// rewards and the fixed rewards for that unit.
				CounterRewardTpye counterRewardTpye = CounterMgr.updateCounterAndGetRewardSetId(p, cd,
						item.get_id());
				if (counterRewardTpye != null) {
					Reward rewardPackage = RewardGen.getRewardFromRewardSetId(counterRewardTpye.getRewardSetId(), cd);
					consumableReward.megerReward(rewardPackage);
					viewRandomReward.megerReward(rewardPackage);
					// Only type 1 counter results also prepare a broadcast message.
					if (counterRewardTpye.getType() == 1)
					{
						FlowMessageBroadcaster.prepareRewardBroadcastMsg(p, item.get_id(), rewardPackage);		
					}
				} else {
					for (int j = 0; j < item.GetConsumeRewardCount(rewardSetIndex); j++) {
						Reward rewardTemp = RewardGen.getRewardFromRewardSetId(
								item.GetConsumeReward(rewardSetIndex, j).get_id(), cd);
						consumableReward.megerReward(rewardTemp);
						viewRandomReward.megerReward(rewardTemp);
					}

					for (int j = 0; j < item.GetFixRewardCount(rewardSetIndex); j++) {
						Reward fixRewardTemp = new Reward();
						fixRewardTemp.fromClientServerCommon(item.GetFixReward(rewardSetIndex, j));
						consumableReward.megerReward(fixRewardTemp);
						viewFixReward.megerReward(fixRewardTemp);
					}
				}
			}

		} else {
			// For any other type, each unit yields every consume reward set plus the fixed
			// rewards.
			for (int i = 0; i < count; i++) {
				for (int j = 0; j < item.GetConsumeRewardCount(rewardSetIndex); j++) {
					Reward rewardTemp = RewardGen.getRewardFromRewardSetId(
							item.GetConsumeReward(rewardSetIndex, j).get_id(), cd);
					consumableReward.megerReward(rewardTemp);
					viewRandomReward.megerReward(rewardTemp);
				}

				for (int j = 0; j < item.GetFixRewardCount(rewardSetIndex); j++) {
					Reward fixRewardTemp = new Reward();
					fixRewardTemp.fromClientServerCommon(item.GetFixReward(rewardSetIndex, j));
					consumableReward.megerReward(fixRewardTemp);
					viewFixReward.megerReward(fixRewardTemp);
				}
			}
		}

		// phoneNum is passed through to addReward.
		CostAndRewardManager.addReward(p, consumableReward, cd, 11002, phoneNum);
		return true;
	}
	
	/**
	 * Buys one unit of a good and opens its reward items at once. The items themselves are never
	 * granted or charged. The charge is one unit price plus, for each reward entry, that item's
	 * consume costs scaled by the entry count. Everything is merged into the caller's costs list
	 * and checked once. The reward lookups use the overloads without a reward set index.
	 */
	public static boolean buyAndUseGood(PlayerNode p, GoodConfig.Good good, int discount, Reward reward,
			ArrayList<Cost> costs, ConfigDatabase cd, CostAndRewardAndSync crsForRes) {
		ArrayList<Cost> buyCosts = new ArrayList<>();
		Cost temp = new Cost();

		if (discount <= 0) {
			// The price of a single unit. A positive discount sets the count in the first cost's
			// currency.
			temp = Cost.fromClientServerCommon(good.Get_costsByIndex(0), 1.0f, 1);
		} else {
			temp.setId(good.Get_costsByIndex(0).get_id());
			temp.setCount(discount * 1);
		}
		buyCosts.add(temp);
		
		ArrayList<Cost> useCosts = new ArrayList<>();
		//使用奖励组
		for (int i = 0; i < good.Get_rewardsCount(); i++) 
		{
			// If an item costs 1 key to open and the entry count is 3, this list gets a cost of 3
			// keys before being merged into useCosts.
			ArrayList<Cost> useCostsTemp = new ArrayList<>();
	        int id = good.Get_rewardsByIndex(i).get_id();
	        int amount = good.Get_rewardsByIndex(i).get_count();
	        
	        //消费的道具
			ItemConfig.Item item = cd.get_ItemConfig().GetItemById(id);
			//获取道具需要消耗的货币
		    for (int j = 0; j < item.Get_consumeCostCount(); j++) 
		    {
		        ClientServerCommon.Cost c = item.Get_consumeCostByIndex(j);
		        Cost cost = Cost.fromClientServerCommon(c, 1.0f, amount);
		        useCostsTemp.add(cost);
		    }
		    Cost.mergeCost(useCosts, useCostsTemp);
		}
		// Purchase and use costs go into one list, so checkCosts tests the combined demand in one
		// call.
		Cost.mergeCost(costs, buyCosts);
		Cost.mergeCost(costs, useCosts);
			
		Cost notEnoughCostTemp = new Cost();
		if (!CostAndRewardManager.checkCosts(p, costs, cd, 11000, notEnoughCostTemp)) 
		{
			crsForRes.setNotEnoughCost(notEnoughCostTemp);
			return false;
		}
		
		// A count of 1 is passed because exactly one good is bought.
		CostAndRewardManager.consumeCosts(p, costs, cd, 11000, good.get_id(), 1);
		
		for (int i = 0; i < good.Get_rewardsCount(); i++) 
		{
			int id = good.Get_rewardsByIndex(i).get_id();
	        int amount = good.Get_rewardsByIndex(i).get_count();
			// The item is looked up again because the cost loop kept no references.
			ItemConfig.Item item = cd.get_ItemConfig().GetItemById(id);
			
			// types 3 and 5 open through the special multi-part gacha; type 5 points to another item by its first consume cost
			if (item.get_type() == 3 || item.get_type() == 5) 
			{
				if (item.get_type() == 5) 
				{
					int itemId = item.Get_consumeCostByIndex(0).get_id();
					item = cd.get_ItemConfig().GetItemById(itemId);
				}
				
				GachaSpecialMultiPartData specialMultiPartData = p.getPlayerInfo().getUniqueGoodsData().getSpecialMultiPartData(p.getPlayerId(), cd);
				GachaSpecialMultiPart specialMultiPart = specialMultiPartData.getSpecialMultiPartData().get(item.get_id());
				// The entry's count sets how many opens are done for that item.
				for (int j = 0; j < amount; ++j) 
				{
					if (specialMultiPart != null && specialMultiPart.getAlreadyOpenCount() > 0) 
					{
						ClientServerCommon.Reward rewardConfig = specialMultiPartData.specialRandomReward(item.get_id(), cd);
						if (rewardConfig == null) 
						{
							int rewardGroupId = item.get_normalOpenRewardGroupId();
							rewardConfig = GachaSpecialMultiPartData.randomRewardGroup(rewardGroupId, cd, new HashSet<>());
						}
						Reward rewardTemp = new Reward();
						rewardTemp.fromClientServerCommon(rewardConfig);
						reward.megerReward(rewardTemp);
						specialMultiPart.addAlreadyOpenCount();
						specialMultiPartData.addGachaSpecialMultiPart(item.get_id());
					} 
					else 
					{
						int rewardGroupId = item.get_firstOpenRewardGroupId();
						ClientServerCommon.Reward rewardConfig = GachaSpecialMultiPartData.randomRewardGroup(rewardGroupId, cd, new HashSet<>());
						Reward rewardTemp = new Reward();
						rewardTemp.fromClientServerCommon(rewardConfig);
						reward.megerReward(rewardTemp);
						
						if (specialMultiPart == null) 
						{
							specialMultiPart = new GachaSpecialMultiPart(item.get_id());
							specialMultiPartData.getSpecialMultiPartData().put(item.get_id(), specialMultiPart);
						}
						specialMultiPart.addAlreadyOpenCount();
					}
					
					// As in consumableItem, fixed rewards are added on every open.
					for (int k = 0; k < item.GetFixRewardCount(); k++) 
					{
						Reward fixRewardTemp = new Reward();
						fixRewardTemp.fromClientServerCommon(item.GetFixReward(k));
						reward.megerReward(fixRewardTemp);
					}
				}
				UniqueGoodsMgr.replaceSpecialMultiPart(p, specialMultiPartData);
			} 
			else if (item.get_type() == 2) 
			{
				// counter items may replace the normal rewards with a counter reward set
				for (int j = 0; j < amount; j++) 
				{
					// A non-null counter result replaces the consume and fixed rewards for that
					// open.
					CounterRewardTpye counterRewardTpye = CounterMgr.updateCounterAndGetRewardSetId(p, cd, item.get_id());
					if (counterRewardTpye != null) 
					{
						Reward rewardPackage = RewardGen.getRewardFromRewardSetId(counterRewardTpye.getRewardSetId(), cd);
						reward.megerReward(rewardPackage);
						if (counterRewardTpye.getType() == 1)
						{
							FlowMessageBroadcaster.prepareRewardBroadcastMsg(p, item.get_id(), rewardPackage);		
						}
					} 
					else 
					{
						for (int k = 0; k < item.GetConsumeRewardCount(); k++) 
						{
							Reward rewardTemp = RewardGen.getRewardFromRewardSetId(item.GetConsumeReward(k).get_id(), cd);
							reward.megerReward(rewardTemp);
						}

						for (int k = 0; k < item.GetFixRewardCount(); k++) 
						{
							Reward fixRewardTemp = new Reward();
							fixRewardTemp.fromClientServerCommon(item.GetFixReward(k));
							reward.megerReward(fixRewardTemp);
						}
					}
				}

			} 
			else 
			{
				// For any other type, each open yields every consume reward set plus the fixed
				// rewards.
				for (int j = 0; j < amount; j++) 
				{
					for (int k = 0; k < item.GetConsumeRewardCount(); k++) 
					{
						Reward rewardTemp = RewardGen.getRewardFromRewardSetId(item.GetConsumeReward(k).get_id(), cd);
						reward.megerReward(rewardTemp);
					}

					for (int k = 0; k < item.GetFixRewardCount(); k++) 
					{
						Reward fixRewardTemp = new Reward();
						fixRewardTemp.fromClientServerCommon(item.GetFixReward(k));
						reward.megerReward(fixRewardTemp);
					}
				}
			}
		}
		
		// The merged reward is granted in one call.
		CostAndRewardManager.addReward(p, reward, cd, 11000);
		return true;
	}

	/**
	 * Walks VIP levels from 1 up to the player's level. A good with a record and a bought count
	 * other than zero is skipped. The first good that is not bought is returned if affordable, and
	 * otherwise the walk stops. At VIP 3, if level 1 is bought and level 2 is unbought but too
	 * expensive, the result is NO_GOODS_CAN_BUY even when level 3 is affordable.
	 */
	public static int minVipLevelGoodsIdCanBuy(PlayerNode p, ConfigDatabase cd) {
		int viplevel = p.getGamePlayer().getVipLevel();
		// A VIP level below 1 never qualifies.
		if (viplevel < 1)
			return NO_GOODS_CAN_BUY;
		VipConfig vipConfig = cd.get_VipConfig();

		for (int i = 1; i <= viplevel; i++) {
			int goodsId = vipConfig.GetGoodIdByVipLevel(i);
			Goods goods = p.getPlayerInfo().getUniqueGoodsData().getUniqueGoods().get(goodsId);

			if (goods != null && goods.getAlreadyBuyCount() == 0) {
				if (isCostEnough(p, cd, goodsId)) {
					return goodsId;
				} else {
					break;
				}
			} else if (goods != null) {
				continue;
			} else {
				if (isCostEnough(p, cd, goodsId)) {
					return goodsId;
				} else {
					break;
				}
			}
		}
		return NO_GOODS_CAN_BUY;
	}

	private static boolean isCostEnough(PlayerNode p, ConfigDatabase cd, int goodsId) {
		// Uses the first status value as the price when it is positive. When it is zero, it falls
		// back to the count of the good's first config cost. Either price is compared with the
		// player's real money, and a negative status value gives false.
		int cost = cd.get_GoodStatusConfig().GetGoodById(goodsId).Get_statusByIndex(0).get_value();
		int playerHasRealMoney = p.getGamePlayer().getRealMoney();

		if (cost > 0 && cost <= playerHasRealMoney) {
			return true;
		} else if (cost == 0 && cd.get_GoodConfig().GetGoodById(goodsId).Get_costsByIndex(0).get_count() <= playerHasRealMoney) {
			return true;
		}

		return false;
	}

	/**
	 * Scans the group for goods with no bought count and whose player limit is at or below the
	 * player's level. It keeps the one with the smallest limit, and 0 means none has been picked
	 * yet. Because the comparison is strict, ties keep the earlier good. With limits 10, 5 and 5
	 * and player level 20, the second good is chosen.
	 */
	public static int minLevelGoodsCanBuy(PlayerNode p, ConfigDatabase cd, int groupId) {
		int playerLevel = p.getGamePlayer().getLevel();
		int goodsIdCanBuy = 0;
		for (int idx = 0; idx < cd.get_GoodConfig().GetGoodsListCountByGroupId(groupId); idx++) {
			int goodsId = cd.get_GoodConfig().GetGoodsByGroupIdAndIndex(groupId, idx).get_id();
			Goods tmpGoods = p.getPlayerInfo().getUniqueGoodsData().getUniqueGoods().get(goodsId);
			int goodsLevel = cd.get_GoodStatusConfig().GetGoodById(goodsId).Get_statusByIndex(0).get_playerLimit();
			if ((tmpGoods == null || tmpGoods.getAlreadyBuyCount() <= 0) 
					&& playerLevel >= goodsLevel 
					&& ( goodsIdCanBuy == 0 
						 || (cd.get_GoodStatusConfig().GetGoodById(goodsIdCanBuy).Get_statusByIndex(0).get_playerLimit() > goodsLevel))) 
			{
				goodsIdCanBuy = goodsId;
			}
		}

		// When no good was picked, the sentinel is returned instead of 0.
		if (goodsIdCanBuy != 0)
			return goodsIdCanBuy;
		return NO_GOODS_CAN_BUY;
	}
}
