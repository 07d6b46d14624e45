/*
 * Builds SQL statements for a player's position rows and their avatar assignments, and passes each
 * one to the game DB client's asynchronous update without waiting for the write. Battle-position
 * maps and avatar arrays are flattened into pipe-delimited text, which RowPosition splits back
 * when loading. addPosition inserts a row without the locations column. updatePosition also
 * rewrites the locations column, using ServerUtil.toHexString on the position's protobuf bytes.
 */
package com.jalrevex.corgi.server.gameserver.position.db;

import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.position.data.Position;
import com.jalrevex.gamedata.player.GamePlayer;

import java.util.Map;

public class PositionDB
{
	/**
	 * 添加一条新增岗位数据
	 * @param playerId 玩家id
	 * @param position 岗位数据
	 */
	public static void addPosition(int playerId, Position position)
	{	
		// Pairs are written in the map's iteration order, so {1=10, 2=20} becomes "1|10|2|20". An
		// empty map yields "".
		String battlePosition2Location = "";
		int i = 0;
		for (Map.Entry<Integer, Integer> entry: position.getBattlePosition2Location().entrySet())
		{
			// Only the first key goes in without a leading separator, which keeps the text
			// strictly alternating key, value.
			if(i == 0)
			{
				battlePosition2Location += entry.getKey();
				battlePosition2Location += "|" + entry.getValue();
			}
			else
			{
				battlePosition2Location += "|" + entry.getKey();
				battlePosition2Location += "|" + entry.getValue();
			}
			i++;
		}
		String sqlCommand = String.format("insert into position (player_id, position_id, employ_location, battle_position_location) values (%d, %d, %d, '%s')",
			playerId, position.getPositionId(), position.getEmployLocationId(), battlePosition2Location); 
		// Unlike the update methods, this call passes only the player id and no TableChangeEvent
		// key.
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sqlCommand);
	}
	
	/**
	 * 根据玩家id和岗位数据，更新岗位信息
	 * @param playerId 玩家id
	 * @param position 岗位数据
	 */
	public static void updatePosition(int playerId, Position position)
	{
		
		// Flattened the same way as in addPosition, so RowPosition can parse the result with one
		// rule.
		String battlePosition2Location = "";
		int i = 0; 
		for (Map.Entry<Integer, Integer> entry: position.getBattlePosition2Location().entrySet())
		{
			if(i == 0)
			{
				battlePosition2Location += entry.getKey();
				battlePosition2Location += "|" + entry.getValue();
			}
			else
			{
				battlePosition2Location += "|" + entry.getKey();
				battlePosition2Location += "|" + entry.getValue();
			}
			i++;
		}
		
		// serializeToDB by proto buffer data 
		String sqlCommand = String.format("update position set employ_location =%d," + " battle_position_location='%s', locations=%s" + " where player_id=%d and position_id=%d ",
			position.getEmployLocationId(), battlePosition2Location, 
				ServerUtil.toHexString(position.toDBProtoBuffer().toByteArray()), playerId, position.getPositionId());
		// The change key is built from the player id, the constant 201 and the position id, so
		// each position has its own key.
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 201, position.getPositionId()), playerId, sqlCommand); 
	}
	
	/**
	 * 根据玩家id，每次更新请求替换所有更新项，包括员工数据，岗位数据
	 * @param playerId 玩家id
	 * @param gamePlayer GamePlayer对象
	 */
	public static void repalcePositionAvatarOn(int playerId, GamePlayer gamePlayer)
	{
		String avatar_ids = "";
		String battle_position_ids = "";
		int i = 0; 
		// Produces e.g. "5|7|9" for avatar ids {5,7,9}. Because i and j advance together, i == 0
		// only on the first element.
		for (int j = 0; j < gamePlayer.getAvatarIds().length; j++)
		{
			if(i == 0)
			{
				avatar_ids += gamePlayer.getAvatarIds()[j];
			}
			else
			{
				avatar_ids += "|" + gamePlayer.getAvatarIds()[j];
			}
			i++;
		}
		i = 0;
		// Built in the same order as avatar_ids, so entry n of each list belongs to the same slot.
		// The loader checks that both lists have the same length.
		for (int j = 0; j < gamePlayer.getAvatarBattlePositions().length; j++)
		{
			if(i == 0)
			{
				battle_position_ids += gamePlayer.getAvatarBattlePositions()[j];
			}
			else
			{
				battle_position_ids += "|" + gamePlayer.getAvatarBattlePositions()[j];
			}
			i++;
		}
		
		// REPLACE INTO writes every column in one statement, so a row that clashes on a unique key
		// is replaced whole rather than patched.
		String sqlCommand = String.format("replace into position_avatars_on (player_id, employ_battle_position,employ_end_time,avatar_ids,battle_position_ids)"
				+ " values(%d ,%d , %d, '%s', '%s')",
				playerId,gamePlayer.getEmployBattlePositon(),gamePlayer.getEmployEndTime() ,avatar_ids,battle_position_ids ); 
			ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 1801), playerId, sqlCommand); 
	}
}
