/*
 * Holds one mystery shop's state: the goods slots, refresh timestamps, a paid refresh count and
 * counter groups loaded per refresh ID. commonRefresh rebuilds every slot from a refresh config.
 * autoRefresh uses the shop's default refresh ID. refreshByCost also advances that refresh ID's
 * counters and may overwrite one random slot with goods from an activated counter's card pack.
 * Purchases are guarded by matching goods ID and slot.
 */
package com.jalrevex.corgi.server.gameserver.mysteryShop.data.struct;

import ClientServerCommon.Goods;
import ClientServerCommon.MysteryShopConfig;

import com.jalrevex.common.ValueRandomer;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.mysteryShop.db.MysteryCounterDB;
import com.jalrevex.corgi.server.gameserver.mysteryShop.util.MysteryUtil;
import com.jalrevex.gamedata.player.costandreward.Consume;
import com.jalrevex.gamedata.player.costandreward.Cost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绅秘商店的类</br>
 * 管理每一个绅秘商店
 *
 */
public class MysteryShop
{
	private int shopType;
	private long nextRefreshTime;
	private long lastRefreshTime;
	private long lastResetTime;
	/**
	 * Counts refreshByCost calls only; autoRefresh does not change it, and refreshResetTimes sets
	 * it back to 0.
	 */
	private int refreshTimes;
	/**
	 * Slot i holds goods drawn from the i-th card pack of the refresh config last used, so list
	 * positions are the goods indexes exchanged with the client.
	 */
	private List<MysteryGood> goods = new ArrayList<>();
	private Map<Integer,CounterGroup> counterMap = new HashMap<Integer,CounterGroup>();
	
	/**
	 * 刷新每日刷新次数
	 * 
	 * @param shopConfig
	 */
	public void refreshResetTimes(MysteryShopConfig.Shop shopConfig)
	{
		// The count is cleared when ServerUtil.isNeedRefresh reports a reset for the configured
		// reset time since lastResetTime. lastResetTime is set to now on every call, reset or not,
		// so the next check is measured from this call.
		if(ServerUtil.isNeedRefresh(shopConfig.ToDateTime(shopConfig.get_resetTime()), lastResetTime))
		{
			refreshTimes = 0;
		}
		lastResetTime = System.currentTimeMillis();
	}
	
	/**
	 * 自动刷新</br>
	 * 使用默认的刷新ID来刷新
	 * 
	 * @param shopCfg 
	 */
	public void autoRefresh(MysteryShopConfig.Shop shopCfg)
	{
		commonRefresh(shopCfg, shopCfg.get_defaultRefreshId());
	}
	
	/**
	 * 通过消耗来刷新 
	 *
	 * @param playerId 玩家ID
	 * @param refreshId 刷新ID
	 * @param shopCfg 
	 */
	public void refreshByCost(int playerId, int refreshId, MysteryShopConfig.Shop shopCfg)
	{
		MysteryShopConfig.Refresh refreshCfg = shopCfg.GetRefreshById(refreshId);
		// 随机到商品库ID  随机到栏位
		commonRefresh(shopCfg, refreshId);
		// Loads the group on first use, then counts this refresh on each counter before activation
		// is checked. Because of this order, the refresh that reaches the threshold can itself
		// activate a counter.
		CounterGroup counterGroup = getCounterGroupByRefreshId(refreshId, playerId,shopCfg);
		counterGroup.addRefreshTimes();
		if (counterGroup == null || counterGroup.isEmpty())
		{
			// 未激活计数器
		}
		else
		{
			// 处理高级匣子
			Counter counter = counterGroup.getFirstActivedCounter(shopCfg);
			if (counter != null)
			{
				// 获得随机的商品
				MysteryShopConfig.CardPack cardPackConfig = shopCfg.GetCardPackById(shopCfg.GetCounterById(counter.getCounterId()).get_cardPackId());
				int goodsId = MysteryUtil.randomGoodsId(cardPackConfig);
				int index = randomShopPlaceIndex(refreshCfg);
				goods.set(index, new MysteryGood(goodsId));
			}
		}

		// 更新刷新次数
		this.refreshTimes++;
	}
	
