/*
 * Loads a player's wolf smoke row from the wolf_smoke table into the WolfSmokeData held by the
 * PlayerNode. selectPrivate prepares the query in the caller's statement slot and runs it through
 * DBEasy. For each returned row it first sets the scalar fields with initBaseValue. It then
 * decodes the delimited text columns and the protobuf blob columns into maps, lists and struct
 * objects. The column formats mirror what WolfSmokeDB.updateWolfSmoke writes, so a change on
 * either side must be made on both.
 */
package com.jalrevex.corgi.server.gameserver.wolfsmoke.db;

import ClientServerCommon.ConfigDatabase;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.WolfSmokeData;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.struct.Goods;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.struct.WolfAvatar;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowWolfSmoke
{

	private static final Logger logger = LoggerFactory.getLogger(RowWolfSmoke.class);


	/**
	 * queryIndex picks the slot in vps and vrs that this query uses. The prepared statement and
	 * the result set stay in those arrays after return.
	 */
	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode, ConfigDatabase cd)
			throws SQLException
	{
		String sql = "select * from wolf_smoke where player_id=?";

		vps[queryIndex] = con.prepareStatement(sql);
		// 关闭相关的row_set对象,用于关闭相关执行过得数据库命令对象的关闭资源,返回执行的数据库命令的结果
		DBEasy.closeRowSet(vrs, queryIndex);

		// 获取对应的数据库命令的执行结果
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] {playerNode.getPlayerId()});

		// A null result skips loading entirely and leaves WolfSmokeData as it was.
		if(vrs[queryIndex] != null)
		{
			// vrs[queryIndex]为该行数据库命令查询的数据结果,循环遍历存入
			CachedRowSet rs = vrs[queryIndex];

			// Every row writes into the same WolfSmokeData object, so if several rows came back,
			// the last one's values would win.
			while(rs.next())
			{
				// 获取Wolf的数据
				WolfSmokeData wolfSmokeData = playerNode.getPlayerInfo().getWolfSmokeData();

				int isJoin = rs.getInt("isJoin");
				int stage_id = rs.getInt("stage_id");
				int failed_times = rs.getInt("failed_times");
				int reset_times = rs.getInt("reset_times");
				long lastSystemResetTime = rs.getLong("last_system_reset_time");
				int robotId = rs.getInt("robot_id");
				int lastPositionId = rs.getInt("last_position_id");
				int hpVersion = rs.getInt("left_hp_version");
				//初始化基本的数据
				wolfSmokeData.initBaseValue(isJoin, stage_id, failed_times, reset_times, lastSystemResetTime, lastPositionId, hpVersion);

				// Load the additions and change it into the map of [additionId, count].
				String additions = rs.getString("additions");
				Map<Integer, Integer> mapAdditions = new HashMap<>();
				// The format is id&count pairs joined by |; for example, "101&2|105&1" becomes
				// {101=2, 105=1}. A pair without exactly one & is skipped, and a repeated id keeps
				// its last count. A non-numeric part throws NumberFormatException out of this
				// method. A null or blank column leaves the existing additions untouched.
				if(additions != null && !additions.trim().equals(""))
				{
					String[] tempAdditions = additions.split("\\|");
					for(int j = 0; j < tempAdditions.length; j++)
					{
						String[] addition = tempAdditions[j].split("&");
						if(addition.length == 2)
						{
							mapAdditions.put(Integer.parseInt(addition[0]), Integer.parseInt(addition[1]));
						}
					}
					wolfSmokeData.setAdditions(mapAdditions);
				}
				String battleLocations = rs.getString("battle_locations");
				Map<String, Integer> mapBattleLocations = new HashMap<>();
				// Uses the same pair format as additions, but the key stays a string; for example,
				// "a&3" maps a to 3. A blank column leaves the previous map in place.
				if(battleLocations != null && !battleLocations.trim().equals(""))
				{
					String[] tempBattleLocations = battleLocations.split("\\|");
					for(int j = 0; j < tempBattleLocations.length; j++)
					{
						String[] addition = tempBattleLocations[j].split("&");
						if(addition.length == 2)
						{
							mapBattleLocations.put(addition[0], Integer.parseInt(addition[1]));
						}
					}
					wolfSmokeData.setBattleLocations(mapBattleLocations);
				}

				//======================Player数据============================//
				// Load the player's wolfSmoke information.
				byte[] wolf_smoke_player = rs.getBytes("wolf_smoke_player");
				byte[] enemy_player = rs.getBytes("enemy_player");

				// 没有数据时使用默认的空数据
				DBProtocolsForServer.MirrorPlayerDB.Builder builder = DBProtocolsForServer.MirrorPlayerDB.newBuilder();
				// A null blob leaves the builder empty, which gives a snapshot with playerId 0.
				if(wolf_smoke_player != null)
				{
					try
					{
						builder.mergeFrom(wolf_smoke_player);
					}
					catch(InvalidProtocolBufferException e)
					{
						// A blob that fails to parse is only logged. Loading goes on and still
						// stores whatever the builder holds.
						logger.error("load wolf_smoke_player information failed.");
					}
				}
				wolfSmokeData.getWolfPlayer().setWolfPlayer(builder.build());

				DBProtocolsForServer.MirrorPlayerDB.Builder enemy_builder = DBProtocolsForServer.MirrorPlayerDB.newBuilder();
				if(enemy_player != null)
				{
					try
					{
						enemy_builder.mergeFrom(enemy_player);
					}
					catch(InvalidProtocolBufferException e)
					{
						logger.error("load player wolf_smoke_enemy_player information failed.");
					}
				}
				wolfSmokeData.getEnemyPlayer().setWolfPlayer(enemy_builder.build());
				// The robot id is set on the enemy side only; the player's own WolfSmokePlayer
				// keeps its robot id unchanged.
				wolfSmokeData.getEnemyPlayer().setRobotId(robotId);

				//============= Goods数据处理 ====================//
				byte[] goods_info = rs.getBytes("goods_info");
				DBProtocolsForServer.WolfSmokeGoods.Builder goods_builder = DBProtocolsForServer.WolfSmokeGoods.newBuilder();
				if(goods_info != null)
				{
					try
					{
						goods_builder.mergeFrom(goods_info);
					}
					catch(InvalidProtocolBufferException e)
					{
						logger.error("load player wolf_smoke_goods information failed.");
					}
				}

				//放进Wolf元数据中
				List<Goods> tempGoods = new ArrayList<Goods>();

				// Each stored entry becomes a new Goods object, kept in stored order. An absent or
				// empty blob sets an empty list, which replaces any earlier goods.
				for(int i = 0; i < goods_builder.getGoodsCount(); i++)
				{
					DBProtocolsForServer.WolfSmokeGoods.WolfGoods goodsPro = goods_builder.getGoods(i);
					Goods goods = new Goods(goodsPro.getGoodsId(), goodsPro.getGoodsIndex(), goodsPro.getAlreadyBuy());
					tempGoods.add(goods);
				}
				wolfSmokeData.setGoods(tempGoods);

				//pass_stage_id值,直接取出
				String pass_stageIds = rs.getString("pass_stageIds");
				// The ids are comma separated, and duplicates are dropped in first-seen order; for
				// example, "3,5,3" becomes [3, 5]. A blank column leaves the previous list in
				// place, while a non-numeric entry throws NumberFormatException.
				if(pass_stageIds != null && !pass_stageIds.trim().equals(""))
				{
					String[] tempPass_stageIds = pass_stageIds.split(",");
					List<Integer> list = new ArrayList<Integer>();
					for(int j = 0; j < tempPass_stageIds.length; j++)
					{
						int pass_stageId = Integer.parseInt(tempPass_stageIds[j]);
						if(list.contains(pass_stageId) == false)
						{
							list.add(pass_stageId);
						}
					}
					wolfSmokeData.setPassStageIds(list);
				}
				//this_time_pass_stage_id值,直接取出
				String this_Time_pass_stageIds = rs.getString("this_Time_pass_stageIds");
				// Same parsing and duplicate rule as pass_stageIds, kept as a separate list for
				// the current run.
				if(this_Time_pass_stageIds != null && !this_Time_pass_stageIds.trim().equals(""))
				{
					String[] tempThis_Time_Pass_stageIds = this_Time_pass_stageIds.split(",");
					List<Integer> list = new ArrayList<Integer>();
					for(int j = 0; j < tempThis_Time_Pass_stageIds.length; j++)
					{
						int this_Time_pass_stageId = Integer.parseInt(tempThis_Time_Pass_stageIds[j]);
						if(list.contains(this_Time_pass_stageId) == false)
						{
							list.add(this_Time_pass_stageId);
						}
					}
					wolfSmokeData.setThisTimePassStageIds(list);
				}

				//============= Wolf_Avatar数据处理 ====================//
				byte[] avatar_info = rs.getBytes("wolf_avatar");
				DBProtocolsForServer.WolfAvatarDB.Builder avatar_builder = DBProtocolsForServer.WolfAvatarDB.newBuilder();
				if(avatar_info != null)
				{
					try
					{
						avatar_builder.mergeFrom(avatar_info);
					}
					catch(InvalidProtocolBufferException e)
					{
						logger.error("load wolf_avatar information failed.");
					}
				}
				//放进Wolf元数据中
				List<WolfAvatar> tempAvatars = new ArrayList<WolfAvatar>();

				for(int i = 0; i < avatar_builder.getWolfAvatarsCount(); i++)
				{
					DBProtocolsForServer.WolfAvatarDB.WolfAvatar avatarPro = avatar_builder.getWolfAvatars(i);
					WolfAvatar avatar = new WolfAvatar();
					// Only the guid, resource id and leftHP are read back, so battlePosition and
					// addHPPercent keep their constructor defaults.
					avatar.setGuid(Guid.genNewGuid(avatarPro.getGuid()));
					avatar.setResourceId(avatarPro.getResourceId());
					avatar.setLeftHP(avatarPro.getLeftHP());
					tempAvatars.add(avatar);
				}
				wolfSmokeData.setWolfAvatars(tempAvatars);

				// Load the Illusion
				byte[] wolf_illuison = rs.getBytes("wolf_illusion");
				DBProtocolsForServer.IllusionDB.Builder wolfIllusion_builder = DBProtocolsForServer.IllusionDB.newBuilder();
				if(wolf_illuison != null)
				{
					try
					{
						wolfIllusion_builder.mergeFrom(wolf_illuison);
					}
					catch(InvalidProtocolBufferException e)
					{
						logger.error("load wolf_illusion information failed.");
					}
				}
				// Illusion blobs are stored as built protobuf messages with no conversion. A
				// missing blob yields an empty IllusionDB.
				wolfSmokeData.setWolfIllusionDB(wolfIllusion_builder.build());

				byte[] enemy_illuison = rs.getBytes("enemy_illusion");
				DBProtocolsForServer.IllusionDB.Builder enemyIllusion_builder = DBProtocolsForServer.IllusionDB.newBuilder();
				if(enemy_illuison != null)
				{
					try
					{
						enemyIllusion_builder.mergeFrom(enemy_illuison);
					}
					catch(InvalidProtocolBufferException e)
					{
						logger.error("load enemy_illusion information failed.");
					}
				}
				wolfSmokeData.setEnemyIllusionDB(enemyIllusion_builder.build());
			}
		}

	}
}
