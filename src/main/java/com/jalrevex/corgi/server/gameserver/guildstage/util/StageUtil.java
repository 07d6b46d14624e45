/*
 * Static helpers for the guild stage feature: grid index arithmetic for stage cells, weekly
 * refresh times computed from configured time strings, challenge and box counters kept on each
 * player's GuildPlayer, and boss hit points carried between fights. Boss HP is stored per battle
 * position as a fraction of maximum. initBossHp seeds it at 1.0, useLeftHp and getTotalLeftHp turn
 * the fractions into absolute values for a CombatPlayer, and saveEnemyLeftHP or getEnemyLeftHP
 * read them back from the last BattleRecord. Several methods that change player or guild stage
 * state then call GuildStageMgr.updateDB to persist it. Config lookups try an exact activity
 * number first and then fall back to entries marked -1.
 */
package com.jalrevex.corgi.server.gameserver.guildstage.util;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.Cost;
import ClientServerCommon.GuildStageConfig;
import ClientServerCommon.Npc;
import ClientServerCommon.NpcConfig;

import com.jalrevex.combat.record.AvatarResult;
import com.jalrevex.combat.record.BattleRecord;
import com.jalrevex.combat.record.CombatAvatarData;
import com.jalrevex.combat.record.CombatPlayer;
import com.jalrevex.combat.record.TeamRecord;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.protocol.CommonGuild;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.email.util.specialemail.EmailGuildUtil;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildManager;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayer;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageData;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.BossTalent;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.MapInfo;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.Stage;
import com.jalrevex.gamedata.player.PlayerInfo;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Reward;
import com.jalrevex.gamedata.player.costandreward.RewardDBGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StageUtil
{
	private static final Logger logger = LoggerFactory.getLogger(StageUtil.class);
	/**
	 * damagePercent goes into the generic doubleValue field of the Rank proto, next to the
	 * absolute damage.
	 */
	public static CommonProtocols.Rank genRankPro(double damagePercent, double damage)
	{
		CommonProtocols.Rank.Builder builder = CommonProtocols.Rank.newBuilder();
		builder.setDamage(damage);
		builder.setDoubleValue(damagePercent);
		return builder.build();
	}
	
	/**
	 * A message is delivered only when the player has a node in memory and belongs to a guild. If
	 * PlayerInfo is loaded, it goes straight into GuildStageData with flag true. Otherwise it is
	 * queued on the guild's GuildStageMgr until doUnHandlePersonMsg moves it. A player with no
	 * node in memory, or no guild, gets nothing.
	 */
	public static void addPersonMessage(int playerId, String msg)
	{
		PlayerNode playerNode = ServerDataGS.playerManager.getMemoryPlayerNode(playerId);
		PlayerInfo playerInfo = null == playerNode ? null : playerNode.getPlayerInfo();
		Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
		if (null != playerNode && null != guild)
		{
			if (null != playerInfo)
			{
				playerInfo.getGuildStageData().addPersonMessage(msg, true);
			}
			else
			{
				guild.getGuildStageMgr().addUnHandlePersonMessage(playerId, msg);
			}
		}
	}
	
	/**
	 * Returns the stage's own map, so the puts below change the stage itself. Seeding happens only
	 * when the boss is alive, no entry exists yet and a config is given, so HP already used up in
	 * earlier fights is kept. Each configured NPC's battle position starts at 1.0, a full
	 * fraction.
	 */
	public static HashMap<Integer, Double> initBossHp(Stage stage, GuildStageConfig.Event eventCfg)
	{
		HashMap<Integer, Double> bossHPs = stage.getBossHPLeft();
		if (!stage.isBossDead() && bossHPs.size() == 0 && eventCfg != null)
		{
			for (int i = 0; i < eventCfg.Get_NpcsCount(); i++)
			{
				Npc npc = eventCfg.Get_NpcsByIndex(i);
				bossHPs.put(npc.get_battlePosition(), 1.0);
			}
		}
		
		return bossHPs;
	}
	
	// A map index packs the coordinates as x * 100 + y
	public static int getIndex(int x, int y)
	{
		return 100 * x + y;
	}
	
	/**
	 * Only two cells exactly two steps apart on one row or column have a cell between them. For
	 * example, 305 and 307 give x 3 and y (5+7)/2 = 6, which is index 306. Any other pair returns
	 * 0.
	 */
	public static int GetMiddleIndex(int index1, int index2)
	{
		if (checkIndexDistance(index1, index2, 2))
		{
			return getIndex((getX(index1) + getX(index2)) / 2, (getY(index1) + getY(index2)) / 2);
		}
		
		return 0;
	}
	
	/**
	 * Counts only straight lines along one axis, so diagonal pairs never match. With distance 0,
	 * an index matches itself on the first test.
	 */
	public static boolean checkIndexDistance(int index1, int index2, int distance)
	{
		int x1 = getX(index1);
		int y1 = getY(index1);
		int x2 = getX(index2);
		int y2 = getY(index2);
		if (x1 == x2 && Math.abs(y1 - y2) == distance)
		{
			return true;
		}
		if (y1 == y2 && Math.abs(x1 - x2) == distance)
		{
			return true;
		}

		return false;
	}
	
	/**
	 * Correct only while y stays in 0..99. For index 1234, x is 12 and getY gives 34.
	 */
	public static int getX(int index)
	{
		return (int) (index / 100);
	}
	
	public static int getY(int index)
	{
		return (int) (index % 100);
	}
	
	/**
	 * The talent is looked up on the player's guild, so every member of one guild gets the same
	 * level. A guildless player or an unknown talent id yields 0.
	 */
	public static int getTalentLevelById(int playerId, ConfigDatabase cd, int talentId)
	{
		Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
		if (guild == null)
			return 0;
		GuildStageMgr guildStageMgr = guild.getGuildStageMgr();
		BossTalent bossTalent = guildStageMgr.getBossTalents().get(talentId);
		if (bossTalent != null)
		{
			return bossTalent.getLevel();
		}
		
		return 0;
	}
	
	/**
	 * Hands the daily check and reset to the player's GuildPlayer with the given time and stage
	 * config.
	 */
	public static void playerDayRefresh(PlayerNode playerNode, GuildStageConfig guildStageConfig, long now, int guildId)
	{
		int playerId = playerNode.getPlayerId();
		GuildPlayer guildPlayer = playerNode.getGamePlayer().getGuildPlayer();
		guildPlayer.checkAndPlayerDayRefresh(playerId, guildStageConfig, now);
	}
	
	/**
	 * Type 1 raises the free challenge counter; any other value raises the item counter. In both
	 * cases the guild's weekly cost count for this player also rises and the stage data is saved.
	 * Observers of the assistant guild-stage entry are notified last, so they see the updated
	 * counts.
	 */
	public static void addBossChallengeCountByType(int challengeType, PlayerNode playerNode, Guild guild)
	{
		GuildPlayer guildPlayer = playerNode.getGamePlayer().getGuildPlayer();
		if (challengeType == 1)
			GuildManager.updateFreeChallengeCount(playerNode.getPlayerId(), guildPlayer, guildPlayer.getFreeChallengeCount() + 1);
		else
			GuildManager.updateItemChallengeCount(playerNode.getPlayerId(), guildPlayer, guildPlayer.getItemChallengeCount() + 1);
		guild.getGuildStageMgr().addWeekCostBossChallengeCount(playerNode.getPlayerId());
		GuildStageMgr.updateDB(playerNode, guild.getGuildId());
		
		playerNode.getPlayerInfo().getAssisantData().getGuildStage().notifyObservers();
	}
	
	/**
	 * A pending box reward held by the guild is turned into a Reward and mailed. The configured
	 * body string is filled with the reward's name text, and then the guild stage data is saved.
	 * Nothing happens without a guild or a pending reward.
	 */
	public static void doUnHandleBoxReward(PlayerNode playerNode, ConfigDatabase cd)
	{
		Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerNode.getPlayerId());
		if (guild != null)
		{
			GuildStageMgr guildStageMgr = guild.getGuildStageMgr();
			DBProtocolsForServer.RewardDBGroup rewardDBGroup = guildStageMgr.getUnHandleBoxReward(playerNode.getPlayerId());
			if (rewardDBGroup != null)
			{
				Reward reward = RewardDBGroup.genReward(rewardDBGroup);
				String fmt = cd.get_StringsConfig().GetString("UI", "ServerText_EmailBody_Guild_PickBox");
				fmt = String.format(fmt, reward.genRewardNameStr(cd));
				EmailGuildUtil.sendPlayerEmail(playerNode.getPlayerId(), fmt, reward);
				GuildStageMgr.updateDB(playerNode, guild.getGuildId());
			}
		}
	}
	
	/**
	 * Moves messages queued by addPersonMessage into the player's GuildStageData with flag false.
	 * Both a guild and loaded PlayerInfo are required.
	 */
	public static void doUnHandlePersonMsg(PlayerNode playerNode, ConfigDatabase cd)
	{
		Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerNode.getPlayerId());
		PlayerInfo playerInfo = playerNode.getPlayerInfo();
		if (guild != null && playerInfo != null)
		{
			GuildStageMgr guildStageMgr = guild.getGuildStageMgr();
			GuildStageData stageData = playerInfo.getGuildStageData();
			Vector<String> messages = guildStageMgr.getUnHandlePersonMessages(playerNode.getPlayerId());
			if (messages != null)
			{
				for (String msg : messages)
				{
					stageData.addPersonMessage(msg, false);
				}
			}
			
			// The queue is cleared and saved only when something was moved, so an empty or absent
			// queue causes no database write.
			if (null != messages && messages.size() > 0)
			{
				messages.clear();
				GuildStageMgr.updateDB(playerNode, guild.getGuildId());
			}
		}
	}
	
	/**
	 * Both configured times are anchors that repeat every 604800000 ms, which is seven days. The
	 * result is true only when now lies strictly between the current three-day occurrence and the
	 * seven-day occurrence that follows it. For example, with anchors on a Monday and a Thursday,
	 * a Tuesday gives true and a Friday gives false.
	 */
	public static boolean inHandResetTime(long now, GuildStageConfig guildStageConfig)
	{
		GuildStageConfig.BaseInfo baseInfoCfg = guildStageConfig.get_BaseInfos();
		long sevenDayRefresh = getLongTime(baseInfoCfg.get_SevenDayRefreshTime());
		long threeDayRefresh = getLongTime(baseInfoCfg.get_ThreeDayRefreshTime());
		
		// Moves the three-day anchor forward to the first occurrence no more than one week before
		// now. An anchor already after now is left unchanged, which makes the final test false.
		while (threeDayRefresh + 604800000L < now)
			threeDayRefresh += 604800000L;
		
		// Brings the seven-day anchor to its first occurrence not before the three-day one, so the
		// two bound a single window.
		while (sevenDayRefresh < threeDayRefresh)
			sevenDayRefresh += 604800000L;
		
		if (threeDayRefresh < now && now < sevenDayRefresh)
			return true;
		
		return false;
	}
	
	/**
	 * Steps the anchor forward a week at a time until it is not before now, so a now that falls
	 * exactly on an occurrence returns now itself. An anchor already in the future comes back
	 * unchanged, even if it is more than a week ahead.
	 */
	public static long getNextThreeDayRefreshTime(long now, GuildStageConfig guildStageConfig)
	{
		GuildStageConfig.BaseInfo baseInfoCfg = guildStageConfig.get_BaseInfos();
		long threeDayRefresh = getLongTime(baseInfoCfg.get_ThreeDayRefreshTime());
		
		while (threeDayRefresh < now)
			threeDayRefresh += 604800000L;
		
		return threeDayRefresh;
	}
	
	/**
	 * Uses the wall clock. The loop stops at the first occurrence whose next one is not before
	 * now. For example, an anchor 10 weeks and 2 days in the past returns now minus 2 days.
	 */
	public static long getLastConfigSevenRefreshTime(ConfigDatabase cd)
	{
		GuildStageConfig guildStageCfg = cd.get_GuildStageConfig();
		long now = System.currentTimeMillis();
		GuildStageConfig.BaseInfo baseInfoCfg = guildStageCfg.get_BaseInfos();
		long sevenDayRefresh = getLongTime(baseInfoCfg.get_SevenDayRefreshTime());
		while (sevenDayRefresh + 604800000L < now)
			sevenDayRefresh += 604800000L;
		
		return sevenDayRefresh;
	}
	
	/**
	 * Parses a configured time string in the game's configured time zone into epoch milliseconds;
	 * every refresh calculation in this class goes through it.
	 */
	public static long getLongTime(String timeStr)
	{
		return ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(), timeStr);
	}
	
	/**
	 * Counts weeks since the anchor, starting at 1: anything from 0 up to just under 7 days after
	 * the anchor gives 1, and exactly 7 days gives 2. Before the anchor, integer division
	 * truncates toward zero, so up to a week early still yields 1.
	 */
	public static int getNowSevenDayWeeks(ConfigDatabase cd)
	{
		GuildStageConfig.BaseInfo baseInfoCfg = cd.get_GuildStageConfig().get_BaseInfos();
		long initTime = getLongTime(baseInfoCfg.get_SevenDayRefreshTime());
		long now = System.currentTimeMillis();
		long nowWeeks = (now - initTime) / 604800000 + 1;
		return (int) nowWeeks;
	}
	
	/**
	 * Same week count as getNowSevenDayWeeks, measured from the three-day anchor instead.
	 */
	public static int getNowThreeDayWeeks(ConfigDatabase cd)
	{
		GuildStageConfig.BaseInfo baseInfoCfg = cd.get_GuildStageConfig().get_BaseInfos();
		long initTime = getLongTime(baseInfoCfg.get_ThreeDayRefreshTime());
		long now = System.currentTimeMillis();
		long nowWeeks = (now - initTime) / 604800000 + 1;
		return (int) nowWeeks;
	}
	
	/**
	 * Configured daily maximum minus boxes already received. The result is not clamped at zero.
	 */
	public static int getRemainReceiveBoxCount(PlayerNode playerNode, ConfigDatabase cd)
	{
		int maxCount = cd.get_GuildStageConfig().get_BaseInfos().get_DayReceivedBoxCount();
		return maxCount - playerNode.getGamePlayer().getGuildPlayer().getReceiveBoxCount();
	}
	
	/**
	 * Persists the incremented count through GuildManager. Unlike addBossChallengeCountByType, it
	 * does not call GuildStageMgr.updateDB.
	 */
	public static void addReceiveBoxCount(PlayerNode playerNode, ConfigDatabase cd)
	{
		GuildPlayer guildPlayer = playerNode.getGamePlayer().getGuildPlayer();
		GuildManager.updateReceiveBoxCount(playerNode.getPlayerId(), guildPlayer, guildPlayer.getReceiveBoxCount() + 1);
	}
	
	/**
	 * Highest ChallengeCount among the item challenge entries, or 0 when none are configured.
	 */
	public static int getMaxBossItemChallengeCount(GuildStageConfig guildStageConfig)
	{
		GuildStageConfig.BaseInfo baseInfoConfig = guildStageConfig.get_BaseInfos();
		int maxCount = 0;
		for (int i = 0; i < baseInfoConfig.Get_BossItemChallengesCount(); i++)
		{
			int tmp = baseInfoConfig.Get_BossItemChallengesByIndex(i).get_ChallengeCount();
			if (tmp > maxCount)
				maxCount = tmp;
		}
		return maxCount;
	}
	
	/**
	 * Searches in two passes: first the entries for the exact activity number, then the -1 entries
	 * that act as a default. Within each pass, the first ValueFix of the requested type wins, and
	 * the result is null when neither pass has it.
	 */
	public static GuildStageConfig.ValueFix getFixValue(GuildStageConfig guildStageCfg, int type, int activityNum)
	{
		for (int i = 0; i < guildStageCfg.get_BaseInfos().Get_RankValueFixCount(); i++)
		{
			GuildStageConfig.RankValueFix rankValueFixCfg = guildStageCfg.get_BaseInfos().Get_RankValueFixByIndex(i);
			if (rankValueFixCfg.get_ActivityNum() == activityNum)
			{
				for (int j = 0; j < rankValueFixCfg.Get_ValueFixCount(); j++)
				{
					GuildStageConfig.ValueFix valueFixCfg = rankValueFixCfg.Get_ValueFixByIndex(j);
					if (valueFixCfg.get_Type() == type)
					{
						return valueFixCfg;
					}
				}
			}
		}
		
		// Reached only when the exact-activity pass found no ValueFix of this type.
		for (int i = 0; i < guildStageCfg.get_BaseInfos().Get_RankValueFixCount(); i++)
		{
			GuildStageConfig.RankValueFix rankValueFixCfg = guildStageCfg.get_BaseInfos().Get_RankValueFixByIndex(i);
			if (rankValueFixCfg.get_ActivityNum() == -1)
			{
				for (int j = 0; j < rankValueFixCfg.Get_ValueFixCount(); j++)
				{
					GuildStageConfig.ValueFix valueFixCfg = rankValueFixCfg.Get_ValueFixByIndex(j);
					if (valueFixCfg.get_Type() == type)
					{
						return valueFixCfg;
					}
				}
			}
		}

		return null;
	}
	
	/**
	 * Decides which reset, if any, the player's stage data needs. A new week since the last
	 * refresh resets everything. Otherwise, data last tied to a different nonzero guild resets
	 * only when its stored reset count is below the new guild's count. Data tied to this guild, or
	 * to none, records the guild and resets on any count mismatch. The data is saved in every
	 * case.
	 */
	public static void refreshPlayerGSData(PlayerNode playerNode, int guildId, int guildStageResetCount, ConfigDatabase cd, long now)
	{
		GuildStageData guildStageData = playerNode.getPlayerInfo().getGuildStageData();
		if (ServerUtil.isNeedRefreshForWeek(getLongTime(cd.get_GuildStageConfig().get_BaseInfos().get_SevenDayRefreshTime()), guildStageData.getLastRefreshTime(), now))
			guildStageData.resetForWeek(guildId, guildStageResetCount, now);
		else
		{
			if (guildStageData.getLastGuildId() != 0 && guildStageData.getLastGuildId() != guildId)
			{
				if (guildStageData.getLastGuildResetCount() < guildStageResetCount)
					guildStageData.resetForResetCountNotMatch(guildId, guildStageResetCount, now);
			}
			else
			{
				guildStageData.setLastGuildId(guildId);
				if (guildStageData.getLastGuildResetCount() != guildStageResetCount)
					guildStageData.resetForResetCountNotMatch(guildId, guildStageResetCount, now);
			}
		}
		GuildStageMgr.updateDB(playerNode, guildId);
	}
	
	/**
	 * True when the player's stage data was last tied to this guild id. Unset data with id 0
	 * matches only guildId 0.
	 */
	public static boolean isPlayerGSDataRight(PlayerNode playerNode, int guildId)
	{
		return playerNode.getPlayerInfo().getGuildStageData().getLastGuildId() == guildId ? true : false;
	}
	
	/**
	 * Builds one proto Stage per configured stage, in config order. Type 2 stages carry only
	 * index, type and move cost. Every other stage also reads the live Stage from mapInfo, and a
	 * missing stage or event config aborts the whole list with null instead of skipping that
	 * entry.
	 */
	public static ArrayList<CommonGuild.Stage> genQueryStagesProto(GuildStageConfig.MapInfo mapInfoCfg, MapInfo mapInfo, GuildStageConfig guildStageCfg)
	{
		ArrayList<CommonGuild.Stage> stages = new ArrayList<CommonGuild.Stage>();
		Stage stage = null;
		for (int i = 0; i < mapInfoCfg.Get_StagesCount(); i++)
		{
			GuildStageConfig.Stage stageCfg = mapInfoCfg.Get_StagesByIndex(i);
			CommonGuild.Stage.Builder builder = CommonGuild.Stage.newBuilder();
			builder.setIndex(stageCfg.get_Index());
			builder.setType(stageCfg.get_Type());
			builder.setCostMove(stageCfg.get_Move());
			if (stageCfg.get_Type() != 2)
			{
				stage = mapInfo.getStages().get(stageCfg.get_Index());
				if (stage == null)
				{
					logger.error("____genQueryStagesProto error,can't get stage in memory with index={}, mapNum={}", stageCfg.get_Index(), mapInfo.getMapNum());
					return null;
				}
				builder.setStatus(stage.getStatus());
				// Event fields are added only when the stage status is not 1 and the configured
				// stage type is not 1; otherwise the proto carries just the status.
				if (stage.getStatus() != 1 && stageCfg.get_Type() != 1)
				{
					GuildStageConfig.Event eventCfg = guildStageCfg.GetEventByTypeAndEventId(stage.getEventType(), stage.getEventId());
					if (eventCfg == null)
					{
						logger.error("____genQueryStagesProto error,can't get eventConfig with eventId={}, eventType={}", stage.getEventId(), stage.getEventType());
						return null;
					}
					builder.setEventType(eventCfg.get_Type());
					// The event icon is set unless the status is 3 with an event of type 1. A
					// status of 3 with stage event type 5 then replaces the icon with the
					// configured complete-box icon.
					if (!(stage.getStatus() == 3
							&& eventCfg.get_Type() == 1))
					{
						builder.setIconId(eventCfg.get_Icon());
					}
					if (stage.getStatus() == 3 && stage.getEventType() == 5)
					{
						builder.setIconId(guildStageCfg.get_BaseInfos().get_CompleteBoxIconId());
					}
					// For status 2 on event types 3 or 4, the combat icon shows while the last
					// combat lies within ShowBossCombatIconTime of now. For example, a combat 5000
					// ms ago with a 10000 ms window shows the icon.
					if (stage.getStatus() == 2 && (stage.getEventType() == 4 || stage.getEventType() == 3))
					{
						if (stage.getLastCombatTime() + guildStageCfg.get_BaseInfos().get_ShowBossCombatIconTime() > System.currentTimeMillis())
						{
							builder.setShowCombatIcon(true);
						}
					}
				}
			}
			
			stages.add(builder.build());
		}
		
		return stages;
	}
	
	/**
	 * Highest MapNum across all map base infos, whatever their activity number; -1 when none are
	 * configured.
	 */
	public static int getLastMapNum(GuildStageConfig guildStageConfig)
	{
		int lastMapNum = -1;
		for (int i = 0; i < guildStageConfig.Get_MapBaseInfosCount(); i++)
		{
			GuildStageConfig.MapBaseInfo mapBaseInfo = guildStageConfig.Get_MapBaseInfosByIndex(i);
			if (lastMapNum < mapBaseInfo.get_MapNum())
			{
				lastMapNum = mapBaseInfo.get_MapNum();
			}
		}
		
		return lastMapNum;
	}
	
	/**
	 * Layer 1 is the current map, with 0 treated as map 1. Layer 2 is the previous map and exists
	 * only when the current map is above 1. Layer 3 is the next map and exists only when the
	 * current map is above 0. Every other case gives -1; for example, current 1 with layer 2 gives
	 * -1, and current 3 with layer 3 gives 4.
	 */
	public static int getMapNumByLayerType(PlayerNode playerNode, int layerType)
	{
		GuildStageData guildStageData = playerNode.getPlayerInfo().getGuildStageData();
		int nowMapNum = guildStageData.getMapNum();
		int mapNum = -1;
		switch (layerType)
		{
			case 1:
				mapNum = (nowMapNum == 0 ? 1 : nowMapNum);
				break;
			case 2:
				mapNum = (nowMapNum > 1 ? (nowMapNum - 1) : -1);
				break;
			case 3:
				mapNum = (nowMapNum > 0 ? (nowMapNum + 1) : -1);
				break;
			default:
				break;
		}

		return mapNum;
	}
	
	/**
	 * Turns stored fractions into absolute HP for each combat avatar, reading attribute 1 as the
	 * maximum. For example, a maximum of 2000 with fraction 0.25 starts the fight at 500.
	 */
	public static void useLeftHp(Stage stage, ConfigDatabase cd, CombatPlayer combatPlayer)
	{
		for (CombatAvatarData combatAvatar : combatPlayer.getCombatAvatarDatas())
		{
			double maxHp = combatAvatar.getAttribute(1).getValue();
			int battlePosition = combatAvatar.getBattlePosition();
			Double leftHp = stage.getBossHPLeft().get(battlePosition);
			// A position with no stored fraction is written back into the stage as 1.0, so
			// saveEnemyLeftHP will later find and update it.
			if (leftHp == null)
			{
				leftHp = 1.0;
				stage.getBossHPLeft().put(battlePosition, 1.0);
			}
			
			combatAvatar.leftHP = maxHp * leftHp;
			combatAvatar.leftMaxHP = maxHp;
		}
	}
	
	/**
	 * Sum of attribute 1 over all avatars, with no stored fractions applied; the full-health
	 * counterpart of getTotalLeftHp.
	 */
	public static double getTotalHp(ConfigDatabase cd, CombatPlayer combatPlayer)
	{
		double totalHp = 0;
		for (CombatAvatarData combatAvatar : combatPlayer.getCombatAvatarDatas())
		{
			double maxHp = combatAvatar.getAttribute(1).getValue();
			totalHp += maxHp;
		}
		
		return totalHp;
	}
	
	/**
	 * Same conversion as useLeftHp, but summed, and missing positions are written as 1.0 into the
	 * passed map rather than into a stage. For example, two avatars with a maximum of 1000 each,
	 * at fraction 0.5 and absent, give 500 + 1000 = 1500.
	 */
	public static double getTotalLeftHp(HashMap<Integer, Double> bossLeftHps, ConfigDatabase cd, CombatPlayer combatPlayer)
	{
		double totalLeftHp = 0;
		for (CombatAvatarData combatAvatar : combatPlayer.getCombatAvatarDatas())
		{
			double maxHp = combatAvatar.getAttribute(1).getValue();
			logger.debug("________________CombatPlayer maxHp:" + maxHp);
			int battlePosition = combatAvatar.getBattlePosition();
			Double leftHp = bossLeftHps.get(battlePosition);
			logger.debug("________________CombatPlayer leftHp:" + leftHp);
			if (leftHp == null)
			{
				leftHp = 1.0;
				bossLeftHps.put(battlePosition, 1.0);
			}
			
			totalLeftHp += maxHp * leftHp;
		}
		
		logger.debug("________________CombatPlayer totalLeftHp:" + totalLeftHp);
		return totalLeftHp;
	}
	
	/**
	 * Reads only the last BattleRecord and its team record at index 1, so the list must not be
	 * empty and that record must hold at least two teams. The result is a fresh map, and no stage
	 * is touched.
	 */
	public static HashMap<Integer, Double> getEnemyLeftHP(List<BattleRecord> battleRecords)
	{
		HashMap<Integer, Double> bossHPLeft = new HashMap<Integer, Double>();
		int battleRecordsCount = battleRecords.size();
		BattleRecord battleRecord = battleRecords.get(battleRecordsCount - 1);
		TeamRecord teamRecord = battleRecord.getTeamRecords().get(1);
		for (AvatarResult avatarResult : teamRecord.getAvatarResults())
		{
			double leftHp = avatarResult.getLeftHP();
			double maxHp = avatarResult.getMaxHP();
			int battlePosition = avatarResult.getCombatAvatarData().getBattlePosition();
			Double hp = 0.0;
			// Left HP over max HP, capped at 1.0: 300 of 1200 stores 0.25, and 1300 of 1200 stores
			// 1.0.
			double tmpLeftHp = leftHp / maxHp;
			hp = tmpLeftHp > 1.0 ? 1.0 : tmpLeftHp;
			bossHPLeft.put(battlePosition, hp);
		}
		
		return bossHPLeft;
	}
	
	/**
	 * Works like getEnemyLeftHP but updates the stage in place. It changes only positions the
	 * stage already tracks, so avatars that initBossHp or useLeftHp did not seed are ignored.
	 */
	public static void saveEnemyLeftHP(Stage stage, List<BattleRecord> battleRecords)
	{
		int battleRecordsCount = battleRecords.size();
		BattleRecord battleRecord = battleRecords.get(battleRecordsCount - 1);
		TeamRecord teamRecord = battleRecord.getTeamRecords().get(1);
		for (AvatarResult avatarResult : teamRecord.getAvatarResults())
		{
			double leftHp = avatarResult.getLeftHP();
			double maxHp = avatarResult.getMaxHP();
			int battlePosition = avatarResult.getCombatAvatarData().getBattlePosition();
			Double hp = stage.getBossHPLeft().get(battlePosition);
			if (hp != null)
			{
				double tmpLeftHp = leftHp / maxHp;
				hp = tmpLeftHp > 1.0 ? 1.0 : tmpLeftHp;
				stage.getBossHPLeft().put(battlePosition, hp);
			}
		}
	}
	
	/**
	 * Falls back to the default config when cd is null and clamps at 0; for example, 3 allowed
	 * with 5 used returns 0.
	 */
	public static int getRemainFreeChallengeCount(ConfigDatabase cd, PlayerNode playerNode)
	{
		if (cd == null)
			cd = ConfigDatabase.get_DefaultCfg();
		int remainCount = cd.get_GuildStageConfig().get_BaseInfos().get_FreeChallengeCount() - playerNode.getGamePlayer().getGuildPlayer().getFreeChallengeCount();
		if (remainCount < 0)
			remainCount = 0;
		return remainCount;
	}
	
	/**
	 * The limit here is the number of configured item challenge entries, not their highest
	 * ChallengeCount as in getMaxBossItemChallengeCount. The result is not clamped.
	 */
	public static int getRemainItemChallengeCount(ConfigDatabase cd, PlayerNode playerNode)
	{
		return cd.get_GuildStageConfig().get_BaseInfos().Get_BossItemChallengesCount() - playerNode.getGamePlayer().getGuildPlayer().getItemChallengeCount();
	}
	
	/**
	 * Picks the entry whose ChallengeCount equals the next attempt number; after 2 item
	 * challenges, that is the entry with count 3. Returns null when no entry matches that number.
	 */
	public static Cost getItemChallengeCost(ConfigDatabase cd, PlayerNode playerNode)
	{
		GuildStageConfig.BaseInfo baseInfoCfg = cd.get_GuildStageConfig().get_BaseInfos();
		for (int i = 0; i < baseInfoCfg.Get_BossItemChallengesCount(); i++)
		{
			GuildStageConfig.BossItemChallenge itemChallengeCfg = baseInfoCfg.Get_BossItemChallengesByIndex(i);
			if (itemChallengeCfg.get_ChallengeCount() == (playerNode.getGamePlayer().getGuildPlayer().getItemChallengeCount() + 1))
			{
				return itemChallengeCfg.get_Cost();
			}
		}
		
		return null;
	}
	
	/**
	 * Tries an exact activity and map match first, then the -1 default entry for that map; returns
	 * null if neither exists.
	 */
	public static GuildStageConfig.MapBaseInfo getMapBaseInfo(GuildStageConfig guildStageCfg, int activityNum, int mapNum)
	{
		for (int i = 0; i < guildStageCfg.Get_MapBaseInfosCount(); i++)
		{
			GuildStageConfig.MapBaseInfo mapBaseInfo = guildStageCfg.Get_MapBaseInfosByIndex(i);
			if (mapBaseInfo.get_ActivityNum() == activityNum && mapBaseInfo.get_MapNum() == mapNum)
			{
				return mapBaseInfo;
			}
		}
		
		for (int i = 0; i < guildStageCfg.Get_MapBaseInfosCount(); i++)
		{
			GuildStageConfig.MapBaseInfo mapBaseInfo = guildStageCfg.Get_MapBaseInfosByIndex(i);
			if (mapBaseInfo.get_ActivityNum() == -1 && mapBaseInfo.get_MapNum() == mapNum)
			{
				return mapBaseInfo;
			}
		}
		
		return null;
	}
	
	/**
	 * Reads only in-memory guild state. Returns null when the guild, the map number or the stage
	 * index is not found.
	 */
	public static Stage getStage(int guildId, int mapNum, int index)
	{
		Guild guild = GuildMgr.getInstance().getGuildByGuildId(guildId);
		if (guild == null)
			return null;
		
		MapInfo mapInfo = guild.getGuildStageMgr().getMapInfoMaps().get(mapNum);
		if (mapInfo == null)
			return null;
		
		return mapInfo.getStages().get(index);
	}
	
	public static GuildStageMgr getGuildStageMgr(int guildId)
	{
		Guild guild = GuildMgr.getInstance().getGuildByGuildId(guildId);
		if (guild == null)
			return null;
		return guild.getGuildStageMgr();
	}
	
	/**
	 * Builds an NPC opponent as a Player proto named after the event. It holds a single Position
	 * under the default position id, with one avatar and one location per event NPC. Each location
	 * uses the NPC's battle position as both its location and its shown location, which is the
	 * same key the boss HP map uses.
	 */
	public static CommonProtocols.Player genPlayerByEvent(ConfigDatabase cd, GuildStageConfig.Event eventCfg)
	{
		CommonProtocols.Player.Builder playerBuilder = CommonProtocols.Player.newBuilder();
		playerBuilder.setName(eventCfg.get_Name());
		
		CommonProtocols.PositionData.Builder positionDataBuilder = CommonProtocols.PositionData.newBuilder();
		// The default position for index 0 serves both as the master position id and as the
		// position of every location.
		int masterPositionId = cd.get_PositionConfig().GetDefaultPosition(0);
		positionDataBuilder.setMasterPositionId(masterPositionId);

		CommonProtocols.Position.Builder positionBuilder = CommonProtocols.Position.newBuilder();
		positionBuilder.setPositionId(masterPositionId);

		Npc npc = null;
		for (int j = 0; j < eventCfg.Get_NpcsCount(); j++)
		{
			npc = eventCfg.Get_NpcsByIndex(j);
			NpcConfig.Npc npcCfg = cd.get_NpcConfig().GetNpcById(npc.get_npcId());
			Avatar avatar = Avatar.genNewAvatar(npcCfg.get_avatarId());
			avatar.setBreakthoughtLevel(npcCfg.get_breakthroughLevel());
			avatar.setLevel(npcCfg.get_level());
			playerBuilder.addAvatars(avatar.toProtoBuffer(npcCfg.get_traitType(), npcCfg.get_name()));

			CommonProtocols.Location.Builder locationBuilder = CommonProtocols.Location.newBuilder();
			locationBuilder.setGuid(avatar.getGuid().toString());
			locationBuilder.setPositionId(masterPositionId);
			locationBuilder.setRecourseId(avatar.getResourceId());
			locationBuilder.setLocationId(npc.get_battlePosition());
			locationBuilder.setShowLocationId(npc.get_battlePosition());
			positionBuilder.addAvatarLocations(locationBuilder.build());
		}

		positionDataBuilder.addPositions(positionBuilder.build());
		playerBuilder.setPositionData(positionDataBuilder.build());
		
		return playerBuilder.build();
	}
}
