/*
 * Reads and writes a player's consumable amounts in the consumable table, inside a transaction
 * that works through the shared slot arrays. selectPrivate builds a fresh ConsumableData from the
 * player's rows and installs it on the PlayerNode. insertPrivateList writes the in-memory map back
 * as one multi-row insert when a player is created. Both put their statement in vps[queryIndex],
 * where the transaction runner closes it.
 */
package com.jalrevex.gamedata.player.consume;

import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

/**
 *@Description consumable表的读取和建号时的写入
 */
public class RowConsumable
{
	/**
	 * Loads all of the player's consumables; the player's ConsumableData is replaced.
	 */
	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode) throws SQLException
	{
		String sql = "select consumable_id, amount from consumable where player_id=?";
		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		ConsumableData consumableData = new ConsumableData();
		// A null row set is treated like no rows, so the player still gets an empty
		// ConsumableData.
		while (vrs[queryIndex] != null && vrs[queryIndex].next())
		{
			int amount = vrs[queryIndex].getInt("amount");
			// Only positive amounts are kept, as in ConsumableData.
			if (amount > 0)
			{
				consumableData.getConsumables().put(vrs[queryIndex].getInt("consumable_id"), amount);
			}
		}
		// The data is installed only after the loop, so an SQLException while reading leaves the
		// player's previous data in place.
		playerNode.getPlayerInfo().setConsumableData(consumableData);
	}

	/**
	 * Writes every consumable the new player holds; with none there is nothing to write.
	 */
	public static boolean insertPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int playerId, PlayerNode playerNode)
			throws SQLException
	{
		Map<Integer, Integer> consumables = playerNode.getPlayerInfo().getConsumableData().getConsumables();
		if (consumables.isEmpty())
		{
			// Returning early avoids building an insert with no value tuples, and it counts as
			// success.
			return true;
		}

		StringBuilder sql = new StringBuilder("insert into consumable(player_id, consumable_id, amount) values");
		// There are three parameters per entry, in column order. For example, two consumables give
		// "values(?, ?, ?), (?, ?, ?)" and six parameters.
		Object[] params = new Object[consumables.size() * 3];
		int i = 0;
		for (Map.Entry<Integer, Integer> entry : consumables.entrySet())
		{
			// i advances by three per entry, so it is 0 only on the first tuple, which gets no
			// leading comma.
			sql.append(i == 0 ? "(?, ?, ?)" : ", (?, ?, ?)");
			params[i++] = playerId;
			params[i++] = entry.getKey();
			params[i++] = entry.getValue();
		}
		vps[queryIndex] = con.prepareStatement(sql.toString());
		return DBEasy.doPrivateUpdate(vps[queryIndex], sql.toString(), params);
	}
}
