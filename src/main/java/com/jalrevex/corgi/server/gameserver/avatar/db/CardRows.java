package com.jalrevex.corgi.server.gameserver.avatar.db;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.avatar.data.Card;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import javax.sql.rowset.CachedRowSet;

/**
 * The rows of one kind of a player's cards (RowAvatar, RowEquipment, RowSkill): cards with a row of
 * their own in the card table, and a count per resource of basic cards in the basic table, which
 * get a fresh guid each on loading. withBreakthrough: the card table keeps breakthought_level.
 * The add/remove/update writes after the loaders keep a card table with breakthought_level (avatar,
 * equipment) and its basic table up to date: asynchronous, keyed by the player id.
 */
public class CardRows
{
	public static <T extends Card> void select(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int playerId,
		String table, boolean withBreakthrough, IntFunction<T> genNew, Consumer<T> add) throws SQLException
	{
		String sql = "select guid, resource_id, level, experience" + (withBreakthrough ? ", breakthought_level" : "") + " from " + table
			+ " where player_id=? AND status_did_delete=0";
		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerId });

		while (vrs[queryIndex] != null && vrs[queryIndex].next())
		{
			CachedRowSet rs = vrs[queryIndex];
			Guid guid = Guid.genNewGuid(rs.getString("guid"));
			if (null == guid)
			{
				continue;
			}
			T card = genNew.apply(rs.getInt("resource_id"));
			card.setGuid(guid);
			card.setLevel(rs.getInt("level"));
			card.setExperience(rs.getInt("experience"));
			if (withBreakthrough)
				card.setBreakthoughtLevel(rs.getInt("breakthought_level"));
			// A row of its own means the card no longer counts as basic.
			card.setFromBasic(false);
			add.accept(card);
		}
	}

	/**
	 * Each basic row of amount n calls addBasic n times with its resource id.
	 */
	public static void selectBasic(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int playerId, String basicTable,
		IntConsumer addBasic) throws SQLException
	{
		String sql = "select resource_id, amount from " + basicTable + " where player_id=?";
		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerId });

		while (vrs[queryIndex] != null && vrs[queryIndex].next())
		{
			int resourceId = vrs[queryIndex].getInt("resource_id");
			int amount = vrs[queryIndex].getInt("amount");
			for (int i = 0; i < amount; i++)
			{
				addBasic.accept(resourceId);
			}
		}
	}

	/**
	 * Rows of a new player's cards that are not basic cards; false as soon as one insert fails.
	 */
	public static boolean insert(int queryIndex, Connection con, PreparedStatement[] vps, PlayerNode playerNode, String table,
		boolean withBreakthrough, List<? extends Card> cards) throws SQLException
	{
		int playerId = playerNode.getPlayerId();
		String sql = "insert into " + table + " (guid,player_id,resource_id,level,experience" + (withBreakthrough ? ",breakthought_level" : "")
			+ ",status_did_delete,create_time) values (?,?,?,?,?" + (withBreakthrough ? ",?" : "") + ",0,?)";
		vps[queryIndex] = con.prepareStatement(sql);
		String createTimeStr = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), System.currentTimeMillis(), 1);
		for (Card card : cards)
		{
			if (Card.isBasicCard(playerNode, card))
			{
				continue;
			}
			Object[] values = withBreakthrough
				? new Object[] { card.getGuid().toString(), playerId, card.getResourceId(), card.getLevel(), card.getExperience(), card.getBreakthoughtLevel(), createTimeStr }
				: new Object[] { card.getGuid().toString(), playerId, card.getResourceId(), card.getLevel(), card.getExperience(), createTimeStr };
			if (!DBEasy.doPrivateUpdate(vps[queryIndex], sql, values))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Rows of a new player's basic card counts; false as soon as one write fails.
	 */
	public static boolean insertBasic(int queryIndex, Connection con, PreparedStatement[] vps, int playerId, String basicTable,
		Map<Integer, Integer> basicCounts) throws SQLException
	{
		String sql = "replace into " + basicTable + " (player_id, resource_id, amount) values (?,?,?)";
		vps[queryIndex] = con.prepareStatement(sql);
		for (Map.Entry<Integer, Integer> entry : basicCounts.entrySet())
		{
			if (!DBEasy.doPrivateUpdate(vps[queryIndex], sql, new Object[] { playerId, entry.getKey(), entry.getValue() }))
			{
				return false;
			}
		}
		return true;
	}

	public static void addRow(int playerId, String table, Card card)
	{
		String createTimeStr = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), System.currentTimeMillis(), 1);
		String sql = "insert into " + table + " (guid,player_id,resource_id,level,experience,breakthought_level,status_did_delete,create_time)"
			+ " VALUES (?,?,?,?,?,?,0,?)";
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql, card.getGuid().toString(), playerId,
			card.getResourceId(), card.getLevel(), card.getExperience(), card.getBreakthoughtLevel(), createTimeStr);
	}

	/**
	 * With relDel true the row is deleted. With false it stays, marked with status_did_delete=1.
	 */
	public static void removeRow(int playerId, String table, String guid, boolean relDel)
	{
		String sql;
		if (relDel)
		{
			sql = "delete from " + table + " where player_id=? AND guid=?";
		}
		else
		{
			sql = "update " + table + " set status_did_delete=1 where player_id=? AND guid=?";
		}
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql, playerId, guid);
	}

	public static void updateRow(int playerId, String table, Card card)
	{
		String sql = "update " + table + " set resource_id=?, level=?, experience=?, breakthought_level=? where player_id=? AND guid=?";
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql, card.getResourceId(), card.getLevel(),
			card.getExperience(), card.getBreakthoughtLevel(), playerId, card.getGuid().toString());
	}

	/**
	 * Stores the full count; 0 or less writes nothing.
	 */
	public static void addBasic(int playerId, String basicTable, int resourceId, int amount)
	{
		if (amount > 0)
		{
			String sql = "replace into " + basicTable + " (player_id, resource_id, amount) VALUES (?,?,?)";
			ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql, playerId, resourceId, amount);
		}
	}

	/**
	 * amount is the count left; 0 or less deletes the row.
	 */
	public static void removeBasic(int playerId, String basicTable, int resourceId, int amount)
	{
		if (amount > 0)
		{
			String sql = "update " + basicTable + " set amount=? where player_id=? AND resource_id=?";
			ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql, amount, playerId, resourceId);
		}
		else
		{
			String sql = "delete from " + basicTable + " where player_id=? AND resource_id=?";
			ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql, playerId, resourceId);
		}
	}
}
