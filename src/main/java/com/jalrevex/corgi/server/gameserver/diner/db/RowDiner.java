/*
 * Loads one player's diner state from the first diner_info row of that player into the in-memory
 * DinerData and RecordDinerData. The query uses the caller's shared statement and row-set arrays
 * at queryIndex, so the slot's old row set is closed before it is replaced. The hired diners come
 * from a protobuf blob and the records from a delimited text column, and each of the two is read
 * on its own.
 */
package com.jalrevex.corgi.server.gameserver.diner.db;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.gameserver.diner.data.Diner;
import com.jalrevex.corgi.server.gameserver.diner.data.DinerData;
import com.jalrevex.corgi.server.gameserver.diner.data.RecordDiner;
import com.jalrevex.corgi.server.gameserver.diner.data.RecordDinerData;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowDiner
{
	private static final Logger logger = LoggerFactory.getLogger(RowDiner.class);

	/**
	 * Reads back what DinerMgr.renewDinerData stores: the hired diners, grouped by quality type,
	 * and the per-quality-type records.
	 */
	public static void selectDiners(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
			throws SQLException
	{
		String sql = "select * from diner_info where player_id=?";
		vps[queryIndex] = con.prepareStatement(sql);

		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		CachedRowSet rs = vrs[queryIndex];
		// Only the first row is read. With no row or a null row set, both data objects keep
		// whatever they already hold.
		if (rs != null && rs.next())
		{
			DinerData dinerData = playerNode.getPlayerInfo().getDinerInfoData().getDinerData();
			byte[] hireDinerBytes = rs.getBytes("hire_diner_data");
			if (hireDinerBytes != null)
			{
				try
				{
					CommonProtocols.HireDinerData hireDinerData = CommonProtocols.HireDinerData.parseFrom(hireDinerBytes);
					for (CommonProtocols.HiredDiner hiredDiner : hireDinerData.getHireDinersList())
					{
						Diner diner = new Diner().fromProtoBuffer(hiredDiner);
						// Diners are grouped by quality type and each list is created on first
						// use, so the map holds only quality types that have at least one hired
						// diner.
						ArrayList<Diner> diners = dinerData.getDiners().get(diner.getQualityType());
						if (diners == null)
						{
							diners = new ArrayList<Diner>();
							dinerData.getDiners().put(diner.getQualityType(), diners);
						}
						diners.add(diner);
					}
				}
				catch (InvalidProtocolBufferException e)
				{
					// A blob that fails to parse is only logged. No diners are added, and the
					// records below are still loaded.
					logger.error("load hire_diner_data failed, playerId = {}", playerNode.getPlayerId());
				}
			}

			RecordDinerData recordDinerData = playerNode.getPlayerInfo().getDinerInfoData().getRecordDinerData();
			String records = rs.getString("record_diner_data");
			// Records are split by '|', their fields by ',' and the diner ids by '_'. For example,
			// '2,100,200,5_7' gives quality type 2, reset time 100, refresh time 200 and diner ids
			// 5 and 7.
			if (records != null && records.trim().length() != 0)
			{
				for (String record : records.split("\\|"))
				{
					// The limit -1 keeps a trailing empty field, so '2,100,200,' gives an empty
					// parts[3] and no ids rather than a shorter array.
					String[] parts = record.split(",", -1);
					// getRecordDiner stores the record the first time a quality type is seen. A
					// quality type listed twice therefore adds its ids to the same record, and the
					// later times overwrite the earlier ones.
					RecordDiner recordDiner = recordDinerData.getRecordDiner(Integer.parseInt(parts[0]));
					recordDiner.setLastResetTime(Long.parseLong(parts[1]));
					recordDiner.setLastRefreshTime(Long.parseLong(parts[2]));
					if (parts[3].length() != 0)
					{
						for (String dinerId : parts[3].split("_"))
						{
							recordDiner.getDinerIds().add(Integer.valueOf(dinerId));
						}
					}
				}
			}
		}
	}
}
