/*
 * Builds REPLACE statements that save guild stage state to three tables, and queues each one on
 * the game database client for asynchronous execution. The global method writes the activity
 * number plus the progress and speed ranks. The guild method writes one row per guild from its
 * GuildStageMgr. The player method writes one row per player from its GuildStageData. Structured
 * values are serialized to protobuf bytes and inserted unquoted through ServerUtil.toHexString.
 * List and map values are inserted as quoted strings.
 */
package com.jalrevex.corgi.server.gameserver.guildstage.db;

import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageData;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.util.GuildProtoUtil;
import com.jalrevex.gamedata.player.PlayerNode;

// 公会闯关信息
public class GuildStageDB
{

	/**
	 * Always writes row id 1, so the table keeps a single row, which RowGuildStageAll reads back.
	 */
	public static void updateGuildStageAll()
	{
		String sqlCommand = String.format(
			"replace into guild_stage_all (id,activity_num,progress_rank,speed_rank)"+
			" VALUES (1,%d,%s,%s)",
			GuildMgr.getInstance().getStageActivityNum(),
			ServerUtil.toHexString(GuildProtoUtil.genStageRankDBProto(GuildMgr.getInstance().getProgressRank()).toByteArray()),
			ServerUtil.toHexString(GuildProtoUtil.genStageRankDBProto(GuildMgr.getInstance().getSpeedRank()).toByteArray()));
		// No player owns this row, so 0 goes in the player id argument, and the change key is
		// built from id 1.
		int playerId = 0;
		// 3700: guild_stage_all 表
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(
			1, 3700),
			playerId,
			sqlCommand);
	}
	
	/**
	 * Returns without writing when the guild or its stage manager is missing.
	 */
	public static void updateGuildStageGuild(PlayerNode playerNode, int guildId)
	{
		Guild guild = GuildMgr.getInstance().getGuildByGuildId(guildId);
		if(guild==null)
		{
			return;
		}
		GuildStageMgr guildStageMgr = guild.getGuildStageMgr();
		if(guildStageMgr == null)
		{
			return;
		}
		
		// The 26 columns and 26 placeholders must stay in the same order. complete_map_nums is the
		// only quoted %s, holding the map numbers joined with '|'; the other %s slots take hex
		// text.
		String sqlCommand = String.format(
			"replace into guild_stage_guild (guild_id,is_stage_open,seven_day_last_refresh_time,three_day_last_refresh_time,last_refresh_time"+
			",already_reset_count,week_kill_pass_boss_count,week_kill_challenge_boss_count,map_info,player_boxs,message,unhandle_person_message,complete_map_nums"+
			",talent_reset_count,talent_point_used_count,talent_info,fix_progress_value,fix_speed_value"+
			",player_explore_point,boss_hurt_rank,last_explore_rank,explore_rank,last_explore_rank_reward"+
			",circle_cost_move_count,week_cost_move_count,week_cost_boss_challenge_count)"+
			" VALUES (%d,%d,%d,%d,%d"+
				",%d,%d,%d,%s,%s"+
				",%s,%s,'%s',%d,%d"+
				",%s,%d,%d,%s,%s"+
				",%s,%s,%s,%s,%s"+
				",%s)",
				
				guildId, guildStageMgr.getIsStageOpen(), guildStageMgr.getSevenDayLastRefreshTime(), guildStageMgr.getThreeDayLastRefreshTime(), guildStageMgr.getLastRefreshTime(),
				guildStageMgr.getAlreadyResetCount(), guildStageMgr.getWeekKillPassBossCount(), guildStageMgr.getWeekKillChallengeBossCount(), 
					ServerUtil.toHexString(GuildProtoUtil.genMapInfoMapsDBProto(guildStageMgr).toByteArray()),
					ServerUtil.toHexString(GuildProtoUtil.genStageBoxInfoDBProto(guildStageMgr).toByteArray()),
					ServerUtil.toHexString(GuildProtoUtil.genStageMessageDBProto(guildStageMgr.getMessages().getCopyArray()).toByteArray()),
					ServerUtil.toHexString(GuildProtoUtil.genUnHandlePersonMessageInfoDBProto(guildStageMgr).toByteArray()),
					ServerUtil.listToString(guildStageMgr.getCompleteMapNums(), "|"),
				guildStageMgr.getTalentResetCount(), guildStageMgr.getTalentPointUsedCount(), 
					ServerUtil.toHexString(GuildProtoUtil.genBossTalentInfoDBProto(guildStageMgr).toByteArray()),
				guildStageMgr.getFixProgressValue(), guildStageMgr.getFixSpeedValue(),
					ServerUtil.toHexString(GuildProtoUtil.genPlayerExplorePointInfoDBProto(guildStageMgr).toByteArray()),
					ServerUtil.toHexString(GuildProtoUtil.genBossHurtRankInfoDBProto(guildStageMgr).toByteArray()),
					ServerUtil.toHexString(GuildProtoUtil.genStageRankDBProto(guildStageMgr.getLastExploreRank()).toByteArray()),
					ServerUtil.toHexString(GuildProtoUtil.genStageRankDBProto(guildStageMgr.getExploreRank()).toByteArray()),
					ServerUtil.toHexString(GuildProtoUtil.genRankShowRewardInfoDBProto(guildStageMgr).toByteArray()),
				ServerUtil.toHexString(GuildProtoUtil.genIdValuesInfoDBProto(guildStageMgr.getPlayer_CircleCostMoveCount()).toByteArray()),
				ServerUtil.toHexString(GuildProtoUtil.genIdValuesInfoDBProto(guildStageMgr.getPlayer_WeekCostMoveCount()).toByteArray()),
				ServerUtil.toHexString(GuildProtoUtil.genIdValuesInfoDBProto(guildStageMgr.getPlayer_WeekCostBossChallengeCount()).toByteArray()));
		
		// 3701: guild_stage_guild 表
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(
			guildId, 3701),
			guildId,
			sqlCommand);

	}
	
	/**
	 * Returns without writing when the player has no stage data; map_indexs is written as a quoted
	 * string from ServerUtil.MapToString.
	 */
	public static void updateGuildStagePlayer(PlayerNode playerNode)
	{
		GuildStageData stageData = playerNode.getPlayerInfo().getGuildStageData();
		if(stageData == null)
		{
			return;
		}
		
		String sqlCommand = String.format(
				"replace into guild_stage_player (player_id,last_refresh_time,map_num,map_indexs,last_guild_id,last_guild_reset_count,messages)"
						+ " VALUES (%d,%d,%d,'%s',%d,%d,%s)",
				playerNode.getPlayerId(), stageData.getLastRefreshTime(), stageData.getMapNum(), ServerUtil.MapToString(stageData.getMap_Index()), 
					stageData.getLastGuildId(), stageData.getLastGuildResetCount(), ServerUtil.toHexString(GuildProtoUtil.genStageMessageDBProto(stageData.getMessages().getCopyArray()).toByteArray()));
			
		
		
		// 3702: guild_stage_player 表
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(
				playerNode.getPlayerId(), 3702),
				playerNode.getPlayerId(),
				sqlCommand);
	}

}
