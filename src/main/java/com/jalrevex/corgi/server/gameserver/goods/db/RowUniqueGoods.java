/*
 * Loads every unique_goods row of the player into the player's unique goods map. It uses the
 * statement and row set slots at queryIndex of the caller's arrays.
 */
package com.jalrevex.corgi.server.gameserver.goods.db;

import com.jalrevex.corgi.server.gameserver.goods.data.Goods;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class RowUniqueGoods
{
	/**
	 * Reads back the rows UniqueGoodsDB.addUniqueGoods writes, one goods per goods id.
	 */
	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
			throws SQLException
	{
		String sql = "select * from unique_goods where player_id=?";
		vps[queryIndex] = con.prepareStatement(sql);

		// Closes any row set left in this slot before a new one replaces it.
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		CachedRowSet rs = vrs[queryIndex];
		// A null row set loads nothing and leaves the map as it was.
		if (rs != null)
		{
			while (rs.next())
			{
				Goods goods = new Goods();
				goods.setGoodsId(rs.getInt("goods_id"));
				goods.setIndex(rs.getInt("status_index"));
				goods.setAlreadyBuyCount(rs.getInt("amount"));
				goods.setNextOpenTime(rs.getLong("next_open_time"));
				goods.setBuyGoodsTime(rs.getString("buy_goods_time"));
				// Keyed by goods id, so a repeated id keeps the last row read; entries already in
				// the map stay unless a row overwrites them.
				playerNode.getPlayerInfo().getUniqueGoodsData().getUniqueGoods().put(goods.getGoodsId(), goods);
			}
		}
	}
}
