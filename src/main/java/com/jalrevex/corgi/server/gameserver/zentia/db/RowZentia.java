/*
 * Loads zentia state from the database into memory: selectPrivate copies one player's zentia row
 * into the ZentiaData held by that player's info, and selectZentiaRank copies the shared
 * zentia_rank row into the ZentiaMgr singleton. Both store the prepared statement and the result
 * rows in the caller's arrays at queryIndex, calling DBEasy.closeRowSet on that slot before the
 * new query. Scalar columns are set directly, protobuf blob columns are parsed into lists or maps,
 * and pipe-separated text columns are split into entries. A blob that fails to parse is logged and
 * rethrown as SQLException.
 */
package com.jalrevex.corgi.server.gameserver.zentia.db;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.zentia.data.ZentiaData;
import com.jalrevex.corgi.server.gameserver.zentia.data.ZentiaMgr;
import com.jalrevex.corgi.server.gameserver.zentia.data.struct.Counter;
import com.jalrevex.corgi.server.gameserver.zentia.data.struct.ZentiaExchange;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowZentia
{
	private static final Logger logger = LoggerFactory.getLogger(RowZentia.class);

	/**
	 * Only the first returned row is read; when the query gives no row set or no row, the player's
	 * ZentiaData keeps its current values. Exchanges and reward ids are added to the existing
	 * collections rather than replacing them, so loading into data that already holds entries
	 * keeps the old ones too.
	 */
	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
			throws SQLException
	{

		String sql = "select * from zentia where player_id=?";
		vps[queryIndex] = con.prepareStatement(sql);

		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		ZentiaData myData = null;
		if (vrs[queryIndex] != null)
		{
			CachedRowSet rs = vrs[queryIndex];
			myData = playerNode.getPlayerInfo().getZentiaData();

			if (rs != null && rs.next())
			{
				myData.setActivityNum(rs.getInt("activity_num"));
				myData.setLastRefreshTime(rs.getLong("last_refresh_time"));
				myData.setCounterLastResetTime(rs.getLong("counter_last_reset_time"));
				myData.setTotalZentiaPoint(rs.getInt("total_zentia_point"));

				byte[] zentiaExchangeDBBytes = rs.getBytes("zentia_exchanges");
				// A null blob leaves the exchange list as it is. A blob that fails to parse throws
				// before the loop runs, so no exchange from it is added, and the load fails.
				if (null != zentiaExchangeDBBytes)
				{
					DBProtocolsForServer.ZentiaExchangeDB.Builder exchangeDb = DBProtocolsForServer.ZentiaExchangeDB.newBuilder();
					try
					{
						exchangeDb.mergeFrom(zentiaExchangeDBBytes);
						for (int i = 0; i < exchangeDb.getZentiaExchangeInfosCount(); i++)
						{
							ZentiaExchange zentiaExchange = ZentiaExchange.fromDBProtoBuf(exchangeDb.getZentiaExchangeInfos(i));
							myData.getZentiaExchanges().add(zentiaExchange);
						}
					}
					catch (InvalidProtocolBufferException e)
					{
						logger.error("load ZentiaExchangeDB failed.", e);
						throw new SQLException("load ZentiaExchangeDB failed.", e);
					}

				}

				byte[] zentiaCounterGroupDBBytes = rs.getBytes("counter_group");
				// Regular counters and system counters go into two separate maps keyed by counter
				// id, so if the blob lists the same id twice the later counter replaces the
				// earlier one. As with the exchange blob, a null column changes nothing and a
				// parse failure aborts the load.
				if (zentiaCounterGroupDBBytes != null)
				{
					DBProtocolsForServer.ZentiaCounterGroupDB.Builder counterGroupDB = DBProtocolsForServer.ZentiaCounterGroupDB.newBuilder();
					try
					{
						counterGroupDB.mergeFrom(zentiaCounterGroupDBBytes);
						Counter counter;
						for (int i = 0; i < counterGroupDB.getCountersCount(); i++)
						{
							counter = Counter.fromDBBuffer(counterGroupDB.getCounters(i));
							myData.getCounterGroup().getCounters().put(counter.getId(), counter);
						}
						for (int i = 0; i < counterGroupDB.getSysCountersCount(); i++)
						{
							counter = Counter.fromDBBuffer(counterGroupDB.getSysCounters(i));
							myData.getCounterGroup().getSysCounters().put(counter.getId(), counter);
						}
					}
					catch (InvalidProtocolBufferException e)
					{
						logger.error("load ZentiaCounterGroupDB failed.", e);
						throw new SQLException("load ZentiaCounterGroupDB failed.", e);
					}
				}

				// The column holds integers joined by '|', so "3|7|12" adds 3, 7 and 12 in that
				// order, and a null or blank value adds nothing. The blank test uses the trimmed
				// text but the split does not, and each piece goes to Integer.valueOf, which
				// throws NumberFormatException for a piece such as " 7" or an empty one.
				String server_reward_level_ids = rs.getString("server_reward_level_ids");
				if (null != server_reward_level_ids && server_reward_level_ids.trim().length() != 0)
				{
					String[] serverRewards = server_reward_level_ids.split("\\|");
					for (String serverRewardId : serverRewards)
					{
						myData.getServerRewardLevelIds().add(Integer.valueOf(serverRewardId));
					}
				}
			}
		}
	}

	/**
	 * Reads only the row with id 0 and writes its values into the ZentiaMgr singleton; with no
	 * row, ZentiaMgr is left unchanged. The rank list, point map and flow messages are appended to
	 * what ZentiaMgr already holds.
	 */
	public static void selectZentiaRank(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
	{

		String sql = "select * from zentia_rank where id = 0";
		vps[queryIndex] = con.prepareStatement(sql);

		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, null);

		if (vrs[queryIndex] != null)
		{
			CachedRowSet rs = vrs[queryIndex];

			if (rs != null && rs.next())
			{
				ZentiaMgr.getInstance().setActivityNum(rs.getInt("activity_num"));
				ZentiaMgr.getInstance().setServerZentiaPoint(rs.getLong("server_zentia_point"));
				// The flag is stored as an integer, and any non-zero value counts as sent.
				ZentiaMgr.getInstance().setIsSendEmail(rs.getInt("is_email_send") != 0);
				ZentiaMgr.getInstance().setRankMinPoint(rs.getInt("rank_min_point"));

				String rankString = rs.getString("rank");
				if (null != rankString && rankString.trim().length() != 0)
				{
					// Rank ids keep their stored order, but an id is added only when playerManager
					// has a memory node for that player, so "101|205" with only 205 in memory
					// yields just 205. Integer.parseInt runs before that check, so a non-numeric
					// id throws.
					String[] ranks = rankString.split("\\|");
					for (String rankId : ranks)
					{
						if (ServerDataGS.playerManager.getMemoryPlayerNode(Integer.parseInt(rankId)) != null)
							ZentiaMgr.getInstance().getRank().add(Integer.valueOf(rankId));
					}
				}

				byte[] player_zentia_point_map = rs.getBytes("player_zentia_point_map");
				if (player_zentia_point_map != null)
				{
					DBProtocolsForServer.PlayerZentiaPointMapDB.Builder builderMap = DBProtocolsForServer.PlayerZentiaPointMapDB.newBuilder();
					try
					{
						builderMap.mergeFrom(player_zentia_point_map);
						int playerId;
						// Each entry pairs a player id with a total point; entries for players
						// without a memory node are dropped, and a repeated player id overwrites
						// the earlier total.
						for (int i = 0; i < builderMap.getPointMapDBsCount(); i++)
						{
							playerId = builderMap.getPointMapDBs(i).getPlayerId();
							if (ServerDataGS.playerManager.getMemoryPlayerNode(playerId) != null)
							{
								int totalPoint = builderMap.getPointMapDBs(i).getTotalPoint();
								ZentiaMgr.getInstance().getPlayerZentiaPointMap().put(playerId, totalPoint);
							}

						}
					}
					catch (InvalidProtocolBufferException e)
					{
						logger.error("load player_zentia_point_map failed.", e);
						throw new SQLException("load player_zentia_point_map failed.", e);
					}
				}

				String flowMessageString = rs.getString("flow_message");
				if (null != flowMessageString && flowMessageString.trim().length() != 0)
				{
					// Messages are appended in stored order, so no message can itself contain '|'.
					// String.split drops trailing empty pieces, so "a|b|" yields just "a" and "b".
					String[] flowMessages = flowMessageString.split("\\|");
					for (String flowMessage : flowMessages)
					{
						ZentiaMgr.getInstance().getFlowMessages().addLast(flowMessage);
					}
				}
			}
		}
	}

}
