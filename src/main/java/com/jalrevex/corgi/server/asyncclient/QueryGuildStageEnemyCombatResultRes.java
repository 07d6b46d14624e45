/*
 * Settles a guild stage explore fight; the boss result class extends it and reuses complete and
 * the combat-lock release in reply.
 */
package com.jalrevex.corgi.server.asyncclient;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildStageConfig;

import com.jalrevex.combat.record.BattleRecord;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.Stage;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;

import java.util.List;

/**
 * A won fight completes the explored stage (status 3) for the player; the stage's combat lock is
 * released with the reply.
 */
public class QueryGuildStageEnemyCombatResultRes extends CombatResultRes
{
	protected CostAndRewardAndSync	crsForClient;
	protected Stage					stage;
	protected Guild					guild;

	/**
	 * Only crsForClient, stage and guild are kept; the other arguments are not stored.
	 */
	public QueryGuildStageEnemyCombatResultRes(int callback, int playerId, ClientNode sender, CostAndRewardAndSync crsForClient, ConfigDatabase cd, GuildStageConfig.Stage stageCfg,
			GuildStageConfig.Event eventCfg, Stage stage, Guild guild, int mapNum, int mapIndex)
	{
		super(callback, playerId, sender, cd);
		this.crsForClient = crsForClient;
		this.stage = stage;
		this.guild = guild;
	}

	protected int responseId()
	{
		return 197049;
	}

	protected void apply(PlayerNode playerNode, List<BattleRecord> records, boolean win)
	{
		if (win)
			complete();
		// Saves the guild stage data on a loss as well as a win.
		GuildStageMgr.updateDB(playerNode, guild.getGuildId());
	}

	protected void complete()
	{
		stage.setStatus(3);
		// The winner is recorded as the completer; a later win on the same stage overwrites both
		// fields.
		stage.setCompletePlayerId(playerId);
	}

	protected com.google.protobuf.Message reply(int result)
	{
		// Releasing the combat lock here, rather than in apply, means it also happens on failure
		// codes, when apply never ran.
		stage.unCombatLock();
		return GameProtocolsForClient.GC_GuildStageExploreRes.newBuilder().setCallback(callback).setResult(result)
				.setCostAndRewardAndSync(crsForClient.toProtobuf()).setCombatResultAndReward(combatResult).build();
	}
}
