/*
 * Tracks, per player, which guild exchange goods of the current activity are active, when each was
 * activated and how many times each was bought, and turns that state into client and database
 * protobufs. refresh compares the activity index of now with that of lastRefreshTime: within the
 * same activity it updates each configured good through testChanged, and on a different activity
 * it clears the map and rebuilds it. testChanged activates a good when testChangedByGuildBoss
 * reports its configured condition met, and once a positive ExistTimeMs has elapsed it re-tests
 * the condition, resetting the count either way. State lives in lastRefreshTime and a
 * ConcurrentHashMap keyed by goods id.
 */
package com.jalrevex.corgi.server.gameserver.guild.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildExchangeShopConfig;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.corgi.protocol.CommonGuild;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.guild.Logic_GuildPlayerExchangeShop;
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;
import com.jalrevex.corgi.server.gameserver.guildstage.util.GuildShopUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * config配置活动，一个玩家的活动GuildExchangeGoods根据条件适时触发（同军团Boss活动）
 * 活动active以后，根据ExistTimeMs，是否删除active属性（失效原因：时间到）
 */
public class GuildPlayerExchangeShop
{
	private static final Logger logger = LoggerFactory.getLogger(GuildPlayerExchangeShop.class);
	
	/**
	 * One player's state for one exchange good: the active flag, when that flag last changed, and
	 * the purchase count since then.
	 */
	public static class GuildExchangeGood
	{
		private boolean isActived;	
		private long activeTime;
		
		private int totalExchangeCount;		// 已兑换次数
		
		public GuildExchangeGood(boolean isActived, long activeTime, int totalExchangeCount)
		{
			this.isActived = isActived;
			this.activeTime = activeTime;
			this.totalExchangeCount = totalExchangeCount;
		}
		
		public boolean isActived()
		{
			return isActived;
		}
		
		public void setActived(boolean isActived)
		{
			this.isActived = isActived;
		}
		
		public long getActiveTime()
		{
			return activeTime;
		}
		
		public void setActiveTime(long activeTime)
		{
			this.activeTime = activeTime;
		}
		
		public int getTotalExchangeCount()
		{
			return totalExchangeCount;
		}
		
		public void setTotalExchangeCount(int totalExchangeCount)
		{
			this.totalExchangeCount = totalExchangeCount;
		}

		/**
		 * Copies the display, cost and reward fields from the config, then adds this player's
		 * active flag, buy count and an end time from calcEndTime.
		 */
		public CommonGuild.GuildExchangeGoods.Builder toGuildExchangeGoodsProto(GuildExchangeShopConfig.GuildExchangeGoods goodCfg, long activityEndTime)
		{
			com.jalrevex.corgi.protocol.CommonGuild.GuildExchangeGoods.Builder goodBuilder
				= CommonGuild.GuildExchangeGoods.newBuilder();
			
			goodBuilder.setGoodsId(goodCfg.get_GoodsId());
			goodBuilder.setShowIndex(goodCfg.get_ShowIndex());
			goodBuilder.setExistTimeMs(goodCfg.get_ExistTimeMs());
			goodBuilder.setBuyCountLimitPerActive(goodCfg.get_BuyCountLimitPerActive());
			
			for (int k = 0; k < goodCfg.Get_CostAssetsCount(); ++k)
			{
				// 不能用set，只能用add，否则会出现不对异常
				goodBuilder.addCostAssets(GuildUtil.fromServerCommon(goodCfg.Get_CostAssetsByIndex(k)));
			}
			
			for (int k = 0; k < goodCfg.Get_CostsCount(); ++k)
			{
				goodBuilder.addCosts(GuildUtil.fromServerCommon(goodCfg.Get_CostsByIndex(k)));
			}
			
			goodBuilder.setRewardView(GuildUtil.fromServerCommon(goodCfg.get_Reward()));
			
			// Only these two fields and the end time come from player state; every other field is
			// fixed by the config.
			goodBuilder.setIsActive(this.isActived());
			goodBuilder.setBuyCount(this.getTotalExchangeCount());
			
			// 计算实际结束时间给客户端
			long clientEndTime = calcEndTime(goodCfg, activityEndTime);
			goodBuilder.setEndTime(clientEndTime);
			goodBuilder.setConditionDesc(goodCfg.get_ConditionDesc());
			
			logger.debug(getDumpString(goodCfg, goodBuilder.getEndTime()));
			
			return goodBuilder;
		}
		
