/*
 * Holds one guild's public shop: the time of its last refresh and, per goods id, the set of player
 * ids recorded against that goods. refresh rebuilds the goods map from GuildPublicShopConfig when
 * a refresh is due, drawing one goods id from each goods pack in the show pack chosen by guild
 * level. toProtoBuf/toBytes and fromBytes/fromProtoBuf convert the same two pieces of state to and
 * from DBProtocolsForServer.GuildPublicShopDB. The map is a ConcurrentHashMap and each player set
 * is a ConcurrentSkipListSet.
 */
package com.jalrevex.corgi.server.gameserver.guild.data;

import ClientServerCommon.GuildPublicShopConfig;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.common.ValueRandomer;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.common.ServerUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuildPublicShop
{
	/**
	 * log
	 */
	private static Logger logger = LoggerFactory.getLogger(GuildPublicShop.class);

	/**
	 * 上次刷新时间
	 */
	private long lastRefreshTime;

	/**
	 * 每种商品公共配置信息
	 * @property playerIds 已经购买的玩家列表,{基本购买信息}
	 */
	public static class GuildPublicGoods
	{
		/**
		 * Player ids are unique and kept sorted, so adding the same player twice leaves one entry.
		 */
		private ConcurrentSkipListSet<Integer> playerIds = new ConcurrentSkipListSet<Integer>();

		public ConcurrentSkipListSet<Integer> getPlayerIds()
		{
			return playerIds;
		}

		public void setPlayerIds(ConcurrentSkipListSet<Integer> playerIds)
		{
			this.playerIds = playerIds;
		}
	}

	/// <summary>
	/// id->商品记录
	/// </summary>
	private ConcurrentHashMap<Integer, GuildPublicGoods> goodId_Goods = new ConcurrentHashMap<Integer, GuildPublicGoods>();

	/**
	 * Returns true only when ServerUtil.isNeedRefresh reports, from the configured refresh time
	 * and lastRefreshTime, that a refresh is due. The map is then cleared before the new goods are
	 * drawn, so all player sets recorded for the old goods are discarded.
	 */
	public boolean refresh(GuildPublicShopConfig shopConfig, int guildLevel)
	{
		if (ServerUtil.isNeedRefresh(shopConfig.get_RefreshDateTime(), lastRefreshTime))
		{
			goodId_Goods.clear();

			// 抽出等级对应的商品包
			GuildPublicShopConfig.ShowPack showPackCfg = null;

			// The loop does not break, so if several show packs share this guild level, the last
			// matching one wins.
			for (int i = 0; i < shopConfig.Get_ShowPacksCount(); i++)
			{
				if (guildLevel == shopConfig.Get_ShowPacksByIndex(i).get_GuildLevel())
				{
					showPackCfg = shopConfig.Get_ShowPacksByIndex(i);
				}
			}

			// With no exact level match, the last show pack is used; this needs the config to hold
			// at least one show pack, since a count of 0 would ask for index -1.
			if (showPackCfg == null)
			{
				showPackCfg = shopConfig.Get_ShowPacksByIndex(shopConfig.Get_ShowPacksCount() - 1);
			}

			// 随机生成商品信息
			for (int i = 0; i < showPackCfg.Get_PacksCount(); i++)
			{
				int packId = showPackCfg.Get_PacksByIndex(i);
				GuildPublicShopConfig.GoodsPack goodsPackConfig = shopConfig.GetGoodsPackById(packId);
				if (goodsPackConfig == null)
				{
					logger.error("guild public shop goods pack is invalid, Id : {}", packId);
				}
				else
				{
					// A missing goods pack is logged and skipped, so the shop can end up with
					// fewer goods than the show pack lists.
					int goodsId = randomGoodsId(goodsPackConfig);
					GuildPublicShopConfig.GuildPublicGoods goodsConfig = shopConfig.GetGoodsById(goodsId);
					if (goodsConfig == null)
					{
						logger.error("guild piblic shop goods is invalid , Id : {}", goodsId);

					}
					else
					{
						// Keyed by goods id, so if two packs draw the same goods id, only one
						// entry remains, with an empty player set.
						goodId_Goods.put(goodsId, new GuildPublicGoods());
					}
				}
			}

			// 更新刷新时间
			lastRefreshTime = System.currentTimeMillis();
			// lastRefreshTime is taken from the wall clock after the draw, and it is the value the
			// next isNeedRefresh check compares against.
			return true;
		}
		return false;
	}

	/**
	 * Draws one goods id from a goods pack, registering each weight value in the pack together
	 * with its goods id.
	 */
	private int randomGoodsId(GuildPublicShopConfig.GoodsPack goodsPackConfig)
	{
		ValueRandomer random = new ValueRandomer();

		for (int i = 0; i < goodsPackConfig.Get_GoodsWeightsCount(); i++)
		{
			random.addValue(goodsPackConfig.Get_GoodsWeightsByIndex(i).get_WeightValue(),
					goodsPackConfig.Get_GoodsWeightsByIndex(i).get_GoodsId());
		}

		// Called once all pairs are added and before RandomData, so the draw sees the whole pack.
		random.SetTotalValue();

		// RandomData returns an Object; the stored values are goods ids, hence the cast to
		// Integer.
		return (Integer)random.RandomData();
	}

	public long getLastRefreshTime()
	{
		return lastRefreshTime;
	}

	public void setLastRefreshTime(long lastRefreshTime)
	{
		this.lastRefreshTime = lastRefreshTime;
	}

	public ConcurrentHashMap<Integer, GuildPublicGoods> getGoodId_Goods()
	{
		return goodId_Goods;
	}

	public void setGoodId_Goods(ConcurrentHashMap<Integer, GuildPublicGoods> goodId_Goods)
	{
		this.goodId_Goods = goodId_Goods;
	}

	public byte[] toBytes()
	{
		return this.toProtoBuf().toByteArray();
	}

	/**
	 * A null or empty array, or one that fails to parse (the error is logged), leaves protoDb
	 * null, and fromProtoBuf(null) resets this shop to time 0 and no goods. Returns this same
	 * instance, not a new one.
	 */
	public GuildPublicShop fromBytes(byte[] bin)
	{
		DBProtocolsForServer.GuildPublicShopDB protoDb = null;
		if (bin != null && bin.length > 0)
		{
			try
			{
				protoDb = DBProtocolsForServer.GuildPublicShopDB.parseFrom(bin);
			}
			catch (InvalidProtocolBufferException e)
			{
				logger.error("{}", ExceptionUtils.getStackTrace(e));
			}
		}
		return fromProtoBuf(protoDb);
	}

	public DBProtocolsForServer.GuildPublicShopDB toProtoBuf()
	{
		DBProtocolsForServer.GuildPublicShopDB.Builder builder = DBProtocolsForServer.GuildPublicShopDB.newBuilder();
		builder.setLastRefershTime(lastRefreshTime);
		if (goodId_Goods != null)
		{
			for (Map.Entry<Integer, GuildPublicGoods> kv : goodId_Goods.entrySet())
			{
				DBProtocolsForServer.GuildPublicGoodDB.Builder goodBuilder = DBProtocolsForServer.GuildPublicGoodDB
						.newBuilder();
				goodBuilder.setGoodId(kv.getKey());

				// A goods entry with a null value or null player set is still written, carrying
				// only its goods id.
				if (kv.getValue() != null && kv.getValue().getPlayerIds() != null)
				{
					goodBuilder.addAllPlayerIds(kv.getValue().getPlayerIds());
				}
				builder.addGuildPublicGoodDBs(goodBuilder);
			}
		}
		return builder.build();
	}

	public GuildPublicShop fromProtoBuf(DBProtocolsForServer.GuildPublicShopDB proto)
	{
		// State is reset first so fields the proto lacks do not keep values from before the load.
		lastRefreshTime = 0L;
		goodId_Goods.clear();
		if (proto != null)
		{
			setLastRefreshTime(proto.getLastRefershTime());
			if (proto.getGuildPublicGoodDBsList() != null)
			{
				for (DBProtocolsForServer.GuildPublicGoodDB goodProto : proto.getGuildPublicGoodDBsList())
				{
					// Each goods id read replaces any earlier entry with the same id; the player
					// ids are added into the fresh set created by new GuildPublicGoods.
					if (goodProto != null && goodProto.getPlayerIdsList() != null)
					{
						GuildPublicGoods good = new GuildPublicGoods();
						good.getPlayerIds().addAll(goodProto.getPlayerIdsList());
						goodId_Goods.put(goodProto.getGoodId(), good);
					}
				}
			}
		}
		return this;
	}
}