	/**
	 * 检查商品ID和栏位是否匹配
	 * @param id
	 * @param index
	 * @return
	 */
	public boolean checkIdAndIndex(int id, int index)
	{
		// An index outside the current slots finds no goods.
		MysteryGood good = (index < 0 || index >= goods.size()) ? null : goods.get(index);
		// True only when the slot exists and holds this goods ID; whether it was bought is not
		// checked here.
		if (good == null)
		{
			return false;
		}
		else if (good.getGoodsId() != id)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * 判断商品是否被购买过
	 * @param id
	 * @param index
	 * @return
	 */
	public boolean isAlreadyBuy(int id, int index)
	{
		// 未购买
		if (goods.get(index).getGoodsId() == id && !goods.get(index).isAlreadyBuy())
		{
			// Reached only for a matching, unbought slot, so a different ID also counts as bought.
			// The index must lie within goods, so check it with checkIdAndIndex first.
			return false;
		}
		// 已购买
		else
		{
			return true;
		}
	}
	
	/**
	 * 购买商品
	 * 
	 * @param id
	 * @param index
	 */
	public void buyGoods(int id, int index)
	{
		// A mismatched ID or slot leaves the shop unchanged with no signal to the caller.
		if (this.checkIdAndIndex(id, index))
		{
			goods.get(index).setAlreadyBuy(true);
		}
	}
	
	/**
	 * 随机替换商品的位置</br>
	 * 1. 获得配置给出的卡包列表
	 * 2. 随机到下标
	 *
	 * @param refreshCfg
	 * @return
	 */
	private Integer randomShopPlaceIndex(MysteryShopConfig.Refresh refreshCfg)
	{
		// Each slot index from 0 to count-1 is added with the same weight 1.0 and with itself as
		// data, so with 4 card packs each slot has an equal share of the draw.
		ValueRandomer random = new ValueRandomer();
		for (int i = 0; i < refreshCfg.Get_cardPackIDsCount(); i++)
		{
			random.addValue(1.0F, i);
		}
		
		random.SetTotalValue();
		
		int replaceId = random.Random();
		return (Integer)random.GetData(replaceId);
	}
	
	
	/**
	 * 公用刷新逻辑
	 * 
	 * @param shopCfg
	 * @param refreshId
	 */
	private void commonRefresh(MysteryShopConfig.Shop shopCfg, Integer refreshId)
	{
		// 清除原有奖品
		goods.clear();
		
		// Old slots and their bought flags are cleared first, and one goods ID is then drawn per
		// card pack in config order.
		MysteryShopConfig.Refresh refreshCfg = shopCfg.GetRefreshById(refreshId);
		for (int i = 0; i < refreshCfg.Get_cardPackIDsCount(); i++)
		{
			MysteryShopConfig.CardPack cardPackCfg = shopCfg.GetCardPackById(refreshCfg.Get_cardPackIDsByIndex(i));
			int goodsId = MysteryUtil.randomGoodsId(cardPackCfg);
			goods.add(new MysteryGood(goodsId));
		}
		
		// 记录刷新时间
		lastRefreshTime = System.currentTimeMillis();
	}
	
	/**
	 * 根据ID获取计数器组
	 * 
	 * @param refreshId 计数器组ID
	 * @param playerId 玩家ID
	 * @return CounterGroup对象
	 */
	private CounterGroup getCounterGroupByRefreshId(Integer refreshId, Integer playerId, MysteryShopConfig.Shop shopCfg)
	{
		// 获得计数器
		CounterGroup cg = counterMap.get(refreshId);
		// Only a missing group triggers a load; a cached group is returned without being synced to
		// the config again.
		if (cg == null)
		{
			loadCounters(playerId, refreshId,shopCfg);
		}
		return counterMap.get(refreshId);
	}
	
	/**
	 * 从数据库中读取计数器
	 * 
	 * @param playerId 玩家ID
	 * @param refreshId 刷新组ID
	 */
	private void loadCounters(int playerId, int refreshId, MysteryShopConfig.Shop shopCfg)
	{
		// With no stored group the player starts from an empty one, and fixedByConfig then gives
		// it a fresh counter for each configured ID.
		CounterGroup counterGroup = MysteryCounterDB.loadCounterGroup(playerId, refreshId);
		if (counterGroup == null)
		{
			counterGroup = new CounterGroup(refreshId);
		}
		counterGroup.fixedByConfig(shopCfg.GetRefreshById(refreshId));
		counterMap.put(refreshId, counterGroup);
	}
	
	public MysteryShop(int shopType)
	{
		this.shopType = shopType;
		this.goods = new ArrayList<MysteryGood>();
	}
	
	public void addGoods(MysteryGood goods)
	{
		this.goods.add(goods);
	}
	
	/**
	 * Reads the cache only, so it returns null for a refresh ID that refreshByCost has not yet
	 * loaded in this object.
	 */
	public CounterGroup getCounterGroup(int refreshId)
	{
		return counterMap.get(refreshId);
	}
	
	public int getShopType()
	{
		return shopType;
	}
	
	public void setShopType(int shopType)
	{
		this.shopType = shopType;
	}
	
	public long getNextRefreshTime()
	{
		return nextRefreshTime;
	}
	
	public void setNextRefreshTime(long nextRefreshTime)
	{
		this.nextRefreshTime = nextRefreshTime;
	}
	
	public long getLastRefreshTime()
	{
		return lastRefreshTime;
	}
	
	public void setLastRefreshTime(long lastRefreshTime)
	{
		this.lastRefreshTime = lastRefreshTime;
	}
	
	public long getLastResetTime()
	{
		return lastResetTime;
	}
	
	public void setLastResetTime(long lastResetTime)
	{
		this.lastResetTime = lastResetTime;
	}
	
	public int getRefreshTimes()
	{
		return refreshTimes;
	}
	
	public void setRefreshTimes(int refreshTimes)
	{
		this.refreshTimes = refreshTimes;
	}

	public List<MysteryGood> getGoods()
	{
		return goods;
	}

	public void setGoods(List<MysteryGood> goods)
	{
		this.goods = goods;
	}

	public Map<Integer, CounterGroup> getCounterMap()
	{
		return counterMap;
	}

	public void setCounterMap(Map<Integer, CounterGroup> counterMap)
	{
		this.counterMap = counterMap;
	}
	
	public CommonProtocols.MysteryShopInfo toProtocolBuf(MysteryShopConfig.Shop mysteryShopConfig)
	{
		CommonProtocols.MysteryShopInfo.Builder builder = CommonProtocols.MysteryShopInfo.newBuilder();
		builder.setPlayerRefreshTimes(this.refreshTimes);
		builder.setNextRefreshTime(nextRefreshTime);
		builder.setLastRefreshTime(lastRefreshTime);
		builder.setLastResetTime(lastResetTime);
		// Each goodsIndex is the item's list position, the value checkIdAndIndex and buyGoods
		// expect back.
		int index = 0;
		for (MysteryGood g : goods)
		{
			builder.addGoods(goodsToBrotocolBuf(g.getGoodsId(), index ++, mysteryShopConfig));
		}
		return builder.build();
	}
	
	public CommonProtocols.MysteryGoodInfo goodsToBrotocolBuf(int goodsId, int goodsIndex, MysteryShopConfig.Shop mysteryShopConfig)
	{
		// Reward and prices come from the config entry for goodsId, while the ID and bought flag
		// are read from the slot at goodsIndex; discountCost is sent only when the config defines
		// one.
		Goods config = mysteryShopConfig.GetGoodsById(goodsId);
		CommonProtocols.MysteryGoodInfo.Builder goodsBuilder = CommonProtocols.MysteryGoodInfo.newBuilder();
		MysteryGood g = goods.get(goodsIndex);
		goodsBuilder.setGoodsId(g.getGoodsId());
		goodsBuilder.setGoodsIndex(goodsIndex);
		goodsBuilder.setBuyOrNot(g.isAlreadyBuy());
		goodsBuilder.setReward(new Consume(config.get_reward().get_id(), config.get_reward().get_count()).toProtobuf());
		goodsBuilder.setCost(new Cost(config.get_cost().get_id(), config.get_cost().get_count()).toProtobuf());
		if (config.get_discountCost() != null)
		{
			goodsBuilder.setDiscountCost(new Cost(config.get_discountCost().get_id(), config.get_discountCost().get_count())
					.toProtobuf());
		}
		return goodsBuilder.build();
	}
	

	public DBProtocolsForServer.MysteryShopGoods genGoodsInfoForDB()
	{
		DBProtocolsForServer.MysteryShopGoods.Builder builder = DBProtocolsForServer.MysteryShopGoods.newBuilder();
		for (MysteryGood g : goods)
		{
			builder.addGoodsInfos(g.genGoodsInfoForDB());
		}
		return builder.build();
	}
}