		/**
		 * The end time is activeTime + ExistTimeMs, capped at activityEndTime; example: activeTime
		 * 1000, ExistTimeMs 500, activityEndTime 2000 gives 1500, while activityEndTime 1200 gives
		 * 1200 because 1500 >= 1200. With ExistTimeMs <= 0 the activity end is returned whatever
		 * the active time.
		 */
		public long calcEndTime(GuildExchangeShopConfig.GuildExchangeGoods goodCfg, long activityEndTime)
		{
			long endTimeToClient = 0;
			
			// 根据ExistTimeMs判断商品是否有有效时间
			if (goodCfg.get_ExistTimeMs() <= 0)
			{
				// 没有配置有效时间
				endTimeToClient = activityEndTime;
			}
			else
			{
				// 配置了商品有效时间
				if (this.getActiveTime() + goodCfg.get_ExistTimeMs() >= activityEndTime)
				{
					// 商品有效时间太大的情况，有效时间不能超过服务器判断的activityEndTime
					endTimeToClient = activityEndTime;
				}
				else
				{
					endTimeToClient = this.getActiveTime() + goodCfg.get_ExistTimeMs();
				}
			}
			
			return endTimeToClient;
		}
		
		/**
		 * Builds the one-line debug text logged by toGuildExchangeGoodsProto; both times are
		 * formatted by ServerUtil.getStringTime.
		 */
		public String getDumpString(GuildExchangeShopConfig.GuildExchangeGoods goodCfg, long thisGoodEndTimeToClient)
		{
			String dumpString = String.format("goodId=%d isActive=%s ExistTimeMs=%d thisGoodEndTimeToClient=%s CurrentTime=%s",
							goodCfg.get_GoodsId(),
							this.isActived,
							goodCfg.get_ExistTimeMs(),
							ServerUtil.getStringTime(new Date(thisGoodEndTimeToClient)),
							ServerUtil.getStringTime((new Date(System.currentTimeMillis()))));
			return dumpString;
		}
		
		// 返回是否发生过改变
		public boolean testChanged(PlayerNode playerNode, ConfigDatabase cd, long now, GuildExchangeShopConfig.GuildExchangeGoods goodCfg, long activityEndTime)
		{
			// An inactive good can only be activated here. The expiry test below applies only to
			// active goods with a positive ExistTimeMs; example: activeTime 1000, ExistTimeMs 500
			// expires at now 1500, since the check uses <=.
			if (false == this.isActived())
			{
				if (GuildPlayerExchangeShop.testChangedByGuildBoss(playerNode, cd, now, goodCfg, activityEndTime))
				{
					// 激活
					this.setActived(true);
					this.setActiveTime(now);
					this.setTotalExchangeCount(0);
					
					// Activation restarts the validity window at now and clears the purchase
					// count.
					return true;
				}
			}
			else
			{
				// ExistTime <= 0 表示没有时限
				if (goodCfg.get_ExistTimeMs() > 0 && this.getActiveTime() + goodCfg.get_ExistTimeMs() <= now)
				{
					// 失活流程
					if (GuildPlayerExchangeShop.testChangedByGuildBoss(playerNode, cd, now, goodCfg, activityEndTime))
					{
						// 仍然满足条件，重新激活
						this.setActived(true);
						this.setActiveTime(now);
						this.setTotalExchangeCount(0);
					}
					else
					{
						// 不再满足条件，失活
						this.setActived(false);
						// Deactivation also stamps now and clears the count, so a later
						// reactivation starts from zero.
						this.setActiveTime(now);
						this.setTotalExchangeCount(0);
					}
					
					
					return true;
				}
			}
			
			// No change is reported for an inactive good whose condition still fails, or an active
			// good that has not expired or has no time limit.
			return false;
		}
	};
	
