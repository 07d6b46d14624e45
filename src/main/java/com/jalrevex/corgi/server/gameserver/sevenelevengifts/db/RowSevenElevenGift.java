/*
 * Reads and writes the seven_eleven_gift table, which holds one row per account keyed by the
 * player_id column, mapping its columns to and from SevenElevenGift. Most methods run inside a
 * caller's transaction: each prepares its statement into vps at the given slot, closes any row set
 * already held in vrs at that slot, and leaves the new result there. rowSevenElevenGift instead
 * runs its own query through the manager database client and stores the record in the player's
 * info.
 */
package com.jalrevex.corgi.server.gameserver.sevenelevengifts.db;

import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.data.SevenElevenGift;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowSevenElevenGift
{
	private static final Logger logger = LoggerFactory.getLogger(RowSevenElevenGift.class);
	
	public static SevenElevenGift selectSevenElevenGift(int index, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int accountId)
			throws SQLException
	{
		// Only the first matching row is read; the method returns null when the account has no row
		// or the query gives no row set.
		String sql = "select * from seven_eleven_gift where player_id = ? limit 1";
		vps[index] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, index);
		vrs[index] = DBEasy.doPrivateQuery(vps[index], sql, new Object[] {accountId});

		SevenElevenGift gift = null;
		if(vrs[index] != null)
		{
			CachedRowSet rs = vrs[index];
			if(rs.next())
			{
				gift = new SevenElevenGift();

				gift.setPlayerId(accountId);
				gift.setDeviceId(rs.getString("device_id"));
				gift.setHundredPos(rs.getInt("hundred_pos"));
				gift.setDecadePos(rs.getInt("decade_pos"));
				gift.setUnitPos(rs.getInt("unit_pos"));
				gift.setNowPos(rs.getInt("now_pos"));
				gift.setConvertType(rs.getInt("convert_type"));
				gift.setGoldQuantity(rs.getInt("gold_quantity"));
				gift.setConvertArea(rs.getInt("convert_area"));
				// A null exchange code or area name is skipped, so the new object keeps its own
				// default for that field.
				if(rs.getString("exchang_code")!=null){
					gift.setExchageCode(rs.getString("exchang_code"));
				}
				
				if(rs.getString("convert_areaName")!=null){
					gift.setConvertAreaName(rs.getString("convert_areaName"));
				}
			}
		}
		return gift;
	}

	// 读取玩家的 SevenElevenGift 数据并存入玩家信息
	public static void rowSevenElevenGift(PlayerNode playerNode)
	{

		// The account id is an int, so it is joined into the SQL text rather than bound as a
		// parameter.
		int accountId = ServerUtil.getAccountId(playerNode.getPlayerId());
		String sql = "select * from seven_eleven_gift where player_id = " + accountId + " limit 1";
		CachedRowSet rs = null;

		try
		{
			rs = ServerDataGS.dbCluster.getManagerDbClient().executeQuery(sql);

			SevenElevenGift gift = null;
			// When no row exists, the player's stored gift is left as it was.
			if(rs != null && rs.next())
			{
				gift = new SevenElevenGift();

				gift.setPlayerId(accountId);
				gift.setDeviceId(rs.getString("device_id"));
				gift.setHundredPos(rs.getInt("hundred_pos"));
				gift.setDecadePos(rs.getInt("decade_pos"));
				gift.setUnitPos(rs.getInt("unit_pos"));
				gift.setNowPos(rs.getInt("now_pos"));
				gift.setConvertType(rs.getInt("convert_type"));
				gift.setGoldQuantity(rs.getInt("gold_quantity"));
				gift.setConvertArea(rs.getInt("convert_area"));
				if(rs.getString("exchang_code")!=null){
					gift.setExchageCode(rs.getString("exchang_code"));
				}
				
				if(rs.getString("convert_areaName")!=null){
					gift.setConvertAreaName(rs.getString("convert_areaName"));
				}
				
				playerNode.getPlayerInfo().setTempSsevenElevenGift(gift);
			}
		}
		catch(SQLException e)
		{
			logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
		}
		finally
		{
			// This method opened the row set itself, so it closes it here, unlike the slot-based
			// methods, which leave their row sets in vrs.
			if(rs != null)
			{
				try
				{
					rs.close();
				}
				catch(SQLException e)
				{
					logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
				}
			}
		}
	}

	// 设备ID是否被使用
	public static boolean isDeviceIdUsed(int index, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String deviceId) throws SQLException
	{
		// Counts rows across all accounts that share this device id, and returns true as soon as
		// the count is above zero.
		String sql = "select count(*) from seven_eleven_gift where device_id = ? limit 1";
		vps[index] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, index);
		vrs[index] = DBEasy.doPrivateQuery(vps[index], sql, new Object[] {deviceId});

		if(vrs[index] != null && vrs[index].next())
		{
			int count = vrs[index].getInt(1);

			if( count > 0)
			{
				return true;
			}
		}
		return false;
	}

	// 玩家是否在数据库中已存在
	public static boolean isPlayerUsed(int index, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int playerId) throws SQLException
	{
		int accountId = ServerUtil.getAccountId(playerId);
		String sql = "select count(*) as count from seven_eleven_gift where player_id = ? limit 1";
		vps[index] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, index);
		vrs[index] = DBEasy.doPrivateQuery(vps[index], sql, new Object[] {accountId});

		if(vrs[index] != null && vrs[index].next())
		{
			int count = vrs[index].getInt("count");

			if(count > 0)
			{
				return true;
			}
		}
		return false;
	}

	// 插入一个 SevenElevenGift 信息
	public static boolean insertPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, SevenElevenGift gift)
			throws SQLException
	{
		// convert_areaName is not in the column list, so a new row keeps that column's default
		// until updatePrivate writes it. String.format gets no arguments here and returns the text
		// unchanged.
		String sql = String.format("insert into seven_eleven_gift (player_id, device_id" +
				",hundred_pos,decade_pos,unit_pos,now_pos,convert_type,gold_quantity,exchang_code,convert_area) values ( ?,?,?,?,?,?,?,?,?,? )");

		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, queryIndex);
		boolean ret = DBEasy.doPrivateUpdate(vps[queryIndex], sql, new Object[] {
				gift.getPlayerId(),
				gift.getDeviceId(),
				gift.getHundredPos(),
				gift.getDecadePos(),
				gift.getUnitPos(),
				gift.getNowPos(),
				gift.getConvertType(),
				gift.getGoldQuantity(),
				gift.getExchageCode(),
				gift.getConvertArea()});
		return ret;
	}

	// 更新一个 SevenElevenGift 信息
	public static boolean updatePrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, SevenElevenGift gift)
			throws SQLException
	{
		// The row is matched on both account and device id, so a gift whose device id differs from
		// the stored one updates no row.
		String sql = "update seven_eleven_gift set hundred_pos=?, " +
				"decade_pos=?, " +
				"unit_pos=?, " +
				"now_pos=?, " +
				"convert_type=?, " +
				"gold_quantity=?, " +
				"exchang_code=?," +
				"convert_area=?, " +
				"convert_areaName = ? where player_id = ? and device_id = ?";

		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, queryIndex);
		// A null exchange code or area name is written as an empty string; callers in this
		// document ignore the returned flag.
		boolean ret = DBEasy.doPrivateUpdate(vps[queryIndex], sql, new Object[] {
				gift.getHundredPos(),
				gift.getDecadePos(),
				gift.getUnitPos(),
				gift.getNowPos(),
				gift.getConvertType(),
				gift.getGoldQuantity(),
				gift.getExchageCode()==null?"":gift.getExchageCode(),
				gift.getConvertArea(),
				gift.getConvertAreaName()==null?"":gift.getConvertAreaName(),
				gift.getPlayerId(),
				gift.getDeviceId()});
		return ret;
	}
}
