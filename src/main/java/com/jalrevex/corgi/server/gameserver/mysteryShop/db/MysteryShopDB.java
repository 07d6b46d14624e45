/*
 * Saves and reloads one player's mystery shop of a given type in the mystery_shop table. Saving
 * writes the refresh count, the last refresh and reset times, and the goods list through an
 * asynchronous replace. The goods list is serialized as a protobuf message and hex-encoded.
 * Loading reads those columns back synchronously, rebuilds a MysteryShop, and adds a MysteryGood
 * for each stored goods entry in stored order.
 */
package com.jalrevex.corgi.server.gameserver.mysteryShop.db;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.mysteryShop.data.struct.MysteryGood;
import com.jalrevex.corgi.server.gameserver.mysteryShop.data.struct.MysteryShop;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MysteryShopDB{
	private static final Logger logger = LoggerFactory.getLogger(MysteryShopDB.class);

	/**
	 * The event key is built from the player id, the constant 1601 and the shop type, in the same
	 * layout as the counter table's key. The statement is queued on the game database client
	 * rather than run on the caller's thread.
	 */
	public static void updateMysteryShop(final int playerId, final MysteryShop shop){
		String sql = String.format("replace into mystery_shop(player_id,shop_type,refresh_times,last_refresh_time,goodsInfo, last_reset_time) values(%d,%d,%d,%d,%s, %d)", 
			playerId, shop.getShopType(), shop.getRefreshTimes(), shop.getLastRefreshTime(), ServerUtil.toHexString(shop.genGoodsInfoForDB().toByteArray()),shop.getLastResetTime());
		
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 1601, shop.getShopType()), playerId, sql);
	}

	/**
	 * Returns null when there is no row set, no matching row, or an SQLException while reading.
	 * Only a read of the first row that gets through without an SQL error yields a shop. This
	 * differs from the counter loader, which can return a partly built group.
	 */
	public static MysteryShop loadMysteryShop(int playerId, int type){
		String sql = String.format("select refresh_times,last_refresh_time,goodsInfo,last_reset_time from mystery_shop where player_id=%d and shop_type=%d", playerId, type);
		CachedRowSet rs = null;
		try{
			rs = ServerDataGS.dbCluster.getGameDBClient().executeQuery(sql);
			if (rs != null){
				if (rs.next()){					
					MysteryShop data = new MysteryShop(type);
					data.setRefreshTimes(rs.getInt("refresh_times"));
					data.setLastRefreshTime(rs.getLong("last_refresh_time"));
					data.setLastResetTime(rs.getLong("last_reset_time"));
					
					DBProtocolsForServer.MysteryShopGoods.Builder builder = DBProtocolsForServer.MysteryShopGoods.newBuilder();
					try{
						// A null goodsInfo leaves the shop with no goods. A blob that fails to
						// parse is only logged, and the timing fields already set on the shop are
						// kept.
						if(rs.getBytes("goodsInfo") != null)
							builder.mergeFrom(rs.getBytes("goodsInfo"));
					}catch(InvalidProtocolBufferException e){
						logger.error("load player mystery shop data failed.{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
					}
					
					// Each stored entry becomes a MysteryGood built from its goods id and its
					// buyOrNot value, added in the order stored.
					for(DBProtocolsForServer.MysteryShopGoods.GoodsInfo g : builder.getGoodsInfosList()){
						data.addGoods(new MysteryGood(g.getGoodsId(), g.getBuyOrNot()));
					}
					return data;
				}
			}else{
				return null;
			}		
		}catch (SQLException e){
			logger.error("load player mystery shop data failed.{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
		}finally{
			if (rs != null){
				try{
					rs.close();
				}catch (SQLException e){
					logger.error("load player mystery shop data failed.{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
				}
			}
		}
		return null;
	}

}
