/*
 * Applies a guild boss fight while both the player (locked by the base class) and the guild are
 * locked. apply measures the boss's total HP left before and after saving the new HP, ranks the
 * difference as this player's damage and, at zero, calls kill, which completes the stage, counts
 * the kill and mails rewards.
 */
package com.jalrevex.corgi.server.asyncclient;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildStageConfig;

import com.jalrevex.combat.record.BattleRecord;
import com.jalrevex.combat.record.CombatPlayer;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.gameserver.email.util.specialemail.EmailGuildUtil;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildManager;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.BossHurtRank;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.MapInfo;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.Stage;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageMsgUtil;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.List;

/**
 * The boss keeps the share of HP each of its avatars has left after the last battle, and the
 * damage done goes into the boss's hurt rank. The fight that leaves no HP kills it: the stage is
 * completed, the kill counted for the map and the week, and every player who hurt the boss gets
 * the boss reward of the map by mail, a ranked player the reward of the rank with it.
 */
public class QueryGuildStageBossCombatResultRes extends QueryGuildStageEnemyCombatResultRes
{
	private GuildStageConfig.Event	eventCfg;
	private int						activityNum;
	private CombatPlayer			enemyCombatPlayer;
	private MapInfo					mapInfo;

	public QueryGuildStageBossCombatResultRes(int callback, int playerId, ClientNode sender, CostAndRewardAndSync crsForClient, ConfigDatabase cd, GuildStageConfig.Event eventCfg,
			Stage stage, Guild guild, int activityNum, CombatPlayer enemyCombatPlayer, MapInfo mapInfo)
	{
		// The base keeps only stage and guild of these arguments; the stage config is passed as
		// null and the map number and index are not stored there.
		super(callback, playerId, sender, crsForClient, cd, null, eventCfg, stage, guild, mapInfo.getMapNum(), stage.getIndex());
		this.eventCfg = eventCfg;
		this.activityNum = activityNum;
		this.enemyCombatPlayer = enemyCombatPlayer;
		this.mapInfo = mapInfo;
	}

	protected int responseId()
	{
		return 197051;
	}

	protected void apply(PlayerNode playerNode, List<BattleRecord> records, boolean win)
	{
		GuildStageMgr stageMgr = guild.getGuildStageMgr();
		GuildMgr.lockGuild(guild);
		try
		{
			double totalHp = StageUtil.getTotalHp(cd, enemyCombatPlayer);
			// This total is read from the stage before saveEnemyLeftHP overwrites it, so it is the
			// HP left before this fight; swapping the two lines would make hurt 0.
			double hurt = StageUtil.getTotalLeftHp(stage.getBossHPLeft(), cd, enemyCombatPlayer);
			StageUtil.saveEnemyLeftHP(stage, records);
			double leftHp = StageUtil.getTotalLeftHp(stage.getBossHPLeft(), cd, enemyCombatPlayer);
			hurt -= leftHp;
			// Example: totalHp 1000, with 400 left before and 150 after, gives hurt 250 and a
			// damage share of 0.25 for this player.
			stageMgr.addBossHurtRank(mapInfo.getMapNum(), stage.getIndex(), stage.getEventId(), playerId, hurt / totalHp, hurt, cd);
			BossHurtRank bossHurtRank = stageMgr.getBossHurtRank(mapInfo.getMapNum(), stage.getIndex());
			if (bossHurtRank != null)
				bossHurtRank.setTotalHP(totalHp);
			// isBossDead keeps kill, and its rewards, from running twice for the same boss.
			if (leftHp <= 0 && !stage.isBossDead())
				kill(stageMgr, bossHurtRank);
		}
		finally
		{
			GuildMgr.unlockGuild(guild);
		}
		// Saved after the guild is unlocked, on a loss as well as a win.
		GuildStageMgr.updateDB(playerNode, guild.getGuildId());
	}

