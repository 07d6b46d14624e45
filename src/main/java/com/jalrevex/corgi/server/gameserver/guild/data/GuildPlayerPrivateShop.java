/*
 * Keeps each player's purchase counters for guild private shop goods, keyed by goods id, each with
 * its own reset time from GuildUtil.nextRefreshTime. refresh resets records whose reset time has
 * passed and removes records whose goods the config no longer has; when any record reset or the
 * map is empty it calls fixedByConfig, which rebuilds the map from the goods that
 * GuildUtil.timeValid accepts, keeping existing records. The remaining methods convert the map to
 * and from the GuildPrivateShopDB protobuf.
 */
package com.jalrevex.corgi.server.gameserver.guild.data;

import ClientServerCommon.GuildPrivateShopConfig;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuildPlayerPrivateShop
{
	private static Logger logger = LoggerFactory.getLogger(GuildPlayerPrivateShop.class);
	
	/**
	 * One player's record for one private shop good: units bought in the current period, time of
	 * the last purchase and when the period ends.
	 */
	public static class GuildPrivateGood
	{
		private int buyCount;
		private long buyTime;
		private long nextRefreshTime;
		
		// true means refreshed
		public boolean refresh(GuildPrivateShopConfig.GuildPrivateGoods goodsCfg)
		{
			// 超过下次刷新时间才重置
			long timeNow = System.currentTimeMillis();
			// The test is strict; a new record has nextRefreshTime 0, so its first refresh always
			// resets it and sets a real boundary.
			if (timeNow > this.nextRefreshTime)
			{
				this.buyCount = 0;
				this.buyTime = 0;
				// The next boundary is computed from now and the good's reset type and open date
				// time.
				this.nextRefreshTime = GuildUtil.nextRefreshTime(timeNow, goodsCfg.get_ResetType(), goodsCfg.get_OpenDateTime());
				
				return true;
			}
			
			return false;
		}
		
		/**
		 * Adds the amount to the running count and stamps the purchase time with the current
		 * clock.
		 */
		public void buy(int buyCount)
		{
			this.buyCount += buyCount;
			this.buyTime = System.currentTimeMillis();
		}
		
		public int getBuyCount()
		{
			return buyCount;
		}
		
		public void setBuyCount(int buyCount)
		{
			this.buyCount = buyCount;
		}
		
		public long getBuyTime()
		{
			return buyTime;
		}
		
		public void setBuyTime(long buyTime)
		{
			this.buyTime = buyTime;
		}
		
		public long getNextRefreshTime()
		{
			return nextRefreshTime;
		}
		
		public void setNextRefreshTime(long nextRefreshTime)
		{
			this.nextRefreshTime = nextRefreshTime;
		}
		
	};
	
	private ConcurrentHashMap<Integer, GuildPrivateGood> goodId_Goods = new ConcurrentHashMap<Integer, GuildPrivateGood>();
	
	public boolean refresh(GuildPrivateShopConfig shopCfg)
	{
		// 刷新玩家已有的商品记录，配置中已不存在的商品直接移除
		boolean hasRefresh = false;
		
		// ConcurrentHashMap iterators tolerate the remove below without throwing
		// ConcurrentModificationException.
		Iterator<Map.Entry<Integer, GuildPrivateGood>> iter = goodId_Goods.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<Integer, GuildPrivateGood> entry = (Map.Entry<Integer, GuildPrivateGood>)iter.next();
			
			// good是玩家个人的具体记录，要从配置表里面拿Cfg
			GuildPrivateShopConfig.GuildPrivateGoods goodsCfg = shopCfg.GetGoodsById(entry.getKey());
			
			if (goodsCfg == null)
			{
				// 已经取消该商品配置了，直接删除相应的数据
				goodId_Goods.remove(entry.getKey());
			}
			else
			{
				// refresh is called before the hasRefresh test, so each record is reset when due
				// even after an earlier one already set the flag.
				if (entry.getValue().refresh(goodsCfg) && !hasRefresh)
				{
					hasRefresh = true;
				}
			}
		}
		
		// 按配置表同步该玩家的商品
		if (hasRefresh || goodId_Goods.isEmpty())
		{
			fixedByConfig(shopCfg);
		}
		
		// Only resets make this true; removals and records added by fixedByConfig do not.
		return hasRefresh;
	}
	
	public void fixedByConfig(GuildPrivateShopConfig shopCfg)
	{
		// Building a new map and swapping the reference drops goods that are unconfigured or not
		// time valid while reusing the existing record objects for the rest.
		ConcurrentHashMap<Integer, GuildPrivateGood> tmpGoods = new ConcurrentHashMap<Integer, GuildPrivateGood>();
		
		for (int i = 0; i < shopCfg.Get_GoodsCount(); ++i)
		{
			GuildPrivateShopConfig.GuildPrivateGoods goodsCfg = shopCfg.Get_GoodsByIndex(i);
			if (GuildUtil.timeValid(goodsCfg))
			{
				// 配置表中具体商品goodsCfg的Id
				int goodsId = goodsCfg.get_GoodsId();
				
				GuildPrivateGood goods = goodId_Goods.get(goodsId);
				if (goods != null)
				{
					// 玩家自身还存在该商品，直接挂到tmp中
					tmpGoods.put(goodsId, goods);
				}
				else
				{
					GuildPrivateGood newGoods = new GuildPrivateGood();
					// Gives the new record its first reset boundary, since its nextRefreshTime
					// starts at 0.
					newGoods.refresh(goodsCfg);
					tmpGoods.put(goodsId, newGoods);
				}
			}
		}
		
		// 赋值到最后总的goodId_Goods
		goodId_Goods = tmpGoods;
	}
	
	public ConcurrentHashMap<Integer, GuildPrivateGood> getGoodId_Goods()
	{
		return goodId_Goods;
	}

	public void setGoodId_Goods(ConcurrentHashMap<Integer, GuildPrivateGood> goodId_Goods)
	{
		this.goodId_Goods = goodId_Goods;
	}

	public byte[] toBytes()
	{
		return toProtoBuf().toByteArray();
	}
	
	/**
	 * Null, empty or unparsable bytes leave protoDb null, so fromProtoBuf empties the map; a parse
	 * error is logged, not thrown.
	 */
	public GuildPlayerPrivateShop fromBytes(byte[] bin)
	{
		DBProtocolsForServer.GuildPrivateShopDB protoDb = null;
		if (bin != null && bin.length > 0)
		{
			try
			{
				protoDb = DBProtocolsForServer.GuildPrivateShopDB.parseFrom(bin);
			}
			catch (InvalidProtocolBufferException e)
			{
				logger.error("{}", ExceptionUtils.getStackTrace(e));
			}
		}
		
		return fromProtoBuf(protoDb);
	}

	public DBProtocolsForServer.GuildPrivateShopDB toProtoBuf()
	{
		DBProtocolsForServer.GuildPrivateShopDB.Builder builder = DBProtocolsForServer.GuildPrivateShopDB.newBuilder();
		
		if (this.goodId_Goods != null)
		{
			Iterator<Map.Entry<Integer, GuildPrivateGood>> iter = this.goodId_Goods.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry<Integer, GuildPrivateGood> entry = (Map.Entry<Integer, GuildPrivateGood>)iter.next();
				DBProtocolsForServer.GuildPrivateGoodDB.Builder goodBuilder = DBProtocolsForServer.GuildPrivateGoodDB.newBuilder();
				
				goodBuilder.setGoodId((entry.getKey().intValue()));
				// Each value is written as is; unlike the exchange shop there is no null check on
				// the record.
				goodBuilder.setBuyCount(entry.getValue().getBuyCount());
				goodBuilder.setBuyTime(entry.getValue().getBuyTime());
				goodBuilder.setNextRefreshTime(entry.getValue().getNextRefreshTime());
				
				builder.addGuildPrivateGoodDBs(goodBuilder);
			}
		}
		
		return builder.build();
	}
	
	public GuildPlayerPrivateShop fromProtoBuf(DBProtocolsForServer.GuildPrivateShopDB proto)
	{
		// Clears first so a null proto leaves an empty map; duplicate goods ids in the proto keep
		// the later record.
		goodId_Goods.clear();

		if (proto != null)
		{
			if (proto.getGuildPrivateGoodDBsList() != null)
			{
				Iterator<DBProtocolsForServer.GuildPrivateGoodDB> iter = proto.getGuildPrivateGoodDBsList().iterator();
				while (iter.hasNext())
				{
					DBProtocolsForServer.GuildPrivateGoodDB goodProto = iter.next();
					if (goodProto != null)
					{
						GuildPrivateGood good = new GuildPrivateGood();
						good.setBuyCount(goodProto.getBuyCount());
						good.setBuyTime(goodProto.getBuyTime());
						good.setNextRefreshTime(goodProto.getNextRefreshTime());
						
						goodId_Goods.put(goodProto.getGoodId(), good);
					}
				}
			}
		}
		
		return this;
	}
}
