/*
 * Loads position data from the database into in-memory player objects. selectPrivate reads every
 * position row for one player and parses the pipe-delimited battle-position text back into a map.
 * It merges each row's protobuf locations into a Position and collects the partner-to-avatar
 * assignments of open partners per position. loadAllPlayerMasterPosition pages through
 * position_avatars_on 5000 rows at a time and copies the avatar and battle-position lists into
 * GamePlayer objects that are already loaded. Both methods reuse slot queryIndex of the caller's
 * vps and vrs arrays.
 */
package com.jalrevex.corgi.server.gameserver.position.db;

import ClientServerCommon.ConfigDatabase;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.position.data.Position;
import com.jalrevex.corgi.server.gameserver.position.data.PositionData;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.GamePlayer;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowPosition
{
	private static final Logger logger = LoggerFactory.getLogger(RowPosition.class);

	/**
	 * 个人数据快速返回
	 * 
	 * @param queryIndex sql执行索引
	 * @param con DB链接
	 * @param vps 链接数组
	 * @param vrs 结果集数组
	 * @param playerNode playerNode数据
	 * @param cd 配置数据
	 * @throws SQLException .
	 */
	public static void selectPrivate(int queryIndex, Connection con,
		PreparedStatement[] vps, CachedRowSet[] vrs,PlayerNode playerNode, ConfigDatabase cd) throws SQLException
	{
		
		String sql = "select * from position where player_id=?";
		vps[queryIndex] = con.prepareStatement(sql);
		// Releases any row set left in this slot by an earlier query before the slot is
		// overwritten.
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql,
			new Object[] { playerNode.getPlayerId() });
		
		PositionData positions =  playerNode.getPlayerInfo().getPositionData();
		// Maps position id, then partner id, to avatar guid. The map is installed at the end even
		// when there are no rows, so such a player ends with an empty partner map.
		HashMap<Integer, HashMap<Integer, Guid>> partners = new HashMap <Integer, HashMap<Integer, Guid>>();
		partners.clear();
		if(vrs[queryIndex] != null)
		{
			CachedRowSet rs = vrs[queryIndex];
			while(rs.next())
			{
				int position_id = rs.getInt("position_id");
				int employ_location = rs.getInt("employ_location");
				String battle_position2_Location = rs.getString("battle_position_location");
				byte[] bytes = rs.getBytes("locations");					// 员工数据获取
				HashMap<Integer, Integer> battle_position2_Location_temp = new HashMap<Integer, Integer>();
				if (battle_position2_Location!= null && !battle_position2_Location.equals(""))		// 把字符串解析成Map
				{
					// "1|10|2|20" splits into four parts, and stepping by two gives {1=10, 2=20}.
					String[] temp = battle_position2_Location.split("\\|");
					for(int i = 0; i < temp.length; i+=2)
					{	
						// A non-numeric part or a key with no value is logged, and only that pair
						// is dropped. The other pairs are kept.
						try
						{	
							int key = Integer.parseInt(temp[i]);
							int value = Integer.parseInt(temp[i+1]);
							battle_position2_Location_temp.put(key, value);
						}
						catch (Exception e)
						{
							logger.error("Integer.parseInt() Exception");
						}
					}
				}
				positions.getPositions().put(position_id, new Position(position_id, employ_location, battle_position2_Location_temp));
				// 员工数据解析
				Position position = new Position(position_id,employ_location, battle_position2_Location_temp);
				// When the locations bytes are null, an empty Locations message is still passed to
				// fromDBProtoBuffer.
				DBProtocolsForServer.Locations.Builder builder = DBProtocolsForServer.Locations.newBuilder();
				if (bytes != null)
				{
					try
					{
						builder.mergeFrom(bytes);
					}
					catch (InvalidProtocolBufferException e)
					{
						logger.error(ExceptionUtils.getStackTrace(e));
					}
				}
				position.fromDBProtoBuffer(builder.build());
				positions.getPositions().put(position_id, position);
				
				// Partner data is stored per position row. Rows with a null partner_info add
				// nothing.
				byte[] partner_info = rs.getBytes("partner_info");
				if (null != partner_info)
				{
					DBProtocolsForServer.PartnerInfos.Builder builderPartner = DBProtocolsForServer.PartnerInfos.newBuilder();
					try
					{
						// After a parse failure the loop below still runs over whatever the
						// builder holds.
						builderPartner.mergeFrom(partner_info);
					}
					catch (InvalidProtocolBufferException e)
					{
						logger.error("load player Partner infomation failed.");
					}	
					for (int i = 0 ; i < builderPartner.getPartnerInfosCount(); i ++)
					{					
						Integer partnerId = builderPartner.getPartnerInfos(i).getPartnerId();
						Guid avatarGuid = Guid.genNewGuid(builderPartner.getPartnerInfos(i).getAvatarGuid());
						
						// The partner is looked up in config by id, and only partners whose config
						// marks them open are kept.
						if(cd.get_PartnerConfig().GetPartnerById(partnerId).get_IsOpen())
						{
							// The inner map is created on the first kept partner for a position,
							// and later partners are added to it.
							if (partners.containsKey(position_id))
							{
								partners.get(position_id).put(partnerId, avatarGuid);
							}
							else
							{
								HashMap<Integer, Guid> partnerId_AvatarGuid = new HashMap <Integer, Guid>();
								partnerId_AvatarGuid.put(partnerId, avatarGuid);
								partners.put(position_id, partnerId_AvatarGuid);
							}
						}
					}
				}
			}	
		}
		playerNode.getPlayerInfo().getPartnerData().setPartners(partners);
	}
	
	
	/**
	 * 个人岗位数据
	 * 
	 * @param queryIndex sql执行索引
	 * @param con DB链接
	 * @param vps 链接数组
	 * @param vrs 结果集数组
	 * @param playerNodes 用户节点集合
	 */
	
	public static void loadAllPlayerMasterPosition(int queryIndex, Connection con,
		PreparedStatement[] vps, CachedRowSet[] vrs,ConcurrentHashMap<Integer, PlayerNode> playerNodes)
	{
		// Counts every row read, including rows that are skipped below. It is used only for
		// logging.
		long total = 0;
		int startIndex = 0;
		int wantNum = 5000;
		while (true)
		{
			// on failure the error is logged and loading stops
			try
			{
				// Reads offset,count pages: rows 0-4999 first, then 5000-9999, and so on.
				String sql = "select player_id,employ_battle_position, employ_end_time, avatar_ids, battle_position_ids from position_avatars_on LIMIT "+startIndex+","+wantNum;
				// Closes the previous page's statement before preparing the next one in the same
				// slot.
				if (vps[queryIndex] != null)
					vps[queryIndex].close();
				vps[queryIndex] = con.prepareStatement(sql);
				DBEasy.closeRowSet(vrs, queryIndex);
				vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql,
					null);
				if(vrs[queryIndex] != null)
				{
					CachedRowSet rs = vrs[queryIndex];
					int curLoadNum = 0;
					while (rs.next())
					{
						curLoadNum++;
						total++;
						int player_id = rs.getInt("player_id");
						String avatar_ids = rs.getString("avatar_ids");
						String battle_position_ids = rs.getString("battle_position_ids");

						// Rows with missing or empty lists are skipped and change nothing.
						if (avatar_ids == null || battle_position_ids == null )
						{	
							continue;
						}
						if (avatar_ids.equals("") || battle_position_ids.equals(""))
						{
							continue;
						}
						// Only players already in playerNodes that have a GamePlayer are updated.
						// No node is created here.
						PlayerNode playerNode = playerNodes.get(player_id);
						if (playerNode == null || playerNode.getGamePlayer() == null )
						{
							continue;
						}
						GamePlayer gamePlayer = playerNode.getGamePlayer();
						String[] temp1 = avatar_ids.split("\\|");
						String[] temp2 = battle_position_ids.split("\\|");
						// Values are written in place by index into the player's existing arrays,
						// so both lists must match each other and the avatar array's length.
						if (temp1.length != temp2.length)
						{	
							continue;
						}
						if (temp1.length != gamePlayer.getAvatarIds().length)
						{	
							continue;
						}
						// Both employ fields are set before any entry is parsed, so they apply
						// even if some entries fail.
						gamePlayer.setEmployBattlePositon( rs.getInt("employ_battle_position"));
						gamePlayer.setEmployEndTime(rs.getLong("employ_end_time"));
						for (int i = 0; i < temp1.length; i++)
						{
							// Avatar and battle position share one try block, so a bad avatar id
							// leaves both values at that index unchanged. Other indexes are still
							// applied.
							try
							{
								gamePlayer.getAvatarIds()[i]=Integer.parseInt(temp1[i]);
								gamePlayer.getAvatarBattlePositions()[i]=Integer.parseInt(temp2[i]);
							}
							catch (Exception e)
							{
								logger.error("Integer.parseInt() Exception");
							}
						}
						
					}
					logger.debug("===server position_avatars_on step=== loading...total={}", total);
					// Only an empty page ends the loop, so a final partial page is followed by one
					// more query that returns nothing.
					if(curLoadNum==0)
					{
						logger.debug("===server position_avatars_on step=== total={}", total);
						break;
					}
					startIndex=startIndex+wantNum;
				}
				else
				{
					// A null row set also ends loading.
					logger.debug("===server position_avatars_on step=== total={}", total);
					break;
				}
			}
			catch (Exception e)
			{
				// Any exception ends loading, and rows applied from earlier pages stay in memory.
				logger.error(ExceptionUtils.getFullStackTrace(e));
				break;
			}
		}
		
	}
}
