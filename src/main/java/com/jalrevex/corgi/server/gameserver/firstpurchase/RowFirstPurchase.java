/*
 * Loads the goods ids a player has already bought once into the list of FirstPurchase when the
 * player is read, using slot queryIndex of vps and vrs.
 */
package com.jalrevex.corgi.server.gameserver.firstpurchase;

import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class RowFirstPurchase
{
	/**
	 * Reads back the goods ids FirstPurchaseManger.addData writes.
	 */
	public static void selectFirstPurchase(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
			throws SQLException
	{
		String sql = "select goods_id from first_purchase where player_id=?";
		vps[queryIndex] = con.prepareStatement(sql);

		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		CachedRowSet rs = vrs[queryIndex];
		if (rs != null)
		{
			// Appended without a duplicate check; a null rowset leaves the list unchanged.
			while (rs.next())
				playerNode.getPlayerInfo().getFirstPurchase().getFirstPurchaseList().add(rs.getInt("goods_id"));
		}
	}
}