	/**
	 * Time of the last full rebuild; refresh compares its activity index with that of now. It
	 * starts at 0 and is updated only when the activity changes.
	 */
	private long lastRefreshTime;
	
	/**
	 * Keyed by the config goods id.
	 */
	private ConcurrentHashMap<Integer, GuildExchangeGood> goodId_Goods = new ConcurrentHashMap<Integer, GuildExchangeGood>();;
	
	public long getLastRefreshTime()
	{
		return lastRefreshTime;
	}
	
	public ConcurrentHashMap<Integer, GuildExchangeGood> getGoodId_Goods()
	{
		return goodId_Goods;
	}

	/**
	 * Replaces the map reference outright; later refreshes and serialization work on the new map.
	 */
	public void setGoodId_Goods(ConcurrentHashMap<Integer, GuildExchangeGood> goodId_Goods)
	{
		this.goodId_Goods = goodId_Goods;
	}
	

	

	public byte[] toBytesDb()
	{
		return toProtoBufDb().toByteArray();
	}
	
	/**
	 * Null, empty or unparsable bytes leave protoDb null, so fromProtoBuf resets this object to an
	 * empty state. A parse error is logged, not thrown.
	 */
	public GuildPlayerExchangeShop fromBytesDb(byte[] bin)
	{
		DBProtocolsForServer.GuildExchangeShopDB protoDb = null;
		if (bin != null && bin.length > 0)
		{
			try
			{
				protoDb = DBProtocolsForServer.GuildExchangeShopDB.parseFrom(bin);
			}
			catch (InvalidProtocolBufferException e)
			{
				logger.error("{}", ExceptionUtils.getStackTrace(e));
			}
		}
		
		return fromProtoBuf(protoDb);
	}

	/**
	 * Writes lastRefreshTime plus one record per map entry; an entry with a null value is written
	 * with its id only.
	 */
	public DBProtocolsForServer.GuildExchangeShopDB toProtoBufDb()
	{
		DBProtocolsForServer.GuildExchangeShopDB.Builder builder = DBProtocolsForServer.GuildExchangeShopDB.newBuilder();
		
		builder.setLastRefreshTime(lastRefreshTime);
		
		if (this.goodId_Goods != null)
		{
			Iterator<Map.Entry<Integer, GuildExchangeGood>> iter = this.goodId_Goods.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry<Integer, GuildExchangeGood> entry = (Map.Entry<Integer, GuildExchangeGood>)iter.next();
				DBProtocolsForServer.GuildExchangeGoodDB.Builder goodBuilder = DBProtocolsForServer.GuildExchangeGoodDB.newBuilder();
				
				goodBuilder.setGoodId((entry.getKey().intValue()));
				if (entry.getValue() != null)
				{
					goodBuilder.setActiveTime(entry.getValue().getActiveTime());
					goodBuilder.setIsActived(entry.getValue().isActived());
					goodBuilder.setTotalExchangeCount(entry.getValue().getTotalExchangeCount());
				}

				builder.addGuildExchangeGoodDBs(goodBuilder);
			}
		}
		
