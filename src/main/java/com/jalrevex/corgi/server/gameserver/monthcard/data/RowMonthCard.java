/*
 * Loads a player's month-card map from the month_card table. The stored blob is a MonthCardDB
 * protobuf, the same shape MonthCardInfo.toDBBuffer produces, and each entry becomes a
 * OneMonthCardInfo in the player's map. A player without a row gets a zeroed record for each
 * configured card instead.
 */
package com.jalrevex.corgi.server.gameserver.monthcard.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MonthCardConfig;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowMonthCard
{
	private static Logger logger = LoggerFactory.getLogger(RowMonthCard.class);
	
	/**
	 * Uses slot queryIndex of the caller's statement and row-set arrays and leaves the new
	 * statement and row set there.
	 */
	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode, ConfigDatabase cd)
			throws SQLException
	{
		MonthCardInfo monthCardInfo = playerNode.getPlayerInfo().getMonthCardInfo();
		MonthCardConfig config = cd.get_MonthCardConfig();
		// Without the config no query runs and the map is left untouched.
		if (config == null)
		{
			logger.error("load monthCard config error. monthCard config is null.");
			return;
		}
		
		String sql = String.format("select player_id,month_card_blob from month_card where player_id =?");
		vps[queryIndex] = con.prepareStatement(sql);
		// Closes whatever row set an earlier query left in this slot before replacing it.
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] {playerNode.getPlayerId()});
		if (vrs[queryIndex] != null)
		{
			CachedRowSet rs = vrs[queryIndex];
			// Only the first row for the player is read.
			if (rs != null && rs.next())
			{
				byte[] month_card_blob = rs.getBytes("month_card_blob");
				
				DBProtocolsForServer.MonthCardDB.Builder monthCardDBBuilder = DBProtocolsForServer.MonthCardDB.newBuilder();
				
				try
				{
					// If the blob fails to parse, the exception is logged and nothing is added
					// from it, since the loop runs only after mergeFrom succeeds.
					monthCardDBBuilder.mergeFrom(month_card_blob);
					
					for (int i = 0; i < monthCardDBBuilder.getMonthCardInfoCount(); i++)
					{
						DBProtocolsForServer.MonthCardDB.OneMonthCardInfoDB oneMonthCardInfo = monthCardDBBuilder.getMonthCardInfo(i);
						
						int month_card_id = oneMonthCardInfo.getMonthCardId();
						int month_card_type = oneMonthCardInfo.getMonthCardType();
						int remain_dates = oneMonthCardInfo.getRemainDates();
						int buyRewardCount = oneMonthCardInfo.getBuyRewardCount();
						int pickCount = oneMonthCardInfo.getPickCounter();
						long lastPickTime = oneMonthCardInfo.getLastPickTime();
						int everTotal = oneMonthCardInfo.getEverTotal();
						int freePickCount = oneMonthCardInfo.getFreePickCounts();
						OneMonthCardInfo oneMonthCardInfo1 =
							new OneMonthCardInfo(month_card_id, month_card_type, remain_dates, buyRewardCount, pickCount, lastPickTime, everTotal, freePickCount);
						// Entries with the same id overwrite each other, so the last one in the
						// blob wins.
						monthCardInfo.getMonthCardInfos().put(month_card_id, oneMonthCardInfo1);
					}
				}
				catch (InvalidProtocolBufferException e)
				{
					logger.error(ExceptionUtils.getMessage(e));
				}
			}
			else
			{
				// These seeded records exist only in memory here; unlike MonthCardManager.init,
				// this path does not persist them.
				final int count = cd.get_MonthCardConfig().Get_monthCardsCount();
				for (int i = 0; i < count; i++)
				{
					final MonthCardConfig.MonthCard monthCard = cd.get_MonthCardConfig().Get_monthCardsByIndex(i);
					final int month_card_id = monthCard.get_id();
					final OneMonthCardInfo oneMonthCardInfo = new OneMonthCardInfo(month_card_id, monthCard.get_type(), 0, 0, 0, 0, 0, 0);
					monthCardInfo.getMonthCardInfos().put(month_card_id, oneMonthCardInfo);
				}
			}
		}
	}
	
}