	private void kill(GuildStageMgr stageMgr, BossHurtRank bossHurtRank)
	{
		stage.setIsBossDead(1);
		complete();
		// Event type 3 counts as a pass boss and any other type as a challenge boss, both for the
		// kill counts and for the reward config picked below.
		if (stage.getEventType() == 3)
		{
			mapInfo.addKilledPassBossCount();
			stageMgr.addWeekKillPassBossCount();
		}
		else
		{
			mapInfo.addKilledChallengeBossCount();
			stageMgr.addWeekKillChallengeBossCount();
		}
		GuildManager.genGuildNewsKillBoss(guild, guild.getGuildMemberMgr().getGuildMemberById(playerId), mapInfo.getMapNum(), eventCfg.get_Name());

		GuildStageConfig guildStageCfg = cd.get_GuildStageConfig();
		GuildStageConfig.MapBaseInfo mapBaseInfo = StageUtil.getMapBaseInfo(guildStageCfg, activityNum, mapInfo.getMapNum());
		// Returning here leaves the boss dead and counted but sends no reward mail.
		if (mapBaseInfo == null || bossHurtRank == null)
			return;
		GuildStageConfig.BossReward bossRewardCfg = stage.getEventType() == 3 ? guildStageCfg.GetPassBossReward(mapBaseInfo.get_PassBossRewardId())
				: guildStageCfg.GetChallengeBossReward(mapBaseInfo.get_ChallengeBossRewardId());
		if (bossRewardCfg == null)
			return;
		Reward commonReward = new Reward();
		// The boss reward's items are merged into one Reward, which the guild message and every
		// mail build on.
		for (int i = 0; i < bossRewardCfg.Get_RewardsCount(); i++)
			commonReward.megerReward(new Reward().fromClientServerCommon(bossRewardCfg.Get_RewardsByIndex(i)));
		StageMsgUtil.guildKillBossMsg(cd, stageMgr, commonReward, eventCfg, mapInfo.getMapNum());

		String fmt = cd.get_StringsConfig().GetString("UI", "ServerText_EmailBody_Guild_KillBoss");
		for (int hurtPlayerId : bossHurtRank.getPlayerHurtPercentMap().keySet())
		{
			// Only players still in the guild get mail; a player who hurt the boss and then left
			// is skipped.
			if (guild.getGuildMemberMgr().getGuildMemberById(hurtPlayerId) == null)
				continue;
			// Each player gets a new Reward built from commonReward, so adding a rank reward does
			// not change what the next player receives.
			Reward reward = new Reward().megerReward(commonReward);
			// indexOf gives -1 for a player outside the rank list, which makes rank 0 and skips
			// the rank reward; the first in the list is rank 1.
			int rank = bossHurtRank.getRank().indexOf(hurtPlayerId) + 1;
			GuildStageConfig.RankReward rankRewardCfg = rank > 0 ? bossRewardCfg.GetRewardByRank(rank) : null;
			if (rankRewardCfg != null)
			{
				Reward rankReward = new Reward().fromClientServerCommon(rankRewardCfg.get_Reward());
				StageMsgUtil.personKillBossRankMsg(cd, hurtPlayerId, rankReward, eventCfg, mapInfo.getMapNum(), rank);
				reward.megerReward(rankReward);
			}
			EmailGuildUtil.sendPlayerEmail(hurtPlayerId, String.format(fmt, mapInfo.getMapNum(), eventCfg.get_Name(), reward.genRewardNameStr(cd)), reward);
		}
	}

	protected com.google.protobuf.Message reply(int result)
	{
		// The base calls this after the player is unlocked, on failure codes too, so the stage's
		// combat lock is released whatever the outcome.
		stage.unCombatLock();
		return GameProtocolsForClient.GC_GuildStageCombatBossRes.newBuilder().setCallback(callback).setResult(result)
				.setCostAndRewardAndSync(crsForClient.toProtobuf()).setCombatResultAndReward(combatResult).build();
	}
}