		return builder.build();
	}
	
	public GuildPlayerExchangeShop fromProtoBuf(DBProtocolsForServer.GuildExchangeShopDB proto)
	{
		// Resetting first means a null proto gives a clean state. The method mutates this object
		// and returns it.
		lastRefreshTime = 0;
		goodId_Goods.clear();

		if (proto != null)
		{
			lastRefreshTime = proto.getLastRefreshTime();
			
			if (proto.getGuildExchangeGoodDBsList() != null)
			{
				Iterator<DBProtocolsForServer.GuildExchangeGoodDB> iter = proto.getGuildExchangeGoodDBsList().iterator();
				while (iter.hasNext())
				{
					DBProtocolsForServer.GuildExchangeGoodDB goodProto = iter.next();
					if (goodProto != null)
					{
						GuildExchangeGood good = new GuildExchangeGood(goodProto.getIsActived(), goodProto.getActiveTime(), goodProto.getTotalExchangeCount());
						// If a goods id appears twice in the proto, the later record replaces the
						// earlier.
						goodId_Goods.put(goodProto.getGoodId(), good);
					}
				}
			}
		}
		
		return this;
	}
	
	// 按活动编号查找活动配置，找不到返回null
	public static GuildExchangeShopConfig.GuildActivity getGuildActivityConfig(int activityNum, ConfigDatabase cd)
	{
		// 获取配置
		GuildExchangeShopConfig cfg = cd.get_GuildExchangeShopConfig();
		
		// Linear scan over the configured activities; the first with a matching number wins.
		for (int i = 0; i < cfg.Get_ActivitiesCount(); ++i)
		{
			GuildExchangeShopConfig.GuildActivity activityCfg = cfg.Get_ActivitiesByIndex(i);
			if (activityCfg.get_ActivityNum() == activityNum)
			{
				return activityCfg;
			}
		}

		logger.warn("bad activityNum={}", activityNum);
		
		return null;
	}
	
	/**
	 * Maps now to an activity index through the Logic_GuildPlayerExchangeShop singleton, then
	 * looks that index up; null when it has no config.
	 */
	public static GuildExchangeShopConfig.GuildActivity getGuildAcitivty(ConfigDatabase cd, long now)
	{
		int activityNum = Logic_GuildPlayerExchangeShop.getInstance().getActivityCurrentIndex(now);
		GuildExchangeShopConfig.GuildActivity activityCfg = getGuildActivityConfig(activityNum, cd);
		return activityCfg;
	}
	
	/**
	 * Same lookup, but the caller supplies the activity number directly.
	 */
	public static GuildExchangeShopConfig.GuildActivity getGuildAcitivty(ConfigDatabase cd, int activityNum)
	{
		GuildExchangeShopConfig.GuildActivity activityCfg = getGuildActivityConfig(activityNum, cd);
		return activityCfg;
	}
	
	// 刷新商品状态，返回是否发生变化
	public boolean refresh(PlayerNode player, ConfigDatabase cd, long now, long activityEndTime, GuildExchangeShopConfig.GuildActivity activityCfg)
	{
		// 获取当前所属活动
		int activityNum = Logic_GuildPlayerExchangeShop.getInstance().getActivityCurrentIndex(now);
		
		// 当前活动找不到相关配置，不处理
		if (activityCfg != null)
		{
			// 获取上次刷新时所属活动
			int activityNumLast = Logic_GuildPlayerExchangeShop.getInstance().getActivityCurrentIndex(this.lastRefreshTime);
			// The branch depends only on the two activity indices; activityCfg comes from the
			// caller and is used just for its goods list.
			if (activityNumLast == activityNum)
			{
				// 与上次刷新属于同一活动，增量更新
				// 遍历活动配置：补齐缺失的记录，激活满足条件的，失效过期的
				boolean bChanged = false;
				for (int i = 0; i <activityCfg.Get_GoodsCount(); ++i)
				{
					GuildExchangeShopConfig.GuildExchangeGoods goodCfg = activityCfg.Get_GoodsByIndex(i);
					GuildExchangeGood good = goodId_Goods.get(goodCfg.get_GoodsId());
					// A good missing from the map gets an inactive record, and its condition is
					// not tested on this pass; the else-if means it is first tested on the next
					// refresh.
					if (good == null)
					{
						// 新增记录，加到列表中
						good = new GuildExchangeGood(false, 0, 0);
						
						goodId_Goods.put(goodCfg.get_GoodsId(), good);
						// 新增对象，发生改变
						bChanged = true;
					}
					else if (good.testChanged(player, cd, now, goodCfg, activityEndTime))
					{
						bChanged = true;
					}
				}
				
				// Map entries whose goods are no longer in activityCfg are left untouched in this
				// branch.
				return bChanged;
			}
			else
			{
				// 活动已切换，重建新活动的数据，必然发生了变化
				this.lastRefreshTime = now;
				
				// 直接重置数据
				goodId_Goods.clear();
				
				// 完全重建数据
				for (int i = 0; i <activityCfg.Get_GoodsCount(); ++i)
				{
					GuildExchangeShopConfig.GuildExchangeGoods goodCfg = activityCfg.Get_GoodsByIndex(i);
					GuildExchangeGood good = new GuildExchangeGood(false, 0, 0);
					
					// The result is ignored because a rebuild always reports a change; on a fresh
					// inactive record this call can activate it at once with activeTime set to
					// now.
					good.testChanged(player, cd, now, goodCfg, activityEndTime);
					
					goodId_Goods.put(goodCfg.get_GoodsId(), good);
				}
				
				return true;
			}
		}
		
		return false;
	}
	
	// 解析出来所有条件
	public static ArrayList<Integer> parseParams(String conditions, boolean bShowLog, int exchangeGoodId)
	{
		ArrayList<Integer> params = new ArrayList<Integer>();
		
		// Splits on ";" and keeps each piece that parses as an int; example: "3;10;5" gives [3,
		// 10, 5], "3;x" gives [3]. An empty string yields one empty piece, which fails to parse,
		// so the list is empty. Failures are logged only when bShowLog is true.
		String[] strInts = conditions.split(";");
		for (String strInt : strInts)
		{
			try
			{
				int value = Integer.parseInt(strInt);
				params.add(value);
			}
			catch (Exception e)
			{
				if (bShowLog)
				{
					logger.error("ActiveConditionValue ERROR exchangeGoodId={} msg={}", exchangeGoodId, e.getMessage());
				}
			}
		}
		
		return params;
	}
	
	// 判断是否满足配置表中活动触发条件 公会Boss
	// 1.上周公会进度点数达到N
	// 2.本周击杀普通Boss(类型3)数量达到N
	// 3.本周击杀精英Boss(类型4)数量达到N
	// 4.本周玩家行动步数达到N
	// 5.本周公会速度排名有效(>0)
	// 6.本周玩家挑战Boss次数达到N
	// 7.本轮最高地图编号达到N
	// 8.本轮行动步数达到N
	// 9.本轮挑战Boss次数达到N
	// 10.本轮击杀普通Boss数量达到N
	// 11.本轮击杀精英Boss数量达到N
	// 12.按前两个参数筛选后，击杀普通Boss数量达到第三个参数
	// 13.按前两个参数筛选后，击杀精英Boss数量达到第三个参数
	public static boolean testChangedByGuildBoss(PlayerNode playerNode, ConfigDatabase cd, long now, GuildExchangeShopConfig.GuildExchangeGoods goodCfg, long activityEndTime)
	{		
		// Pieces that fail to parse are dropped without logging; only the empty-list check below
		// logs. Type 5 is exempt because it reads no parameter.
		ArrayList<Integer> conditionValues = parseParams(goodCfg.get_ActiveConditionValue(), false, 0);
		// 类型5不需要参数
		if (conditionValues.size() <= 0 && goodCfg.get_ActiveConditionType() != 5)
		{
			logger.error("exchangeGoodId={} has bad ActiveConditionValue", goodCfg.get_GoodsId());
			return false;
		}
		
		// Types 1 to 11 compare one metric with the first parameter and ignore any extra
		// parameters; an unlisted type falls to the default and returns false.
		switch (goodCfg.get_ActiveConditionType())
		{
			// 1.上周公会进度点数达到N
			case 1:
			{
				long lastWeekGuildProgressPoint = GuildShopUtil.getLastWeekGuildProgressPoint(playerNode, cd);
				return lastWeekGuildProgressPoint >= conditionValues.get(0) ? true : false;
			}
			// 2.本周击杀普通Boss数量达到N
			case 2:
			{
				// Per the comments above, boss type 3 is the normal boss and type 4 the elite one;
				// the same pair is used in cases 3, 10 to 13.
				long count = GuildShopUtil.getThisWeekKillBossCountByType(playerNode, cd, 3);
				return count >= conditionValues.get(0) ? true : false;
			}
			// 3.本周击杀精英Boss数量达到N
			case 3:
			{
				long count = GuildShopUtil.getThisWeekKillBossCountByType(playerNode, cd, 4);
				
				return count >= conditionValues.get(0) ? true : false;
			}
			// 4.本周玩家行动步数达到N
			case 4:
			{
				long count = GuildShopUtil.getThisWeekPlayerMoveCount(playerNode, cd);
				return count >= conditionValues.get(0) ? true : false;
			}
			// 5.本周公会速度排名有效
			case 5:
			{
				// 排名 > 0 即满足
				long rank = GuildShopUtil.getThisWeekGuildSpeedRank(playerNode, cd);
				// Only a positive rank satisfies this type; the parameters are not read.
				return rank > 0 ? true : false;
			}
			// 6.本周玩家挑战Boss次数达到N
			case 6:
			{
				long count = GuildShopUtil.getThisWeekPlayerBossChallengeCount(playerNode);
				return count >= conditionValues.get(0) ? true : false;
			}
			// 7.本轮最高地图编号达到N
			case 7:
			{
				int hisMaxMapNum = GuildShopUtil.getCircleMaxMapNum(playerNode, cd);
				return hisMaxMapNum >= conditionValues.get(0) ? true : false;
			}
			// 8.本轮行动步数达到N
			case 8:
			{
				int count = GuildShopUtil.getCircleCostMoveCount(playerNode, cd);
				return count >= conditionValues.get(0) ? true : false;
			}
			// 9.本轮挑战Boss次数达到N
			case 9:
			{
				int count = GuildShopUtil.getCircleCostBossChallengeCount(playerNode, cd);
				return count >= conditionValues.get(0) ? true : false;
			}
			// 10.本轮击杀普通Boss数量达到N
			case 10:
			{
				int count = GuildShopUtil.getCircleKillBossCount(playerNode, cd, 3);
				return count >= conditionValues.get(0) ? true : false;
			}
			// 11.本轮击杀精英Boss数量达到N
			case 11:
			{
				int count = GuildShopUtil.getCircleKillBossCount(playerNode, cd, 4);
				return count >= conditionValues.get(0) ? true : false;
			}
			// 12.按前两个参数筛选后，击杀普通Boss数量达到第三个参数
			case 12:
			{
				// Exactly three parameters are required: the first two go to
				// getCircleKillBossCount as filters and the third is the threshold; example
				// "1;5;10" needs at least 10 kills after filtering by 1 and 5. Any other count is
				// logged and fails.
				if (conditionValues.size() == 3)
				{
					int count = GuildShopUtil.getCircleKillBossCount(playerNode, cd, 3, conditionValues.get(0), conditionValues.get(1));
					return count >= conditionValues.get(2) ? true : false;
				}
				else
				{
					logger.error("exchangeGoodId={} has bad ActiveConditionValue", goodCfg.get_GoodsId());
					return false;
				}
			}
			// 13.按前两个参数筛选后，击杀精英Boss数量达到第三个参数
			case 13:
			{
				if (conditionValues.size() == 3)
				{
					int count = GuildShopUtil.getCircleKillBossCount(playerNode, cd, 4, conditionValues.get(0), conditionValues.get(1));
					return count >= conditionValues.get(2) ? true : false;
				}
				else
				{
					logger.error("exchangeGoodId={} has bad ActiveConditionValue", goodCfg.get_GoodsId());
					return false;
				}
			}
			default:
				break;
		}
		
		return false;
	}
}
