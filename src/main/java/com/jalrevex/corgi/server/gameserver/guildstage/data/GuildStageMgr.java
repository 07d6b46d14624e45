/*
 * Holds the guild stage activity state: generated maps and their stages, completed maps, boss
 * talents, boss damage rankings, the current and previous weekly explore rankings, per-player
 * move, challenge and explore counters, pending reward boxes and timestamped messages. The open,
 * reset, talent and map-entry methods are synchronized. They check config limits, change this
 * state, persist it with updateDB and return an integer result code.
 * systemRefreshAndGetIsStageOpen runs the seven-day refresh, then the three-day refresh, and only
 * after both reads the open flag. initMapInfoResult builds a new map apart from the shared state
 * by drawing weighted random events for each configured stage, and stores the map only when every
 * step succeeds.
 */
package com.jalrevex.corgi.server.gameserver.guildstage.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildConfig;
import ClientServerCommon.GuildStageConfig;

import com.jalrevex.common.ValueRandomer;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonGuild;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.email.util.specialemail.EmailGuildUtil;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildManager;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMemberMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.util.CircleArrayList;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.BossHurtRank;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.BossTalent;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.MapInfo;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.Stage;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.StageRank;
import com.jalrevex.corgi.server.gameserver.guildstage.db.GuildStageDB;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageActivityUtil;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageMsgUtil;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuildStageMgr
{
	private static final Logger logger = LoggerFactory.getLogger(GuildStageMgr.class);

	/**
	 * Map number that initMapInfoResult lets a guild generate without checking a prerequisite map.
	 */
	public static final int FirstMapNum = 1;
	private static final int CacheRewardMsgCount = 200;
	/**
	 * Stored as an int: isStageOpen() treats only 1 as open, so any other value written through
	 * setIsStageOpen(int) reads as closed.
	 */
	private int isStageOpen;
	/**
	 * sevenDayReset stamps this with the refresh time, and sevenDaySystemRefresh compares against
	 * it on the next call. threeDayLastRefreshTime plays the same role for threeDaySystemRefresh.
	 */
	private long sevenDayLastRefreshTime;
	private long threeDayLastRefreshTime;
	private long lastRefreshTime;

	/**
	 * Incremented by handReset and capped by the config StageResetCount in handResetResult. It is
	 * zeroed by sevenDayReset and passed to StageUtil.refreshPlayerGSData while the stage is open.
	 */
	private int alreadyResetCount;

	/**
	 * Both kill counters are zeroed by sevenDayReset; handReset leaves them unchanged.
	 */
	private int weekKillPassBossCount;// 本周击败怪物防线Boss数量
	private int weekKillChallengeBossCount;// 本周击败勇气Boss数量

	/**
	 * Keyed by map number. An entry is created only by initMapInfoResult and all entries are
	 * dropped by handReset and sevenDayReset, so getMapInfoByMapNum returns null for a map not yet
	 * generated in the current cycle.
	 */
	private ConcurrentHashMap<Integer, MapInfo> mapInfoMaps = new ConcurrentHashMap<Integer, MapInfo>();
	/**
	 * At most one pending reward group per player: addBoxReward replaces any earlier group, and
	 * getUnHandleBoxReward hands it out once and removes it.
	 */
	private ConcurrentHashMap<Integer, DBProtocolsForServer.RewardDBGroup> player_Boxs = new ConcurrentHashMap<Integer, DBProtocolsForServer.RewardDBGroup>();
	/**
	 * Capacity comes from the config MaxMsgCount. Every entry is written by addGuildMessage as
	 * "millis|text" and parsed back in genGuildMsgList.
	 */
	private CircleArrayList<String> messages =
		new CircleArrayList<String>(CfgDB.getDefautConfig().get_GuildStageConfig().get_BaseInfos().get_MaxMsgCount());

	/**
	 * Per-player lists of "millis|text" entries. This class adds entries but never removes them.
	 */
	private ConcurrentHashMap<Integer, Vector<String>> player_PersonMessage = new ConcurrentHashMap<Integer, Vector<String>>();
	/**
	 * Map numbers that isMapComplete has already rewarded; the contains check there stops a second
	 * reward. Clearing it in handReset or sevenDayReset allows the map to be rewarded again after
	 * regeneration.
	 */
	private Vector<Integer> completeMapNums = new Vector<Integer>();

	/**
	 * Counts uses of resetTalent, capped by the config TalentResetCount, and zeroed by handReset
	 * and sevenDayReset.
	 */
	private int talentResetCount;
	/**
	 * Sum of CostTalent spent through addTalentAndGetResult. Only the private resetTalent zeroes
	 * it, so the seven-day reset keeps spent points.
	 */
	private int talentPointUsedCount;

	/**
	 * Learned talents keyed by talent id. A talent with no entry is reported as level 0 by
	 * genBossTalentsProto.
	 */
	private ConcurrentHashMap<Integer, BossTalent> bossTalents = new ConcurrentHashMap<Integer, BossTalent>();
	/**
	 * fixProgressValue and fixSpeedValue are accumulated by their synchronized add methods and
	 * zeroed by sevenDayReset.
	 */
	private int fixProgressValue;
	private int fixSpeedValue;

	/**
	 * Weekly explore totals per player, cleared in sevenDayReset. They are tracked apart from
	 * exploreRank, which addExploreRank feeds.
	 */
	private ConcurrentHashMap<Integer, Integer> player_explorePoints = new ConcurrentHashMap<Integer, Integer>();
	/**
	 * Holds one entry per (mapNum, index) pair, located by linear scan. handReset and the
	 * seven-day refresh clear it.
	 */
	private Vector<BossHurtRank> bossHurtRanks = new Vector<BossHurtRank>();

	/**
	 * At the seven-day refresh, exploreRank becomes lastExploreRank when the week numbers are
	 * consecutive, and a fresh StageRank takes its place.
	 */
	private StageRank lastExploreRank = new StageRank();
	private StageRank exploreRank = new StageRank();
	/**
	 * Filled from the result of StageRank.sendExploreRankReward when the weekly ranking rotates,
	 * and handed to getLastRankPros for display.
	 */
	private ConcurrentHashMap<Integer, Vector<CommonProtocols.ShowReward>> lastExploreRankShowReward = new ConcurrentHashMap<Integer, Vector<CommonProtocols.ShowReward>>();

	/**
	 * Circle move counts are cleared by the three-day refresh. The two weekly maps below are
	 * cleared by sevenDayReset.
	 */
	private ConcurrentHashMap<Integer, Integer> player_CircleCostMoveCount = new ConcurrentHashMap<Integer, Integer>();
	private ConcurrentHashMap<Integer, Integer> player_WeekCostMoveCount = new ConcurrentHashMap<Integer, Integer>();
	private ConcurrentHashMap<Integer, Integer> player_WeekCostBossChallengeCount = new ConcurrentHashMap<Integer, Integer>();

	/**
	 * Returns 0 for a player with no entry. addCostMoveCount is the only method here that writes
	 * this map.
	 */
	public int getCircleCostMoveCount(int playerId)
	{
		Integer circleCostMoveCount = getPlayer_CircleCostMoveCount().get(playerId);
		if (circleCostMoveCount == null)
		{
			circleCostMoveCount = 0;
		}

		return circleCostMoveCount;
	}

	/**
	 * Returns 0 for a player with no entry. The map is filled by addCostMoveCount and emptied at
	 * the seven-day reset.
	 */
	public int getWeekCostMoveCount(int playerId)
	{
		Integer weekCostMoveCount = getPlayer_WeekCostMoveCount().get(playerId);
		if (weekCostMoveCount == null)
		{
			weekCostMoveCount = 0;
		}

		return weekCostMoveCount;
	}

	/**
	 * Returns 0 for a player with no entry; the count is raised one at a time by
	 * addWeekCostBossChallengeCount.
	 */
	public int getWeekCostBossChallengeCount(int playerId)
	{
		Integer weekCostBossChallengeCount = getPlayer_WeekCostBossChallengeCount().get(playerId);
		if (weekCostBossChallengeCount == null)
		{
			weekCostBossChallengeCount = 0;
		}

		return weekCostBossChallengeCount;
	}

	/**
	 * A missing player starts at 0, so the first call stores 1. Each call adds exactly one.
	 */
	public void addWeekCostBossChallengeCount(int playerId)
	{
		Integer weekCostBossChallengeCount = getPlayer_WeekCostBossChallengeCount().get(playerId);
		if (weekCostBossChallengeCount == null)
		{
			weekCostBossChallengeCount = 0;
		}

		weekCostBossChallengeCount++;

		getPlayer_WeekCostBossChallengeCount().put(playerId, weekCostBossChallengeCount);
	}

	/**
	 * Adds the same count to both the circle total and the weekly total. Example: circle 3 and
	 * week 10 with count 2 become 5 and 12. The count is added as given, with no range check.
	 */
	public void addCostMoveCount(int playerId, int count)
	{
		Integer circleCostMoveCount = getPlayer_CircleCostMoveCount().get(playerId);
		if (circleCostMoveCount == null)
		{
			circleCostMoveCount = 0;
		}

		circleCostMoveCount += count;
		getPlayer_CircleCostMoveCount().put(playerId, circleCostMoveCount);

		Integer weekCostMoveCount = getPlayer_WeekCostMoveCount().get(playerId);
		if (weekCostMoveCount == null)
		{
			weekCostMoveCount = 0;
		}

		weekCostMoveCount += count;
		getPlayer_WeekCostMoveCount().put(playerId, weekCostMoveCount);
	}

	/**
	 * Returns 8585653 when the stage is already open. Otherwise it sets the flag, persists the
	 * state, writes a guild news entry and returns 1245621. Because the check and the set run
	 * inside one synchronized method, only one of two concurrent calls can succeed.
	 */
	public synchronized int handOpenGuildStage(PlayerNode playerNode, Guild guild, GuildMemberMgr.GuildMember guildMember)
	{
		if (this.isStageOpen())
		{
			return 8585653;
		}
		setIsStageOpen(true);

		updateDB(playerNode, guild.getGuildId());
		GuildManager.genGuildNewsOpenStatge(guild, guildMember);
		return 1245621;
	}

	/**
	 * 判断地图是否通关
	 */
	public synchronized void isMapComplete(PlayerNode playerNode, ConfigDatabase cd, Guild guild, int mapNum, int activityNum)
	{
		// Runs only while mapNum is not yet in completeMapNums, and counts the map complete when
		// none of its stages has status 1. On completion it records the map, persists it, merges
		// every reward entry configured for the map, posts a guild message and mails the reward to
		// the players who entered the map.
		GuildStageConfig guildStageCfg = cd.get_GuildStageConfig();

		MapInfo mapInfo = this.getMapInfoByMapNum(mapNum);

		if (!getCompleteMapNums().contains(mapNum))
		{
			boolean complete = true;
			for (Map.Entry<Integer, Stage> entry : mapInfo.getStages().entrySet())
			{
				Stage stage = entry.getValue();
				if (stage.getStatus() == 1)
				{
					complete = false;
				}
			}

			// 地图通关
			if (complete)
			{
				// 记录通关
				getCompleteMapNums().add(mapNum);
				// Persisting right after recording the map keeps the completed list stored before
				// any reward mail goes out.
				updateDB(playerNode, guild.getGuildId());

				// 获取地图探索完成后奖励
				GuildStageConfig.MapBaseInfo mapBaseInfo = StageUtil.getMapBaseInfo(guildStageCfg, activityNum, mapNum);
				GuildStageConfig.MapExploredReward mapExploredRewardCfg =
					guildStageCfg.GetMapExploredReward(mapBaseInfo.get_CompleteExploredRewardId());

				// Each configured reward entry is converted and merged into one Reward, so the
				// guild message and every mail show the same total.
				Reward reward = new Reward();
				for (int i = 0; i < mapExploredRewardCfg.Get_RewardsCount(); i++)
				{
					reward.megerReward(new Reward().fromClientServerCommon(mapExploredRewardCfg.Get_RewardsByIndex(i)));
				}

				// 公会播报
				StageMsgUtil.guildMapCompleteMsg(cd, this, reward, mapNum);

				// 邮件奖励
				String fmt = cd.get_StringsConfig().GetString("UI", "ServerText_EmailBody_Guild_MapComplete");

				// The template receives the map number first and the reward name text second.
				fmt = String.format(fmt, mapNum, reward.genRewardNameStr(cd));

				// Only players who entered this map and are still found in the guild's member list
				// receive the mail.
				for (int id : mapInfo.getPlayerIds())
				{
					if (guild.getGuildMemberMgr().getGuildMemberById(id) != null)
					{
						EmailGuildUtil.sendPlayerEmail(id, fmt, reward);
					}
				}
			}
		}
	}

	/**
	 * Linear scan that returns the first entry matching both mapNum and index, or null when that
	 * boss has no ranking yet.
	 */
	public synchronized BossHurtRank getBossHurtRank(int mapNum, int index)
	{
		for (BossHurtRank bossHurtRank : getBossHurtRanks())
		{
			if (bossHurtRank.getMapNum() == mapNum && bossHurtRank.getIndex() == index)
			{
				return bossHurtRank;
			}
		}
		return null;
	}

	/**
	 * Always writes the global stage data. Player data is written only when a player is given, and
	 * guild data only when there is also a guildId other than -1. Example: updateDB(null, 5)
	 * writes only the global data.
	 */
	public static void updateDB(PlayerNode playerNode, int guildId)
	{
		GuildStageDB.updateGuildStageAll();
		if (playerNode != null)
		{
			GuildStageDB.updateGuildStagePlayer(playerNode);
			if (guildId != -1)
			{
				GuildStageDB.updateGuildStageGuild(playerNode, guildId);
			}
		}
	}

	/**
	 * Clears the weekly state and stamps the seven-day refresh time. Boss talents, spent talent
	 * points, circle move counts and messages are left as they are, and sevenDaySystemRefresh
	 * clears the boss damage rankings itself before calling here.
	 */
	private void sevenDayReset(long now)
	{
		// Closing the stage means handOpenGuildStage has to succeed again before
		// systemRefreshAndGetIsStageOpen reports the stage as open.
		this.setIsStageOpen(false);

		this.setSevenDayLastRefreshTime(now);

		this.setAlreadyResetCount(0);
		this.setTalentResetCount(0);

		this.getMapInfoMaps().clear();

		this.setWeekKillPassBossCount(0);
		this.setWeekKillChallengeBossCount(0);
		this.getCompleteMapNums().clear();

		this.setFixProgressValue(0);
		this.setFixSpeedValue(0);

		this.getPlayer_explorePoints().clear();

		this.getPlayer_WeekCostBossChallengeCount().clear();
		this.getPlayer_WeekCostMoveCount().clear();
	}

	/**
	 * The "millis|text" format written here is what genGuildMsgList splits apart again.
	 */
	public void addGuildMessage(String msg)
	{
		messages.add(System.currentTimeMillis() + "|" + msg);
	}

	/**
	 * Runs synchronized, so two first messages for the same player cannot each create a separate
	 * list, which would lose one of them.
	 */
	public synchronized void addUnHandlePersonMessage(int playerId, String msg)
	{
		Vector<String> personMsgs = player_PersonMessage.get(playerId);
		if (personMsgs == null)
		{
			personMsgs = new Vector<String>();
			player_PersonMessage.put(playerId, personMsgs);
		}

		personMsgs.add(System.currentTimeMillis() + "|" + msg);
	}

	/**
	 * Parses a copy of the message buffer and keeps only entries newer than the last configured
	 * seven-day refresh, so messages from before the current week are hidden.
	 */
	public List<CommonGuild.GuildStageMsg> genGuildMsgList(ConfigDatabase cd)
	{
		long lastServenTime = StageUtil.getLastConfigSevenRefreshTime(cd);
		List<CommonGuild.GuildStageMsg> guildStageMsgs = new ArrayList<CommonGuild.GuildStageMsg>();

		List<String> messageList = messages.getCopyArray();
		for (String msg : messageList)
		{
			// The pipe is escaped because split takes a regex. A message whose text itself
			// contains "|" splits into more than two parts and is skipped.
			String[] msgs = msg.split("\\|");
			if (msgs.length == 2)
			{
				CommonGuild.GuildStageMsg.Builder builder = CommonGuild.GuildStageMsg.newBuilder();
				long time = Long.parseLong(msgs[0]);
				// The comparison is strict. Example: with a cutoff of 1000, an entry stamped 1000
				// is dropped and one stamped 1001 is kept.
				if (time > lastServenTime)
				{
					builder.setTime(Long.parseLong(msgs[0]));
					builder.setMsg(msgs[1]);
					guildStageMsgs.add(builder.build());
				}
			}
		}
		return guildStageMsgs;
	}

	public MapInfo getMapInfoByMapNum(int mapNum)
	{
		return mapInfoMaps.get(mapNum);
	}

	public synchronized void addGuildFixProgressValue(int addValue)
	{
		setFixProgressValue(getFixProgressValue() + addValue);
	}

	public synchronized void addGuildFixSpeedValue(int addValue)
	{
		setFixSpeedValue(getFixSpeedValue() + addValue);
	}

	/**
	 * A player with no entry starts at 0, so the first call stores addValue.
	 */
	public synchronized void addPlayerExploreValue(int playerId, int addValue)
	{
		Integer value = getPlayer_explorePoints().get(playerId);
		if (value == null)
		{
			value = 0;
		}

		getPlayer_explorePoints().put(playerId, value + addValue);
	}

	/**
	 * Returns 0 when the player has no explore points this week.
	 */
	public int getPlayerExplorePoint(int playerId)
	{
		Integer explorePoint = getPlayer_explorePoints().get(playerId);
		if (explorePoint != null)
		{
			return explorePoint;
		}
		return 0;
	}

	/**
	 * When StageActivityUtil reports a change, it copies the new activity number to the GuildMgr
	 * singleton and persists the state. It returns whether a change happened.
	 */
	public synchronized boolean activityChange(PlayerNode playerNode, ConfigDatabase cd, int guildId)
	{
		if (StageActivityUtil.isActivityChange())
		{
			logger.debug("______________Activity Change!!!");
			GuildMgr.getInstance().setStageActivityNum(StageActivityUtil.getActivityNum());
			updateDB(playerNode, guildId);
			return true;
		}
		logger.debug("______________Activity Not Change");
		return false;
	}

	/**
	 * The time window is checked before the count. Outside the window it returns 9634239; once
	 * alreadyResetCount has reached the config limit (for example limit 2, count 2) it returns
	 * 10682815; otherwise it resets, persists and returns 1245631.
	 */
	public synchronized int handResetResult(PlayerNode playerNode, GuildStageConfig guildStageConfig, int guildId, long now)
	{
		GuildStageConfig.BaseInfo baseInfo = guildStageConfig.get_BaseInfos();

		if (!StageUtil.inHandResetTime(now, guildStageConfig))
		{
			return 9634239;
		}

		if (alreadyResetCount >= baseInfo.get_StageResetCount())
		{
			return 10682815;
		}

		this.handReset();

		updateDB(playerNode, guildId);
		return 1245631;
	}

	/**
	 * Drops every generated map, the completed-map list and the boss damage rankings, so maps have
	 * to be regenerated through initMapInfoResult. It also re-allows talent resets, while learned
	 * talents and spent points stay.
	 */
	private void handReset()
	{
		mapInfoMaps.clear();
		alreadyResetCount++;

		this.setTalentResetCount(0);

		getCompleteMapNums().clear();

		getBossHurtRanks().clear();
	}

	public void addWeekKillPassBossCount()
	{
		weekKillPassBossCount++;
	}

	public void addWeekKillChallengeBossCount()
	{
		weekKillChallengeBossCount++;
	}

	public int getIsStageOpen()
	{
		return isStageOpen;
	}

	/**
	 * Returns 10682829 once talentResetCount has reached the config TalentResetCount; otherwise it
	 * refunds all talent points, persists the state and returns 1245645.
	 */
	public synchronized int resetTalent(PlayerNode playerNode, GuildStageConfig guildStageConfig, int guildId)
	{
		GuildStageConfig.BaseInfo baseInfo = guildStageConfig.get_BaseInfos();

		if (talentResetCount >= baseInfo.get_TalentResetCount())
		{
			return 10682829;
		}

		this.resetTalent();

		updateDB(playerNode, guildId);
		return 1245645;
	}

	/**
	 * Refunds every point by zeroing the used count and forgetting all learned talents, and uses
	 * up one talent reset.
	 */
	private void resetTalent()
	{
		talentResetCount++;
		this.setTalentPointUsedCount(0);

		getBossTalents().clear();
	}

	/**
	 * The seven-day refresh runs before the three-day refresh and before the open flag is read, so
	 * a refresh that closes the stage is seen by this same call. Player stage data is refreshed
	 * only while the stage is open, and observers are notified in either case.
	 */
	public synchronized boolean systemRefreshAndGetIsStageOpen(PlayerNode playerNode, ConfigDatabase cd, long now, int activityNum,
			Guild guild)
	{
		int guildId = guild.getGuildId();

		// 七日刷新
		this.sevenDaySystemRefresh(playerNode, cd, now, activityNum, guild);

		// 三日刷新
		this.threeDaySystemRefresh(playerNode, cd, now, guildId);

		boolean stageOpen = this.isStageOpen();
		if (stageOpen)
		{
			StageUtil.refreshPlayerGSData(playerNode, guildId, alreadyResetCount, cd, now);
		}

		playerNode.getPlayerInfo().getAssisantData().getGuildStage().notifyObservers();
		return stageOpen;
	}

	/**
	 * Called from the synchronized systemRefreshAndGetIsStageOpen. When a refresh is due, it
	 * clears the boss damage rankings, rotates the explore ranking, labels the current ranking
	 * with this week, applies sevenDayReset and persists the result. It returns whether the
	 * refresh ran.
	 */
	public boolean sevenDaySystemRefresh(PlayerNode playerNode, ConfigDatabase cd, long now, int activityNum, Guild guild)
	{
		boolean needRefresh = ServerUtil.isNeedRefreshForWeek(
			StageUtil.getLongTime(cd.get_GuildStageConfig().get_BaseInfos().get_SevenDayRefreshTime()), sevenDayLastRefreshTime, now);
		if (needRefresh)
		{
			logger.debug("___________System SevenDay Refresh!");
			bossHurtRanks.clear();

			this.lastExploreRank.clear();
			int week = StageUtil.getNowSevenDayWeeks(cd);
			// Rewards are sent and the ranking rotated only when the stored week is exactly one
			// behind. Example: stored 3 and now 4 rotates. Stored 3 and now 5 sends nothing:
			// lastExploreRank stays cleared and the current ranking is just labelled week 5.
			if (this.exploreRank.getWeek() + 1 == week)
			{
				GuildStageConfig.RankRewardInfo rankRewardInfo = cd.get_GuildStageConfig().GetSearchRankRewardInfosByActivityNum(activityNum);
				this.setLastExploreRankShowReward(this.exploreRank.sendExploreRankReward(cd, rankRewardInfo, guild));
				this.lastExploreRank = this.exploreRank;
				this.exploreRank = new StageRank();
				GuildManager.genGuildNewsExploreReward(guild);
			}
			this.exploreRank.setWeek(week);

			this.sevenDayReset(now);
			updateDB(playerNode, guild.getGuildId());

			return true;
		}

		logger.debug("___________System SevenDay Not Refresh");
		return false;
	}

	/**
	 * Uses the same week-based check as the seven-day refresh, but with the three-day config time
	 * and its own timestamp. When due, it clears only the circle move counts and persists the
	 * state.
	 */
	public boolean threeDaySystemRefresh(PlayerNode playerNode, ConfigDatabase cd, long now, int guildId)
	{
		boolean needRefresh = ServerUtil.isNeedRefreshForWeek(
			StageUtil.getLongTime(cd.get_GuildStageConfig().get_BaseInfos().get_ThreeDayRefreshTime()), threeDayLastRefreshTime, now);
		if (needRefresh)
		{
			logger.debug("___________System ThreeDay Refresh!");

			this.setThreeDayLastRefreshTime(now);

			this.getPlayer_CircleCostMoveCount().clear();

			updateDB(playerNode, guildId);
			return true;
		}
		logger.debug("___________System ThreeDay Not Refresh");

		return false;
	}

	public synchronized void addBoxReward(int playerId, DBProtocolsForServer.RewardDBGroup rewardDBGroup)
	{
		getPlayer_Boxs().put(playerId, rewardDBGroup);
	}

	/**
	 * Gets and removes the entry inside one synchronized call, so a box is handed out once.
	 * Returns null when nothing is pending.
	 */
	public synchronized DBProtocolsForServer.RewardDBGroup getUnHandleBoxReward(int playerId)
	{
		DBProtocolsForServer.RewardDBGroup rewardDBGroup = getPlayer_Boxs().get(playerId);
		getPlayer_Boxs().remove(playerId);
		return rewardDBGroup;

	}

	/**
	 * Returns the stored Vector itself, or null when the player has no messages, so later
	 * additions are visible to the caller.
	 */
	public Vector<String> getUnHandlePersonMessages(int playerId)
	{
		return getPlayer_PersonMessage().get(playerId);
	}

	public int getTalentPointUsedCount()
	{
		return talentPointUsedCount;
	}

	public void setTalentPointUsedCount(int talentPointUsedCount)
	{
		this.talentPointUsedCount = talentPointUsedCount;
	}

	public long getLastRefreshTime()
	{
		return lastRefreshTime;
	}

	public void setLastRefreshTime(long lastRefreshTime)
	{
		this.lastRefreshTime = lastRefreshTime;
	}

	public long getThreeDayLastRefreshTime()
	{
		return threeDayLastRefreshTime;
	}

	public void setThreeDayLastRefreshTime(long threeDayLastRefreshTime)
	{
		this.threeDayLastRefreshTime = threeDayLastRefreshTime;
	}

	public long getSevenDayLastRefreshTime()
	{
		return sevenDayLastRefreshTime;
	}

	public void setSevenDayLastRefreshTime(long sevenDayLastRefreshTime)
	{
		this.sevenDayLastRefreshTime = sevenDayLastRefreshTime;
	}

	public boolean isStageOpen()
	{
		return isStageOpen == 1 ? true : false;
	}

	public void setIsStageOpen(boolean isStageOpen)
	{
		if (isStageOpen)
		{
			this.isStageOpen = 1;
		}
		else
		{
			this.isStageOpen = 0;
		}
	}

	public int getAlreadyResetCount()
	{
		return alreadyResetCount;
	}

	public void setAlreadyResetCount(int alreadyResetCount)
	{
		this.alreadyResetCount = alreadyResetCount;
	}

	public ConcurrentHashMap<Integer, MapInfo> getMapInfoMaps()
	{
		return mapInfoMaps;
	}

	public void setMapInfoMaps(ConcurrentHashMap<Integer, MapInfo> mapInfoMaps)
	{
		this.mapInfoMaps = mapInfoMaps;
	}

	public CircleArrayList<String> getMessages()
	{
		return messages;
	}

	public void setMessages(CircleArrayList<String> messages)
	{
		this.messages = messages;
	}

	public Vector<Integer> getCompleteMapNums()
	{
		return completeMapNums;
	}

	public void setCompleteMapNums(Vector<Integer> completeMapNums)
	{
		this.completeMapNums = completeMapNums;
	}

	public int getTalentResetCount()
	{
		return talentResetCount;
	}

	public void setTalentResetCount(int talentResetCount)
	{
		this.talentResetCount = talentResetCount;
	}

	public ConcurrentHashMap<Integer, BossTalent> getBossTalents()
	{
		return bossTalents;
	}

	public void setBossTalents(ConcurrentHashMap<Integer, BossTalent> bossTalents)
	{
		this.bossTalents = bossTalents;
	}

	public int getFixProgressValue()
	{
		return fixProgressValue;
	}

	public void setFixProgressValue(int fixProgressValue)
	{
		this.fixProgressValue = fixProgressValue;
	}

	public int getFixSpeedValue()
	{
		return fixSpeedValue;
	}

	public void setFixSpeedValue(int fixSpeedValue)
	{
		this.fixSpeedValue = fixSpeedValue;
	}

	public ConcurrentHashMap<Integer, Vector<String>> getPlayer_PersonMessage()
	{
		return player_PersonMessage;
	}

	public void setPlayer_PersonMessage(ConcurrentHashMap<Integer, Vector<String>> player_PersonMessage)
	{
		this.player_PersonMessage = player_PersonMessage;
	}

	public ConcurrentHashMap<Integer, Integer> getPlayer_explorePoints()
	{
		return player_explorePoints;
	}

	public void setPlayer_explorePoints(ConcurrentHashMap<Integer, Integer> player_explorePoints)
	{
		this.player_explorePoints = player_explorePoints;
	}

	public Vector<BossHurtRank> getBossHurtRanks()
	{
		return bossHurtRanks;
	}

	public void setBossHurtRanks(Vector<BossHurtRank> bossHurtRanks)
	{
		this.bossHurtRanks = bossHurtRanks;
	}

	public StageRank getLastExploreRank()
	{
		return lastExploreRank;
	}

	public int getWeekKillPassBossCount()
	{
		return weekKillPassBossCount;
	}

	public void setWeekKillPassBossCount(int weekKillPassBossCount)
	{
		this.weekKillPassBossCount = weekKillPassBossCount;
	}

	public int getWeekKillChallengeBossCount()
	{
		return weekKillChallengeBossCount;
	}

	public void setWeekKillChallengeBossCount(int weekKillChallengeBossCount)
	{
		this.weekKillChallengeBossCount = weekKillChallengeBossCount;
	}

	public void setLastExploreRank(StageRank lastExploreRank)
	{
		this.lastExploreRank = lastExploreRank;
	}

	public StageRank getExploreRank()
	{
		return exploreRank;
	}

	public void setExploreRank(StageRank exploreRank)
	{
		this.exploreRank = exploreRank;
	}

	public ConcurrentHashMap<Integer, Vector<CommonProtocols.ShowReward>> getLastExploreRankShowReward()
	{
		return lastExploreRankShowReward;
	}

	public void setLastExploreRankShowReward(ConcurrentHashMap<Integer, Vector<CommonProtocols.ShowReward>> lastExploreRankShowReward)
	{
		this.lastExploreRankShowReward = lastExploreRankShowReward;
	}

	public static Logger getLogger()
	{
		return logger;
	}

	public static int getFirstmapnum()
	{
		return FirstMapNum;
	}

	public static int getCacherewardmsgcount()
	{
		return CacheRewardMsgCount;
	}

	/**
	 * Stores the raw value without mapping it; only 1 reads as open through isStageOpen().
	 */
	public void setIsStageOpen(int isStageOpen)
	{
		this.isStageOpen = isStageOpen;
	}

	/**
	 * Builds one entry for each configured talent whose boss type matches, in config order. A
	 * talent that has not been learned is reported at level 0 under its config id.
	 */
	public List<CommonGuild.BossTalent> genBossTalentsProto(int bossType, GuildStageConfig guildStageConfig)
	{
		List<CommonGuild.BossTalent> bossTalentBuilders = new ArrayList<CommonGuild.BossTalent>();
		Map<Integer, BossTalent> bossTalents = this.bossTalents;
		for (int i = 0; i < guildStageConfig.Get_GuildTalentsCount(); i++)
		{
			GuildStageConfig.GuildTalent guildTalent = guildStageConfig.Get_GuildTalentsByIndex(i);
			if (guildTalent.get_BossType() == bossType)
			{
				CommonGuild.BossTalent.Builder builder = CommonGuild.BossTalent.newBuilder();
				BossTalent bossTalent = bossTalents.get(guildTalent.get_TalentId());
				if (bossTalent != null)
				{
					builder.setTalentId(bossTalent.getTalentId());
					builder.setLevel(bossTalent.getLevel());
				}
				else
				{
					builder.setTalentId(guildTalent.get_TalentId());
					builder.setLevel(0);
				}

				bossTalentBuilders.add(builder.build());
			}
		}

		return bossTalentBuilders;
	}

	/**
	 * Points granted by the guild level minus points spent, floored at 0. Example: 10 granted and
	 * 12 spent gives 0 instead of -2.
	 */
	public int getRemainTalentPoint(GuildConfig.GuildLevel guildLevelCfg)
	{
		int remainPoint = guildLevelCfg.get_StageTalentPointCount() - this.talentPointUsedCount;
		if (remainPoint < 0)
		{
			remainPoint = 0;
		}

		return remainPoint;
	}

	/**
	 * Fails with 13828559 when the talent is already at its highest configured level, and with
	 * 14877135 when too few points remain. Otherwise it spends CostTalent, creates the talent at
	 * level 1 or raises its level by one, persists the state and returns 1245647.
	 */
	public synchronized int addTalentAndGetResult(PlayerNode playerNode, int talentId, GuildStageConfig.GuildTalent talentCfg,
			GuildConfig.GuildLevel guildLevelCfg, int guildId)
	{
		int levelNow = 0;
		BossTalent bossTalent = bossTalents.get(talentId);
		if (bossTalent != null)
		{
			levelNow = bossTalent.getLevel();
		}

		// Example: configured levels 1, 3 and 2 give a maximum of 3, so a talent at level 3 cannot
		// be raised. A talent with no configured values has a maximum of 0 and always fails here.
		if (levelNow >= getMaxTalentLevel(talentCfg))
		{
			return 13828559;
		}

		int needPoint = talentCfg.get_CostTalent();
		int remainPoint = this.getRemainTalentPoint(guildLevelCfg);
		if (remainPoint < needPoint)
		{
			return 14877135;
		}

		this.talentPointUsedCount += needPoint;
		if (bossTalent == null)
		{
			bossTalent = new BossTalent(talentId, 1);
			bossTalents.put(talentId, bossTalent);
		}
		else
		{
			bossTalent.addLevel();
		}

		updateDB(playerNode, guildId);

		return 1245647;
	}

	/**
	 * Largest level among the talent's configured values, or 0 when it has none.
	 */
	private int getMaxTalentLevel(GuildStageConfig.GuildTalent talentCfg)
	{
		int maxLevel = 0;
		for (int i = 0; i < talentCfg.Get_TalentValuesCount(); i++)
		{
			int level = talentCfg.Get_TalentValuesByIndex(i).get_Level();
			if (level > maxLevel)
			{
				maxLevel = level;
			}
		}

		return maxLevel;
	}

	/**
	 * Finds or creates the ranking for the (mapNum, index) boss and passes the hit on together
	 * with the config BossHurtRankSize as the size cap. A newly created ranking keeps the eventId
	 * of its first hit.
	 */
	public synchronized void addBossHurtRank(int mapNum, int index, int eventId, int playerId, double hurtPercent, double hurtValue,
			ConfigDatabase cd)
	{
		int maxRankSize = cd.get_GuildStageConfig().get_BaseInfos().get_BossHurtRankSize();

		BossHurtRank bossHurtRank = null;
		for (int i = 0; i < bossHurtRanks.size(); i++)
		{
			BossHurtRank tmpBossHurtRank = bossHurtRanks.get(i);
			if (mapNum == tmpBossHurtRank.getMapNum() && index == tmpBossHurtRank.getIndex())
			{
				bossHurtRank = tmpBossHurtRank;
				break;
			}
		}

		if (null == bossHurtRank)
		{
			bossHurtRank = new BossHurtRank(mapNum, index, eventId);
			bossHurtRanks.add(bossHurtRank);
		}

		bossHurtRank.addBossHurtRank(mapNum, index, eventId, playerId, hurtPercent, hurtValue, maxRankSize);
	}

	/**
	 * Same linear lookup as the two-argument overload; the config argument is not read.
	 */
	public synchronized BossHurtRank getBossHurtRank(ConfigDatabase cd, int mapNum, int index)
	{
		for (BossHurtRank bossHurtRank : bossHurtRanks)
		{
			if (bossHurtRank.getMapNum() == mapNum && bossHurtRank.getIndex() == index)
			{
				return bossHurtRank;
			}
		}
		return null;
	}

	/**
	 * Adds the points to the current week's explore ranking, the ranking that is rotated at the
	 * seven-day refresh.
	 */
	public void addExploreRank(int point, int playerId)
	{
		this.exploreRank.addExplorePoint(playerId, point);
	}

	/**
	 * Type 2 reads last week's ranking and type 1 the current one. The rank value is the 1-based
	 * position in the ranks list, paired with the player's points. A player not in the list, or
	 * any other type, yields a Rank with neither field set.
	 */
	public CommonProtocols.Rank getPlayerExploreRankPro(int type, int playerId)
	{
		CommonProtocols.Rank.Builder builder = CommonProtocols.Rank.newBuilder();
		if (type == 2)
		{
			for (int i = 0; i < this.lastExploreRank.getRanks().size(); i++)
			{
				if (this.lastExploreRank.getRanks().get(i) == playerId)
				{
					builder.setRankValue(i + 1);
					builder.setIntValue(this.lastExploreRank.getId_Points().get(playerId));
					break;
				}
			}
		}
		else if (type == 1)
		{
			for (int i = 0; i < this.exploreRank.getRanks().size(); i++)
			{
				if (this.exploreRank.getRanks().get(i) == playerId)
				{
					builder.setRankValue(i + 1);
					builder.setIntValue(this.exploreRank.getId_Points().get(playerId));
					break;
				}
			}
		}

		return builder.build();
	}

	/**
	 * The ranking is cut to the config ExploreRankSize, with last week's stored reward display
	 * attached.
	 */
	public List<CommonProtocols.Rank> getLastExporeRank(ConfigDatabase cd)
	{
		int maxSize = cd.get_GuildStageConfig().get_BaseInfos().get_ExploreRankSize();
		return this.lastExploreRank.getLastRankPros(cd, maxSize, this.getLastExploreRankShowReward());
	}

	/**
	 * Current ranking, cut to ExploreRankSize and shown with the rank rewards configured for the
	 * given activity number.
	 */
	public List<CommonProtocols.Rank> getExporeRank(ConfigDatabase cd, int activityNum)
	{
		GuildStageConfig.RankRewardInfo rankRewardInfo = cd.get_GuildStageConfig().GetSearchRankRewardInfosByActivityNum(activityNum);

		int maxSize = cd.get_GuildStageConfig().get_BaseInfos().get_ExploreRankSize();
		return this.exploreRank.getRankPros(1, cd, maxSize, rankRewardInfo);
	}

	public ConcurrentHashMap<Integer, DBProtocolsForServer.RewardDBGroup> getPlayer_Boxs()
	{
		return player_Boxs;
	}

	public void setPlayer_Boxs(ConcurrentHashMap<Integer, DBProtocolsForServer.RewardDBGroup> player_Boxs)
	{
		this.player_Boxs = player_Boxs;
	}

	/**
	 * Either joins a map already generated this cycle or generates it. Generation requires map
	 * config, the guild level and, except for FirstMapNum, enough pass bosses killed on the
	 * prerequisite map. Both paths record the player's entry and position, persist the state and
	 * return 1245623; each failure returns its own code.
	 */
	public synchronized int initMapInfoResult(PlayerNode playerNode, int mapNum, int activityNum,
			GuildStageConfig guildStageConfig, Guild guild)
	{
		GuildStageData gsData = playerNode.getPlayerInfo().getGuildStageData();

		MapInfo thisMapInfo = mapInfoMaps.get(mapNum);// 是不是已经进入过这个地图 或者 已经被其他人打开
		if (thisMapInfo != null)
		{
			// Joining an existing map registers the player and makes this map the player's current
			// one.
			thisMapInfo.addEnteredPlayerId(playerNode.getPlayerId());
			gsData.setMapNum(mapNum);

			int initIndex = guildStageConfig.GetInitIndexByMapNum(mapNum);
			if (initIndex == -1)
			{
				logger.error("____has no initIndex with mapNum={}", mapNum);
				return 16974263;
			}

			// -1 means the player has no saved position on this map. The player is also sent back
			// to the initial index unless the saved stage exists and has status 3.
			Integer playerPoint = gsData.getIndex(mapNum);
			if (playerPoint == -1)
			{
				gsData.playerGetIn(mapNum, initIndex);
			}
			else
			{
				Stage pointStage = thisMapInfo.getStages().get(playerPoint);
				if (pointStage == null || pointStage.getStatus() != 3)
				{
					gsData.playerGetIn(mapNum, initIndex);
				}
			}

			updateDB(playerNode, guild.getGuildId());
			return 1245623;
		}

		// Generation path: every check below runs before anything is written, so a failed call
		// leaves mapInfoMaps unchanged.
		GuildStageConfig.MapBaseInfo mapBaseInfoCfg = StageUtil.getMapBaseInfo(guildStageConfig, activityNum, mapNum);
		if (mapBaseInfoCfg == null)
		{
			logger.error("___can't get mapBaseInfoConfig by mapNum={}, activityNum={}", mapNum, activityNum);
			return 19071415;
		}

		// 公会等级需达到活动地图要求等级
		if (guild.getGuildLevel() < mapBaseInfoCfg.get_GuildLevel())
		{
			return 20119991;
		}

		if (mapNum != FirstMapNum)
		{
			// 需要前置地图是否已经开启
			int needPassMapNum = mapBaseInfoCfg.get_PassmapNum();
			MapInfo needPassMapInfo = mapInfoMaps.get(needPassMapNum);
			GuildStageConfig.MapBaseInfo needPassMapBaseInfoCfg = StageUtil.getMapBaseInfo(guildStageConfig, activityNum, needPassMapNum);
			if (needPassMapInfo == null)
			{
				logger.error("___previous map not generate, now mapNum={}, activityNum={}", mapNum, activityNum);
				return 21168567;
			}
			if (needPassMapBaseInfoCfg == null)
			{
				logger.error("___can't get previous mapBaseInfoConfig by mapNum={}, activityNum={}", mapNum, activityNum);
				return 22217143;
			}

			// 前置地图是否通过，即击败Boss数量
			int killedCount = needPassMapInfo.getKilledPassBossCount();
			// Example: two pass bosses killed on the prerequisite map while three are needed
			// returns 23265719.
			int needCount = needPassMapBaseInfoCfg.get_KillPassBossCount();
			if (killedCount < needCount)
			{
				return 23265719;
			}
		}

		// Groups the configured stage indexes by stage type and then by library number. Type 2
		// stages are left out, and every other type gets one event per index from its library.
		HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> maps = new HashMap<Integer, HashMap<Integer, ArrayList<Integer>>>();
		GuildStageConfig.MapInfo mapInfoCfg = guildStageConfig.GetMapInfoByNum(mapNum);
		if (mapInfoCfg == null)
		{
			logger.error("___can't get mapInfoConfig by mapNum={}", mapNum);
			return 24314295;
		}

		for (int i = 0; i < mapInfoCfg.Get_StagesCount(); i++)
		{
			GuildStageConfig.Stage stageCfg = mapInfoCfg.Get_StagesByIndex(i);
			if (stageCfg.get_Type() == 2)// 沙漠 不要libraryNum了,不需要生成
			{
				continue;
			}

			HashMap<Integer, ArrayList<Integer>> libraryNum_indexMap = maps.get(stageCfg.get_Type());
			if (libraryNum_indexMap == null)
			{
				libraryNum_indexMap = new HashMap<Integer, ArrayList<Integer>>();
				maps.put(stageCfg.get_Type(), libraryNum_indexMap);
			}

			ArrayList<Integer> indexs = libraryNum_indexMap.get(stageCfg.get_LibraryNum());
			if (indexs == null)
			{
				indexs = new ArrayList<Integer>();
				libraryNum_indexMap.put(stageCfg.get_LibraryNum(), indexs);
			}

			indexs.add(stageCfg.get_Index());
		}

		// Here a missing initial index returns 18022839, while the same failure on the join path
		// returns 16974263.
		int initIndex = guildStageConfig.GetInitIndexByMapNum(mapNum);
		if (initIndex == -1)
		{
			return 18022839;
		}

		// The map is assembled in a local object and stored only after all three generators
		// succeed, so no half-built map becomes visible.
		MapInfo tmpMapInfo = new MapInfo(mapNum);
		tmpMapInfo.addInitPointStage(initIndex);

		// Pass bosses (type 4) are generated first, then challenge bosses (type 5), then point
		// stages.
		if (!this.genBossMapInfo(maps, mapNum, guildStageConfig, tmpMapInfo, 4))
		{
			return 25362871;
		}

		if (!this.genBossMapInfo(maps, mapNum, guildStageConfig, tmpMapInfo, 5))
		{
			return 26411447;
		}

		if (!this.genPointMapInfo(maps, mapNum, guildStageConfig, tmpMapInfo))
		{
			return 27460023;
		}

		tmpMapInfo.addEnteredPlayerId(playerNode.getPlayerId());
		mapInfoMaps.put(mapNum, tmpMapInfo);

		gsData.playerGetIn(mapNum, initIndex);
		updateDB(playerNode, guild.getGuildId());
		return 1245623;
	}

	/**
	 * For each library group of the given boss type, draws exactly one event id per configured
	 * index and places the shuffled ids on those indexes. It returns false on any config or draw
	 * failure. A map with no stages of this type logs an error but still returns true.
	 */
	private boolean genBossMapInfo(HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> maps, int mapNum,
			GuildStageConfig guildStageConfig, MapInfo tmpMapInfo, int stageType)
	{
		HashMap<Integer, ArrayList<Integer>> libraryNum_bossIndexs = maps.get(stageType);
		String bossType = "";
		int eventType = 0;
		// Stage type 4 yields stages of event type 3 and stage type 5 yields event type 4; any
		// other stage type is rejected.
		if (stageType == 4)
		{
			bossType = "passBoss";
			eventType = 3;
		}
		else if (stageType == 5)
		{
			bossType = "challengeBoss";
			eventType = 4;
		}
		else
		{
			logger.error("_____genBossMapInfo error, stageType={} error.", stageType);
			return false;
		}

		if (libraryNum_bossIndexs == null)
		{
			logger.error("___has no {}_BossCfg in mapInfoConfig with mapNum={}", bossType, mapNum);
			return true;
		}

		GuildStageConfig.Library library = null;
		for (Map.Entry<Integer, ArrayList<Integer>> entry : libraryNum_bossIndexs.entrySet())
		{
			library = getLibraryCfg(mapNum, stageType, entry.getKey(), guildStageConfig);
			if (library == null)
			{
				logger.error("_____can't get libraryCfg by mapNum={}, stageType={}, libraryNum={}", mapNum, bossType, entry.getKey());
				return false;
			}

			ArrayList<Integer> eventIds = new ArrayList<Integer>();
			ArrayList<Integer> tmpIndexs = entry.getValue();
			int leftIndexCount = tmpIndexs.size();

			ValueRandomer eventGroupRandom = new ValueRandomer();
			ValueRandomer eventIdRandom = new ValueRandomer();

			Object res = null;
			// With IsUnresetRandom set, one event group is drawn per index with
			// RandomDataAndRemove, refilling the pool from the library weights whenever it is
			// empty. Then one event is drawn with RandomData from each chosen group. Example: 3
			// indexes and 2 weighted groups use both groups before one repeats.
			if (library.get_IsUnresetRandom())
			{
				ArrayList<Integer> eventGroupIds = new ArrayList<Integer>();
				for (; leftIndexCount > 0; leftIndexCount--)
				{
					if (eventGroupRandom.isEmpty())
					{
						for (int i = 0; i < library.Get_RandomWeightsCount(); i++)
						{
							GuildStageConfig.RandomWeight weight = library.Get_RandomWeightsByIndex(i);
							eventGroupRandom.addValue(weight.get_Weight(), weight.get_Id());
						}
					}

					eventGroupRandom.SetTotalValue();
					res = eventGroupRandom.RandomDataAndRemove();
					if (res == null)
					{
						logger.error("_____random eventGroupId error, mapNum={}, stageType={}, libraryNum={}, IsUnresetRandom=true",
								mapNum, bossType, library.get_LibraryNum());
						return false;
					}

					eventGroupIds.add((Integer)res);
				}

				for (int eventGroupId : eventGroupIds)
				{
					GuildStageConfig.EventGroup eventGroupCfg = this.getEventGroupById(eventGroupId, guildStageConfig);
					if (eventGroupCfg == null)
					{
						logger.error(
								"_____get eventGroupCfg error, eventGroupId={}, mapNum={}, stageType={}, libraryNum={}, IsUnresetRandom=true",
								eventGroupId, mapNum, bossType, library.get_LibraryNum());
						return false;
					}

					for (int i = 0; i < eventGroupCfg.Get_EventWeightsCount(); i++)
					{
						GuildStageConfig.RandomWeight eventWeight = eventGroupCfg.Get_EventWeightsByIndex(i);
						eventIdRandom.addValue(eventWeight.get_Weight(), eventWeight.get_Id());
					}

					eventIdRandom.SetTotalValue();
					res = eventIdRandom.RandomData();
					if (res == null)
					{
						logger.error(
								"_____random eventId error, eventGroupId={}, mapNum={}, stageType={}, libraryNum={}, IsUnresetRandom=true",
								eventGroupId, mapNum, bossType, library.get_LibraryNum());
						return false;
					}

					eventIds.add((Integer)res);
					// Emptying the event pool keeps the next group's weights from mixing with this
					// one's.
					eventIdRandom.Clear();
				}
			}
			else
			{
				// Without IsUnresetRandom, a single event group is drawn for the whole library,
				// and its events are handed out with RandomDataAndRemove, refilling whenever the
				// pool is empty.
				for (int i = 0; i < library.Get_RandomWeightsCount(); i++)
				{
					GuildStageConfig.RandomWeight weight = library.Get_RandomWeightsByIndex(i);
					eventGroupRandom.addValue(weight.get_Weight(), weight.get_Id());
				}

				eventGroupRandom.SetTotalValue();
				res = eventGroupRandom.RandomData();
				if (res == null)
				{
					logger.error("_____random eventGroupId error, mapNum={}, stageType={}, libraryNum={}, IsUnresetRandom=false", mapNum,
							bossType, library.get_LibraryNum());
					return false;
				}

				int eventGroupId = (Integer)res;
				GuildStageConfig.EventGroup eventGroupCfg = this.getEventGroupById(eventGroupId, guildStageConfig);
				if (eventGroupCfg == null)
				{
					logger.error("_____get eventGroupCfg error, eventGroupId={}, mapNum={}, stageType={}, libraryNum={}, IsUnresetRandom=false",
							eventGroupId, mapNum, bossType, library.get_LibraryNum());
					return false;
				}

				for (; leftIndexCount > 0; leftIndexCount--)
				{
					if (eventIdRandom.isEmpty())
					{
						for (int i = 0; i < eventGroupCfg.Get_EventWeightsCount(); i++)
						{
							GuildStageConfig.RandomWeight eventWeight = eventGroupCfg.Get_EventWeightsByIndex(i);
							eventIdRandom.addValue(eventWeight.get_Weight(), eventWeight.get_Id());
						}
					}

					eventIdRandom.SetTotalValue();
					res = eventIdRandom.RandomDataAndRemove();
					if (res == null)
					{
						logger.error("_____random eventId error, eventGroupId={}, mapNum={}, stageType={}, libraryNum={}, IsUnresetRandom=false",
								eventGroupId, mapNum, bossType, library.get_LibraryNum());
						return false;
					}

					eventIds.add((Integer)res);
				}
			}

			// Each index needs exactly one event; a mismatch would leave indexes without a stage
			// or events unplaced.
			if (eventIds.size() != tmpIndexs.size())
			{
				logger.error(
						"_____genBossMapInfo error, mapNum={}, stageType={}, libraryNum={}, eventIds.size()={} != tmpIndexs.size()={}",
						mapNum, bossType, library.get_LibraryNum(), eventIds.size(), tmpIndexs.size());
				return false;
			}

			// Shuffling keeps the drawn events from following the order of the configured indexes.
			Collections.shuffle(eventIds);
			Stage stage = null;
			for (int i = 0; i < eventIds.size(); i++)
			{
				stage = new Stage(tmpIndexs.get(i), eventIds.get(i), eventType);
				tmpMapInfo.addStage(stage);
			}
		}

		return true;
	}

	/**
	 * For each library group of type 3 stages, it draws box events, then hidden enemies, then
	 * small enemies to fill the rest. It then checks the count, shuffles the ids and creates each
	 * stage with the event type recorded for its id. Without type 3 stages it logs an error and
	 * returns true.
	 */
	private boolean genPointMapInfo(HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> maps, int mapNum,
			GuildStageConfig guildStageConfig, MapInfo tmpMapInfo)
	{
		HashMap<Integer, ArrayList<Integer>> libraryNum_normalIndexs = maps.get(3);
		if (libraryNum_normalIndexs == null)
		{
			logger.error("___has no normalCfg in mapInfoConfig with mapNum={}", mapNum);
			return true;
		}

		GuildStageConfig.Library library = null;
		for (Map.Entry<Integer, ArrayList<Integer>> entry : libraryNum_normalIndexs.entrySet())
		{
			library = getLibraryCfg(mapNum, 3, entry.getKey(), guildStageConfig);
			if (library == null)
			{
				logger.error("_____can't get libraryCfg by mapNum={}, stageType=point, libraryNum={}", mapNum, entry.getKey());
				return false;
			}

			int stageCount = entry.getValue().size();

			ArrayList<Integer> eventIds = new ArrayList<Integer>();
			// Maps each drawn event id to its event type: 5 for a box, 2 for a hidden enemy and 1
			// for a small enemy. An id drawn by two generators keeps the type written last.
			HashMap<Integer, Integer> eventId_eventTypeMap = new HashMap<Integer, Integer>();
			ArrayList<Integer> tmpIndexs = entry.getValue();

			if (!this.genBoxOrHiddenMapInfo(mapNum, guildStageConfig, 5, library.get_BoxEventGroupId(), eventIds,
					eventId_eventTypeMap, library.get_LibraryNum(), stageCount, library.get_BoxCountRange()))
			{
				return false;
			}

			if (!this.genBoxOrHiddenMapInfo(mapNum, guildStageConfig, 2, library.get_HiddenEnemyEventGroupId(), eventIds,
					eventId_eventTypeMap, library.get_LibraryNum(), stageCount, library.get_HiddenEnemyCountRange()))
			{
				return false;
			}

			if (!this.genSmallEnemyMapInfo(stageCount, eventIds, eventId_eventTypeMap, library, mapNum, guildStageConfig))
			{
				return false;
			}

			if (eventIds.size() != tmpIndexs.size())
			{
				logger.error(
						"_____genPointMapInfo error, mapNum={}, stageType=point, libraryNum={}, eventIds.size()={} != tmpIndexs.size()={}",
						mapNum, library.get_LibraryNum(), eventIds.size(), tmpIndexs.size());
				return false;
			}

			Collections.shuffle(eventIds);
			Stage stage = null;
			for (int i = 0; i < eventIds.size(); i++)
			{
				// Every placed id must have a recorded type; a missing one aborts generation of
				// the whole map.
				if (!eventId_eventTypeMap.containsKey(eventIds.get(i)))
				{
					logger.error("_____genPointMapInfo error, mapNum={}, stageType=point, libraryNum={}, can't get eventType", mapNum,
							library.get_LibraryNum());
					return false;
				}

				stage = new Stage(tmpIndexs.get(i), eventIds.get(i), eventId_eventTypeMap.get(eventIds.get(i)));
				tmpMapInfo.addStage(stage);
			}
		}

		return true;
	}

	/**
	 * Skips the draw and reports success when the group id is 0 or no count range is configured.
	 * Otherwise it draws a random count within the range and adds that many events of the given
	 * type, refilling the pool whenever it is empty.
	 */
	private boolean genBoxOrHiddenMapInfo(int mapNum, GuildStageConfig guildStageConfig, int eventType, int eventGroupId, ArrayList<Integer> eventIds, HashMap<Integer, Integer> eventId_eventTypeMap, int libraryNum, int stageCount, GuildStageConfig.ValueRange countRange)
	{
		if (eventGroupId == 0 || countRange == null)
		{
			return true;
		}

		String eventName = "";
		if (eventType == 5)
		{
			eventName = "box";
		}
		else if (eventType == 2)
		{
			eventName = "hiddenEnemy";
		}

		int count = this.genRandomCountByConfig(countRange);
		int oldCount = count;

		GuildStageConfig.EventGroup eventGroupCfg = this.getEventGroupById(eventGroupId, guildStageConfig);
		if (eventGroupCfg == null)
		{
			logger.error(
					"_____get eventGroupCfg error, eventGroupId={}, mapNum={}, stageType=point, eventType={}, libraryNum={}",
					eventGroupId, mapNum, eventName, libraryNum);
			return false;
		}

		ValueRandomer eventIdRandom = new ValueRandomer();
		for (; count > 0; count--)
		{
			// Stops early once the library's stages are all filled, and still reports success.
			// Example: 4 stages, 1 event already drawn and a count of 6 add only 3 events before
			// the warning.
			if (eventIds.size() >= stageCount)
			{
				logger.error("*********WARN****** stageCount={} too small, randomCount={}, already hava events size={}, eventGroupId={}, mapNum={}, stageType=point, eventType={}, libraryNum={}", stageCount, oldCount, eventIds.size(), eventGroupId, mapNum, eventName, libraryNum);
				break;
			}

			if (eventIdRandom.isEmpty())
			{
				for (int i = 0; i < eventGroupCfg.Get_EventWeightsCount(); i++)
				{
					GuildStageConfig.RandomWeight eventWeight = eventGroupCfg.Get_EventWeightsByIndex(i);
					eventIdRandom.addValue(eventWeight.get_Weight(), eventWeight.get_Id());
				}
			}

			eventIdRandom.SetTotalValue();
			Object res = eventIdRandom.RandomDataAndRemove();
			if (res == null)
			{
				logger.error(
						"_____random eventId error, eventGroupId={}, mapNum={}, stageType=point, eventType={}, libraryNum={}",
						eventGroupId, mapNum, eventName, libraryNum);
				return false;
			}

			int eventId = (Integer)res;
			eventIds.add(eventId);
			eventId_eventTypeMap.put(eventId, eventType);
		}

		return true;
	}
	
	/**
	 * Fills whatever stages the box and hidden-enemy draws left free, using one event group drawn
	 * from the library weights. Example: 10 stages with 3 events already drawn adds 7 small
	 * enemies. It fails when the library has no weights.
	 */
	private boolean genSmallEnemyMapInfo(int stageCount, ArrayList<Integer> eventIds,
			HashMap<Integer, Integer> eventId_eventTypeMap, GuildStageConfig.Library library, int mapNum,
			GuildStageConfig guildStageConfig)
	{
		int smallEnemyCount = stageCount - eventIds.size();
		if (smallEnemyCount <= 0)
		{
			return true;
		}
		
		if (library.Get_RandomWeightsCount() == 0)
		{
			logger.error("_____has no small enemy in library, mapNum={}, stageType=point, eventType=smallEnemy, libraryNum={}", mapNum, library.get_LibraryNum());
			return false;
		}
		
		ValueRandomer eventGroupRandom = new ValueRandomer();
		for (int i = 0; i < library.Get_RandomWeightsCount(); i++)
		{
			GuildStageConfig.RandomWeight weight = library.Get_RandomWeightsByIndex(i);
			eventGroupRandom.addValue(weight.get_Weight(), weight.get_Id());
		}

		eventGroupRandom.SetTotalValue();
		Object res = eventGroupRandom.RandomData();
		if (res == null)
		{
			logger.error("_____random eventGroupId error, mapNum={}, stageType=point, eventType=smallEnemy, libraryNum={}", mapNum, library.get_LibraryNum());
			return false;
		}

		int eventGroupId = (Integer)res;
		GuildStageConfig.EventGroup eventGroupCfg = this.getEventGroupById(eventGroupId, guildStageConfig);
		if (eventGroupCfg == null)
		{
			logger.error(
					"_____get eventGroupCfg error, eventGroupId={}, mapNum={}, stageType=point, eventType=smallEnemy, libraryNum={}, IsUnresetRandom=false",
					eventGroupId, mapNum, library.get_LibraryNum());
			return false;
		}

		ValueRandomer eventIdRandom = new ValueRandomer();
		for (; smallEnemyCount > 0; smallEnemyCount--)
		{
			if (eventIdRandom.isEmpty())
			{
				for (int i = 0; i < eventGroupCfg.Get_EventWeightsCount(); i++)
				{
					GuildStageConfig.RandomWeight eventWeight = eventGroupCfg.Get_EventWeightsByIndex(i);
					eventIdRandom.addValue(eventWeight.get_Weight(), eventWeight.get_Id());
				}
			}

			eventIdRandom.SetTotalValue();
			res = eventIdRandom.RandomDataAndRemove();
			if (res == null)
			{
				logger.error(
						"_____random eventId error, eventGroupId={}, mapNum={}, stageType=point, eventType=smallEnemy, libraryNum={}, IsUnresetRandom=false",
						eventGroupId, mapNum, library.get_LibraryNum());
				return false;
			}

			int eventId = (Integer)res;
			eventIds.add(eventId);
			eventId_eventTypeMap.put(eventId, 1);
		}

		return true;
	}

	/**
	 * Uniform over the inclusive range. Example: min 2 and max 4 give nextInt(3) plus 2, so 2 to
	 * 4. If max is below min the bound is not positive and Random.nextInt throws
	 * IllegalArgumentException.
	 */
	private int genRandomCountByConfig(GuildStageConfig.ValueRange countRange)
	{
		Random random = new Random();
		return random.nextInt(countRange.get_Max() - countRange.get_Min() + 1) + countRange.get_Min();
	}

	/**
	 * Chooses the normal, pass-boss or challenge-boss library list by stage type 3, 4 or 5, and
	 * returns the first library matching both map number and library number. Any other type, or no
	 * match, gives null.
	 */
	private GuildStageConfig.Library getLibraryCfg(int mapNum, int stageType, int libraryNum, GuildStageConfig guildStageConfig)
	{
		GuildStageConfig.LibraryInfo libraryInfoCfg = guildStageConfig.get_LibraryInfos();

		GuildStageConfig.Library library = null;
		switch (stageType)
		{
		case 3:
			for (int i = 0; i < libraryInfoCfg.Get_NormalLibrarysCount(); i++)
			{
				library = libraryInfoCfg.Get_NormalLibrarysByIndex(i);
				if (library.get_MapNum() == mapNum && library.get_LibraryNum() == libraryNum)
				{
					return library;
				}
			}
			break;

		case 4:
			for (int i = 0; i < libraryInfoCfg.Get_PassBossLibrarysCount(); i++)
			{
				library = libraryInfoCfg.Get_PassBossLibrarysByIndex(i);
				if (library.get_MapNum() == mapNum && library.get_LibraryNum() == libraryNum)
				{
					return library;
				}
			}
			break;

		case 5:
			for (int i = 0; i < libraryInfoCfg.Get_ChallengeBossLibrarysCount(); i++)
			{
				library = libraryInfoCfg.Get_ChallengeBossLibrarysByIndex(i);
				if (library.get_MapNum() == mapNum && library.get_LibraryNum() == libraryNum)
				{
					return library;
				}
			}
			break;

		default:
			break;
		}

		return null;
	}

	/**
	 * Linear search of the configured event groups; returns null when no group has the id.
	 */
	private GuildStageConfig.EventGroup getEventGroupById(int eventGroupId, GuildStageConfig guildStageConfig)
	{
		GuildStageConfig.EventInfo eventInfoCfg = guildStageConfig.get_EventInfos();

		for (int i = 0; i < eventInfoCfg.Get_EventGroupsCount(); i++)
		{
			GuildStageConfig.EventGroup eventGroupCfg = eventInfoCfg.Get_EventGroupsByIndex(i);
			if (eventGroupCfg.get_Id() == eventGroupId)
			{
				return eventGroupCfg;
			}
		}

		return null;
	}

	public ConcurrentHashMap<Integer, Integer> getPlayer_CircleCostMoveCount()
	{
		return player_CircleCostMoveCount;
	}

	public void setPlayer_CircleCostMoveCount(ConcurrentHashMap<Integer, Integer> player_CircleCostMoveCount)
	{
		this.player_CircleCostMoveCount = player_CircleCostMoveCount;
	}

	public ConcurrentHashMap<Integer, Integer> getPlayer_WeekCostMoveCount()
	{
		return player_WeekCostMoveCount;
	}

	public void setPlayer_WeekCostMoveCount(ConcurrentHashMap<Integer, Integer> player_WeekCostMoveCount)
	{
		this.player_WeekCostMoveCount = player_WeekCostMoveCount;
	}

	public ConcurrentHashMap<Integer, Integer> getPlayer_WeekCostBossChallengeCount()
	{
		return player_WeekCostBossChallengeCount;
	}

	public void setPlayer_WeekCostBossChallengeCount(ConcurrentHashMap<Integer, Integer> player_WeekCostBossChallengeCount)
	{
		this.player_WeekCostBossChallengeCount = player_WeekCostBossChallengeCount;
	}
}
