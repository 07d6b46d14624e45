/*
 * Loads every row of the guild_stage_guild table in pages of 5000 and writes each row's data into
 * the GuildStageMgr of the guild with that id, taken from the map the caller passes in. Plain
 * numeric columns go straight into setters. Each blob column is decoded as a protobuf message into
 * a builder and rebuilt as concurrent maps, vectors, sets and rank objects. The pipe-separated
 * complete_map_nums text is split into integers. The statement and row set at queryIndex in the
 * caller's arrays are replaced on every page, and paging stops when a page has no rows or the
 * query returns null.
 */
package com.jalrevex.corgi.server.gameserver.guildstage.db;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.util.CircleArrayList;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.BossHurtRank;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.BossTalent;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.MapInfo;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.Stage;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.StageRank;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only the static loader; the caller supplies the connection, the shared statement and row
 * set arrays, and the guild map that receives the loaded state.
 */
public class RowGuildStageGuild
{
	private static final Logger logger = LoggerFactory.getLogger(RowGuildStageGuild.class);

	/**
	 * Reads the whole table and overwrites the stage state of each listed guild. Each guild_id
	 * found in the table is looked up in guildId_guild and the lookup result is used directly, so
	 * the map is expected to contain those guilds before this runs. Only the slot at queryIndex in
	 * vps and vrs is touched, and it still holds the last page's statement and row set when the
	 * method returns.
	 */
	public static void selectPrivate(int queryIndex,
			Connection con,
			PreparedStatement vps[],
			CachedRowSet vrs[],
			ConcurrentHashMap<Integer, Guild> guildId_guild)
			throws SQLException
	{
		// Running count of rows over all pages; it is used only in the debug logs.
		long totalNum = 0;
		// Row offset of the next page. With wantNum 5000 the pages start at 0, 5000, 10000 and so
		// on; with 12000 rows the third page returns 2000 rows and a fourth query returns none and
		// ends the loop.
		int startIndex = 0;
		int wantNum = 5000;

		// Load rows page by page until a page comes back empty
		while(true)
		{
			// LIMIT offset,count form: skip startIndex rows, then return at most wantNum.
			String sql = "select * from guild_stage_guild LIMIT " + startIndex + "," + wantNum;

			// The previous page's statement is closed before its slot is overwritten, so the slot
			// holds only the statement of the current page.
			if (vps[queryIndex] != null)
			{
				vps[queryIndex].close();
			}
			vps[queryIndex] = con.prepareStatement(sql);
			// DBEasy.closeRowSet is called on this slot before it receives the new page's row set.
			DBEasy.closeRowSet(vrs, queryIndex);
			// A null result is handled by the else branch below, which stops paging.
			vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, null);
			if (null != vrs[queryIndex])
			{
				CachedRowSet rs = vrs[queryIndex];
				// Counts the rows of this page only; a value of zero after the loop means the
				// offset has passed the end of the table.
				int curLoadNum = 0;
				while (rs.next())
				{
					curLoadNum++;
					totalNum++;
					int guildId = rs.getInt("guild_id");
					int is_stage_open = rs.getInt("is_stage_open");
					long seven_day_last_refresh_time = rs.getLong("seven_day_last_refresh_time");
					long three_day_last_refresh_time = rs.getLong("three_day_last_refresh_time");
					long last_refresh_time = rs.getLong("last_refresh_time");
					int already_reset_count = rs.getInt("already_reset_count");
					int week_kill_pass_boss_count = rs.getInt("week_kill_pass_boss_count");
					int week_kill_challenge_boss_count = rs.getInt("week_kill_challenge_boss_count");
					int talent_reset_count = rs.getInt("talent_reset_count");
					int talent_point_used_count = rs.getInt("talent_point_used_count");
					int fix_progress_value = rs.getInt("fix_progress_value");
					int fix_speed_value = rs.getInt("fix_speed_value");
		
					// Each row replaces the loaded fields of its guild's manager rather than
					// merging into them.
					Guild guild = guildId_guild.get(guildId);
					GuildStageMgr guildStageMgr = guild.getGuildStageMgr();
					guildStageMgr.setIsStageOpen(is_stage_open);
					guildStageMgr.setSevenDayLastRefreshTime(seven_day_last_refresh_time);
					guildStageMgr.setThreeDayLastRefreshTime(three_day_last_refresh_time);
					guildStageMgr.setLastRefreshTime(last_refresh_time);
					guildStageMgr.setAlreadyResetCount(already_reset_count);
					guildStageMgr.setWeekKillPassBossCount(week_kill_pass_boss_count);
					guildStageMgr.setWeekKillChallengeBossCount(week_kill_challenge_boss_count);
					guildStageMgr.setTalentResetCount(talent_reset_count);
					guildStageMgr.setTalentPointUsedCount(talent_point_used_count);
					guildStageMgr.setFixProgressValue(fix_progress_value);
					guildStageMgr.setFixSpeedValue(fix_speed_value);
		
					// map_info holds a MapInfoMapsDB message. When the column is null the builder
					// stays empty, so the guild still gets a new, empty map set below.
					byte mapInfoBytes[] = rs.getBytes("map_info");
					DBProtocolsForServer.MapInfoMapsDB.Builder mapInfoBuilder = DBProtocolsForServer.MapInfoMapsDB.newBuilder();
					if (null != mapInfoBytes)
					{
						try
						{
							// A parse failure is logged and the row continues; the maps below are
							// built from whatever the builder then holds.
							mapInfoBuilder.mergeFrom(mapInfoBytes);
						}
						catch (InvalidProtocolBufferException e)
						{
							logger.error("GuildStageMgr load map_info information failed.");
						}
					}
					// Keyed by map number; if two entries share a number, the later one replaces
					// the earlier.
					ConcurrentHashMap<Integer, MapInfo> mapInfoMaps = new ConcurrentHashMap<Integer, MapInfo>();
					for(int i = 0; i < mapInfoBuilder.getMapInfosCount(); i++)
					{
						DBProtocolsForServer.MapInfoMapsDB.MapInfoDB mapInfoDB = mapInfoBuilder.getMapInfos(i);
						MapInfo mapInfo = new MapInfo(mapInfoDB.getMapNum());
						mapInfo.setKilledPassBossCount(mapInfoDB.getKilledPassBossCount());
						mapInfo.setKilledChallengeBossCount(mapInfoDB.getKilledChallengeBossCount());

						// Stored as a set, so a player id repeated in the stored list is kept
						// once.
						CopyOnWriteArraySet<Integer> playerIds = new CopyOnWriteArraySet<Integer>();
						for(int playerId : mapInfoDB.getPlayerIdsList())
						{
							playerIds.add(playerId);
						}
						mapInfo.setPlayerIds(playerIds);

						// Keyed by stage index; a repeated index keeps the last stage read.
						ConcurrentHashMap<Integer, Stage> stages = new ConcurrentHashMap<Integer, Stage>();
						for(DBProtocolsForServer.MapInfoMapsDB.StageDB stageDB : mapInfoDB.getStagesList())
						{
							Stage stage = new Stage(stageDB.getIndex(), stageDB.getEventId(), stageDB.getEventType());
							stage.setStatus(stageDB.getStatus());
							stage.setCompletePlayerId(stageDB.getCompletePlayerId());
							stage.setRewardDBGroup(stageDB.getRewardDBGroup());
							stage.setIsBossDead(stageDB.getIsBossDead());

							// Remaining boss HP keyed by location id, one map per stage.
							HashMap<Integer, Double> bossHPLeft = new HashMap<Integer, Double>();
							for(DBProtocolsForServer.MapInfoMapsDB.BossHPLeftDB bossHPLeftDB : stageDB.getBossHPLeftsList())
							{
								bossHPLeft.put(bossHPLeftDB.getLocationId(), bossHPLeftDB.getHp());
							}
							stage.setBossHPLeft(bossHPLeft);

							stages.put(stage.getIndex(), stage);
						}
						mapInfo.setStages(stages);

						mapInfoMaps.put(mapInfo.getMapNum(), mapInfo);
					}
					guildStageMgr.setMapInfoMaps(mapInfoMaps);

					// player_boxs maps each player id to one reward group; a repeated player id
					// keeps the last group.
					byte playerBoxsBytes[] = rs.getBytes("player_boxs");
					DBProtocolsForServer.StageBoxInfoDB.Builder stageBoxInfoDBBuilder = DBProtocolsForServer.StageBoxInfoDB.newBuilder();
					if (null != playerBoxsBytes)
					{
						try
						{
							stageBoxInfoDBBuilder.mergeFrom(playerBoxsBytes);
						}
						catch (InvalidProtocolBufferException e)
						{
							logger.error("GuildStageGuild load player_boxs information failed.");
						}
					}
					// Reward groups are kept as the protobuf message objects themselves, with no
					// conversion.
					ConcurrentHashMap<Integer, DBProtocolsForServer.RewardDBGroup> player_Boxs = new ConcurrentHashMap<Integer, DBProtocolsForServer.RewardDBGroup>();
					for(int i = 0; i < stageBoxInfoDBBuilder.getStageBoxDBsCount(); i++)
					{
						DBProtocolsForServer.StageBoxInfoDB.StageBoxDB stageBoxInfoDB = stageBoxInfoDBBuilder.getStageBoxDBs(i);
						player_Boxs.put(stageBoxInfoDB.getPlayerId(), stageBoxInfoDB.getRewardDBGroup());
					}
					guildStageMgr.setPlayer_Boxs(player_Boxs);

					byte messagesBytes[] = rs.getBytes("message");
					DBProtocolsForServer.StageMessageDB.Builder stageMessageDBBuilder =
							DBProtocolsForServer.StageMessageDB.newBuilder();
					if (null != messagesBytes)
					{
						try
						{
							stageMessageDBBuilder.mergeFrom(messagesBytes);
						}
						catch (InvalidProtocolBufferException e)
						{
							logger.error("GuildStageGuild load message information failed.");
						}
					}
					// Capacity comes from MaxMsgCount in the guild stage config, read once per
					// row; stored messages are added in their saved order.
					CircleArrayList<String> messages = new CircleArrayList<String>(CfgDB.getDefautConfig().get_GuildStageConfig().get_BaseInfos().get_MaxMsgCount());
					for (int i = 0; i < stageMessageDBBuilder.getMessgesCount(); i++)
					{
						messages.add(stageMessageDBBuilder.getMessges(i));
					}
					guildStageMgr.setMessages(messages);

					byte unhandle_person_messageBytes[] = rs.getBytes("unhandle_person_message");
					DBProtocolsForServer.UnHandlePersonMessageInfoDB.Builder unHandlePersonMessageInfoDBBuilder =
							DBProtocolsForServer.UnHandlePersonMessageInfoDB.newBuilder();
					if (null != unhandle_person_messageBytes)
					{
						try
						{
							unHandlePersonMessageInfoDBBuilder.mergeFrom(unhandle_person_messageBytes);
						}
						catch (InvalidProtocolBufferException e)
						{
							logger.error("GuildStageGuild load unhandle_person_message information failed.");
						}
					}
					// Per-player lists of pending messages, with each list keeping the order in
					// which its messages were stored.
					ConcurrentHashMap<Integer, Vector<String>> player_PersonMessage = new ConcurrentHashMap<Integer, Vector<String>>();
					for(int i = 0; i < unHandlePersonMessageInfoDBBuilder.getPersonMessageDBsCount(); i++)
					{
						DBProtocolsForServer.UnHandlePersonMessageInfoDB.PersonMessageDB personMessageDB = unHandlePersonMessageInfoDBBuilder.getPersonMessageDBs(i);
						Vector<String> personMessages = new Vector<String>();
						for(int j = 0; j < personMessageDB.getMessagesCount(); j++)
						{
							personMessages.add(personMessageDB.getMessages(j));
						}
						player_PersonMessage.put(personMessageDB.getPlayerId(), personMessages);
					}
					guildStageMgr.setPlayer_PersonMessage(player_PersonMessage);

					// complete_map_nums is plain text, not protobuf. For example "3|5|8" becomes
					// [3, 5, 8]; null, empty or whitespace-only text gives an empty vector.
					String complete_map_nums = rs.getString("complete_map_nums");
					Vector<Integer> completeMapNums = new Vector<>();
					if(complete_map_nums != null && !complete_map_nums.trim().equals(""))
					{
						// The pipe is a regex metacharacter, so it is escaped for split; an
						// unescaped pipe would split between every character.
						String tmp[] = complete_map_nums.split("\\|");
						for(int i = 0; i < tmp.length; i++)
						{
							// Each piece is parsed as-is with Integer.parseInt, so the pieces are
							// expected to be bare integers.
							completeMapNums.add(Integer.parseInt(tmp[i]));
						}
					}
					guildStageMgr.setCompleteMapNums(completeMapNums);

					byte talentInfoBytes[] = rs.getBytes("talent_info");
					DBProtocolsForServer.BossTalentInfoDB.Builder bossTalentInfoBuilder = DBProtocolsForServer.BossTalentInfoDB.newBuilder();
					if (null != talentInfoBytes)
					{
						try
						{
							bossTalentInfoBuilder.mergeFrom(talentInfoBytes);
						}
						catch (InvalidProtocolBufferException e)
						{
							logger.error("GuildStageGuild load talent_info information failed.");
						}
					}
					// Talents keyed by talent id, each with its level; a repeated id keeps the
					// last level.
					ConcurrentHashMap<Integer, BossTalent> bossTalents = new ConcurrentHashMap<Integer, BossTalent>();
					for(DBProtocolsForServer.BossTalentInfoDB.BossTalentDB bossTalentDB : bossTalentInfoBuilder.getBossTalentsList())
					{
						BossTalent bossTalent = new BossTalent(bossTalentDB.getTalentId(), bossTalentDB.getLevel());
						bossTalents.put(bossTalent.getTalentId(), bossTalent);
					}
					guildStageMgr.setBossTalents(bossTalents);

					byte playerExplorePointBytes[] = rs.getBytes("player_explore_point");
					DBProtocolsForServer.PlayerExploreInfoDB.Builder playerExploreInfoDBBuilder = DBProtocolsForServer.PlayerExploreInfoDB.newBuilder();
					if (null != playerExplorePointBytes)
					{
						try
						{
							playerExploreInfoDBBuilder.mergeFrom(playerExplorePointBytes);
						}
						catch (InvalidProtocolBufferException e)
						{
							logger.error("GuildStageGuild load player_explore_point information failed.");
						}
					}
					// Explore points per player, read from id/value pairs.
					ConcurrentHashMap<Integer, Integer> player_explorePoints = new ConcurrentHashMap<Integer, Integer>();
					for(int i = 0; i < playerExploreInfoDBBuilder.getPlayerExplorePointsCount(); i++)
					{
						DBProtocolsForServer.IdValueDB idValueDB = playerExploreInfoDBBuilder.getPlayerExplorePoints(i);
						player_explorePoints.put(idValueDB.getId(), idValueDB.getValue());
					}
					guildStageMgr.setPlayer_explorePoints(player_explorePoints);

					byte bossHurtRankInfoBytes[] = rs.getBytes("boss_hurt_rank");
					DBProtocolsForServer.BossHurtRankInfoDB.Builder bossHurtRankInfoDBBuilder = DBProtocolsForServer.BossHurtRankInfoDB.newBuilder();
					if (null != bossHurtRankInfoBytes)
					{
						try
						{
							bossHurtRankInfoDBBuilder.mergeFrom(bossHurtRankInfoBytes);
						}
						catch (InvalidProtocolBufferException e)
						{
							logger.error("GuildStageGuild load boss_hurt_rank information failed.");
						}
					}
					// Boss damage rankings, kept in stored order; each entry holds the map, stage
					// index and event it belongs to.
					Vector<BossHurtRank> bossHurtRanks = new Vector<BossHurtRank>();
					for(int i = 0; i < bossHurtRankInfoDBBuilder.getBossHurtRanksCount(); i++)
					{
						DBProtocolsForServer.BossHurtRankInfoDB.BossHurtRankDB bossHurtRankDB = bossHurtRankInfoDBBuilder.getBossHurtRanks(i);
						BossHurtRank bossHurtRank = new BossHurtRank();
						bossHurtRank.setMapNum(bossHurtRankDB.getMapNum());
						bossHurtRank.setIndex(bossHurtRankDB.getIndex());
						bossHurtRank.setEventId(bossHurtRankDB.getEventId());
						bossHurtRank.setRankMinHurt(bossHurtRankDB.getRankMinHurt());
						for(int j = 0; j < bossHurtRankDB.getRankPlayerIdsCount(); j++)
						{
							// Player ids are appended to the list the new BossHurtRank already
							// holds, in stored rank order.
							bossHurtRank.getRank().add(bossHurtRankDB.getRankPlayerIds(j));
						}

						// Both this map and the one below use BossHurtDB entries keyed by player
						// id: this one from the percent list, the next from the raw damage list.
						ConcurrentHashMap<Integer, Double> playerHurtPercentMap = new ConcurrentHashMap<Integer, Double>();
						for(int j = 0; j < bossHurtRankDB.getBossHurtPercentsCount(); j++)
						{
							DBProtocolsForServer.BossHurtRankInfoDB.BossHurtDB bossHurtDB = bossHurtRankDB.getBossHurtPercents(j);
							playerHurtPercentMap.put(bossHurtDB.getPlayerId(), bossHurtDB.getValue());
						}
						bossHurtRank.setPlayerHurtPercentMap(playerHurtPercentMap);

						ConcurrentHashMap<Integer, Double> playerHurtValueMap = new ConcurrentHashMap<Integer, Double>();
						for(int j = 0; j < bossHurtRankDB.getBossHurtValuesCount(); j++)
						{
							DBProtocolsForServer.BossHurtRankInfoDB.BossHurtDB bossHurtDB = bossHurtRankDB.getBossHurtValues(j);
							playerHurtValueMap.put(bossHurtDB.getPlayerId(), bossHurtDB.getValue());
						}
						bossHurtRank.setPlayerHurtValueMap(playerHurtValueMap);

						bossHurtRanks.add(bossHurtRank);
					}
					guildStageMgr.setBossHurtRanks(bossHurtRanks);

					byte lastExploreRankBytes[] = rs.getBytes("last_explore_rank");
					DBProtocolsForServer.StageRankDB.Builder lastExploreRankDBBuilder = DBProtocolsForServer.StageRankDB.newBuilder();
					if (null != lastExploreRankBytes)
					{
						try
						{
							lastExploreRankDBBuilder.mergeFrom(lastExploreRankBytes);
						}
						catch (InvalidProtocolBufferException e)
						{
							logger.error("GuildStageGuild load last_explore_rank information failed.");
						}
					}
					// Built even when the column is null or fails to parse; week and minimum point
					// then take the message's default values and both lists stay empty.
					StageRank lastExploreRank = new StageRank();
					lastExploreRank.setWeek(lastExploreRankDBBuilder.getWeek());
					lastExploreRank.setMinPoint(lastExploreRankDBBuilder.getMinPoint());
					for(int i = 0; i < lastExploreRankDBBuilder.getRankIdsCount(); i++)
					{
						// Rank ids are appended to the list StageRank already holds, in stored
						// order.
						lastExploreRank.getRanks().add(lastExploreRankDBBuilder.getRankIds(i));
					}
					// Points per player id for the previous ranking, separate from the current
					// ranking's map.
					ConcurrentHashMap<Integer, Integer> last_id_Points = new ConcurrentHashMap<Integer, Integer>();
					for(int i = 0; i < lastExploreRankDBBuilder.getIdPointsCount(); i++)
					{
						DBProtocolsForServer.IdValueDB idPoints = lastExploreRankDBBuilder.getIdPoints(i);
						last_id_Points.put(idPoints.getId(), idPoints.getValue());
					}
					lastExploreRank.setId_Points(last_id_Points);
					guildStageMgr.setLastExploreRank(lastExploreRank);

					// Same message type and decoding as last_explore_rank, but stored as the
					// current ranking.
					byte exploreRankBytes[] = rs.getBytes("explore_rank");
					DBProtocolsForServer.StageRankDB.Builder exploreRankDBBuilder = DBProtocolsForServer.StageRankDB.newBuilder();
					if (null != exploreRankBytes)
					{
						try
						{
							exploreRankDBBuilder.mergeFrom(exploreRankBytes);
						}
						catch (InvalidProtocolBufferException e)
						{
							logger.error("GuildStageGuild load explore_rank information failed.");
						}
					}
					StageRank exploreRank = new StageRank();
					exploreRank.setWeek(exploreRankDBBuilder.getWeek());
					exploreRank.setMinPoint(exploreRankDBBuilder.getMinPoint());
					for(int i = 0; i < exploreRankDBBuilder.getRankIdsCount(); i++)
					{
						exploreRank.getRanks().add(exploreRankDBBuilder.getRankIds(i));
					}
					ConcurrentHashMap<Integer, Integer> id_Points = new ConcurrentHashMap<Integer, Integer>();
					for(int i = 0; i < exploreRankDBBuilder.getIdPointsCount(); i++)
					{
						DBProtocolsForServer.IdValueDB idPoints = exploreRankDBBuilder.getIdPoints(i);
						id_Points.put(idPoints.getId(), idPoints.getValue());
					}
					exploreRank.setId_Points(id_Points);
					guildStageMgr.setExploreRank(exploreRank);

					// Rank number mapped to the rewards shown for that rank, each list in stored
					// order.
					byte lastExploreRankRewardBytes[] = rs.getBytes("last_explore_rank_reward");
					DBProtocolsForServer.RankShowRewardInfoDB.Builder rankShowRewardInfoDBBuilder = DBProtocolsForServer.RankShowRewardInfoDB.newBuilder();
					if (null != lastExploreRankRewardBytes)
					{
						try
						{
							rankShowRewardInfoDBBuilder.mergeFrom(lastExploreRankRewardBytes);
						}
						catch (InvalidProtocolBufferException e)
						{
							logger.error("GuildStageGuild load last_explore_rank_reward information failed.");
						}
					}
					ConcurrentHashMap<Integer, Vector<CommonProtocols.ShowReward>> lastExploreRankShowReward = new ConcurrentHashMap<Integer, Vector<CommonProtocols.ShowReward>>();
					for(int i = 0; i < rankShowRewardInfoDBBuilder.getRankShowRewardDBsCount(); i++)
					{
						DBProtocolsForServer.RankShowRewardInfoDB.RankShowRewardDB rankShowRewardDB = rankShowRewardInfoDBBuilder.getRankShowRewardDBs(i);
						Vector<CommonProtocols.ShowReward> showRewards = new Vector<CommonProtocols.ShowReward>();
						for(int j = 0; j < rankShowRewardDB.getShowRewardsCount(); j++)
						{
							showRewards.add(rankShowRewardDB.getShowRewards(j));
						}
						lastExploreRankShowReward.put(rankShowRewardDB.getRank(), showRewards);
					}
					guildStageMgr.setLastExploreRankShowReward(lastExploreRankShowReward);

					// This column and the next two use the same IdValuesInfoDB layout, each
					// decoded into its own player id to count map.
					byte circle_cost_move_count[] = rs.getBytes("circle_cost_move_count");
					DBProtocolsForServer.IdValuesInfoDB.Builder circle_cost_move_countBuilder = DBProtocolsForServer.IdValuesInfoDB.newBuilder();
					if (null != circle_cost_move_count)
					{
						try
						{
							circle_cost_move_countBuilder.mergeFrom(circle_cost_move_count);
						}
						catch (InvalidProtocolBufferException e)
						{
							logger.error("GuildStageGuild load circle_cost_move_count information failed.");
						}
					}
					ConcurrentHashMap<Integer, Integer> player_CircleCostMoveCount = new ConcurrentHashMap<Integer, Integer>();
					for(int i = 0; i < circle_cost_move_countBuilder.getIdValueDBsCount(); i++)
					{
						DBProtocolsForServer.IdValueDB idValueDB = circle_cost_move_countBuilder.getIdValueDBs(i);
						player_CircleCostMoveCount.put(idValueDB.getId(), idValueDB.getValue());
					}
					guildStageMgr.setPlayer_CircleCostMoveCount(player_CircleCostMoveCount);

					// Same decoding as circle_cost_move_count, stored as the weekly move count per
					// player.
					byte week_cost_move_count[] = rs.getBytes("week_cost_move_count");
					DBProtocolsForServer.IdValuesInfoDB.Builder week_cost_move_countBuilder = DBProtocolsForServer.IdValuesInfoDB.newBuilder();
					if (null != week_cost_move_count)
					{
						try
						{
							week_cost_move_countBuilder.mergeFrom(week_cost_move_count);
						}
						catch (InvalidProtocolBufferException e)
						{
							logger.error("GuildStageGuild load week_cost_move_count information failed.");
						}
					}
					ConcurrentHashMap<Integer, Integer> player_WeekCostMoveCount = new ConcurrentHashMap<Integer, Integer>();
					for(int i = 0; i < week_cost_move_countBuilder.getIdValueDBsCount(); i++)
					{
						DBProtocolsForServer.IdValueDB idValueDB = week_cost_move_countBuilder.getIdValueDBs(i);
						player_WeekCostMoveCount.put(idValueDB.getId(), idValueDB.getValue());
					}
					guildStageMgr.setPlayer_WeekCostMoveCount(player_WeekCostMoveCount);

					// Same decoding again, stored as the weekly boss challenge count per player.
					byte week_cost_boss_challenge_count[] = rs.getBytes("week_cost_boss_challenge_count");
					DBProtocolsForServer.IdValuesInfoDB.Builder week_cost_boss_challenge_countBuilder = DBProtocolsForServer.IdValuesInfoDB.newBuilder();
					if (null != week_cost_boss_challenge_count)
					{
						try
						{
							week_cost_boss_challenge_countBuilder.mergeFrom(week_cost_boss_challenge_count);
						}
						catch (InvalidProtocolBufferException e)
						{
							logger.error("GuildStageGuild load week_cost_boss_challenge_count information failed.");
						}
					}
					ConcurrentHashMap<Integer, Integer> player_WeekCostBossChallengeCount = new ConcurrentHashMap<Integer, Integer>();
					for(int i = 0; i < week_cost_boss_challenge_countBuilder.getIdValueDBsCount(); i++)
					{
						DBProtocolsForServer.IdValueDB idValueDB = week_cost_boss_challenge_countBuilder.getIdValueDBs(i);
						player_WeekCostBossChallengeCount.put(idValueDB.getId(), idValueDB.getValue());
					}
					guildStageMgr.setPlayer_WeekCostBossChallengeCount(player_WeekCostBossChallengeCount);
				}
				// Logged after every page, including the final empty page, so the last progress
				// line equals the final total.
				logger.debug("===server GuildStageGuild step=== loading...total={}", totalNum);
				// Only an empty page ends the loop. A short but non-empty page does not, so one
				// extra query always runs past the last row.
				if(curLoadNum == 0) break;
				// The offset grows by the page size, not by the rows read. A short page can only
				// be the last one, so the next query starts past the end and returns no rows.
				startIndex += wantNum;
			}
			else
			{
				// A null row set from doPrivateQuery stops loading; rows from earlier pages stay
				// applied.
				break;
			}
		}
		// totalNum here is the sum of rows from all pages read before the loop ended.
		logger.debug("===server GuildStageGuild step=== total={}", totalNum);
	}
}
