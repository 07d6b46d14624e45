package com.jalrevex.corgi.server.asyncclient;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildStageConfig;

import com.jalrevex.combat.record.AvatarResult;
import com.jalrevex.combat.record.BattleRecord;
import com.jalrevex.combat.record.CombatPlayer;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.MapInfo;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.Stage;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;

import java.util.List;

/**
 * The boss keeps the share of HP each of its avatars has left after the last battle; a won fight
 * kills it and completes the stage.
 */
public class QueryGuildStageBossCombatResultRes extends QueryGuildStageEnemyCombatResultRes
{
	public QueryGuildStageBossCombatResultRes(int callback, int playerId, ClientNode sender, CostAndRewardAndSync crsForClient, ConfigDatabase cd, GuildStageConfig.Event eventCfg,
			Stage stage, Guild guild, int activityNum, CombatPlayer enemyCombatPlayer, MapInfo mapInfo)
	{
		super(callback, playerId, sender, crsForClient, cd, null, eventCfg, stage, guild, mapInfo.getMapNum(), stage.getIndex());
	}

	protected int responseId()
	{
		return 197051;
	}

	protected void apply(PlayerNode playerNode, List<BattleRecord> records, boolean win)
	{
		BattleRecord last = records.get(records.size() - 1);
		for (AvatarResult avatarResult : last.getTeamRecords().get(1).getAvatarResults())
			stage.getBossHPLeft().put(avatarResult.getCombatAvatarData().getBattlePosition(), win ? 0 : avatarResult.getLeftHP() / avatarResult.getMaxHP());
		if (win)
			stage.setIsBossDead(1);
		super.apply(playerNode, records, win);
	}

	protected com.google.protobuf.Message reply(int result)
	{
		stage.unCombatLock();
		return GameProtocolsForClient.GC_GuildStageCombatBossRes.newBuilder().setCallback(callback).setResult(result)
				.setCostAndRewardAndSync(crsForClient.toProtobuf()).setCombatResultAndReward(combatResult).build();
	}
}
