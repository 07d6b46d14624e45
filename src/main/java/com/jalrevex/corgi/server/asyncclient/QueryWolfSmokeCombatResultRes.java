/*
 * Applies a finished wolf-smoke battle to the player's WolfSmokeData and builds reply 196830.
 * apply works on the stage that was current before the fight. A win saves the avatars' HP from the
 * records, marks the stage passed, merges random egg rewards into both the player and the caller's
 * crsForClient, clears the enemy and advances the stage. A loss only bumps the failure count. In
 * both cases the join flag is captured and the data is pushed through WolfSmokeMgr.updateWolfSmoke
 * before reply reads isJoin and crsForClient.
 */
package com.jalrevex.corgi.server.asyncclient;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.WolfSmokeConfig;

import com.jalrevex.combat.record.BattleRecord;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.WolfSmokeData;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.WolfSmokeMgr;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.struct.WolfSmokePlayer;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.util.WolfCoreUtil;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.util.WolfSmokeUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Consume;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.List;

/**
 * A won stage keeps the avatars' left HP, gives the rewards of its egg places, is recorded as
 * passed and moves the player on to the next stage (the last stage stays current) against an
 * enemy the next query picks; a lost one counts a failure.
 */
public class QueryWolfSmokeCombatResultRes extends CombatResultRes
{
	/**
	 * Supplied by the caller. apply merges this fight's rewards into whatever it already holds, so
	 * the reply carries both.
	 */
	private CostAndRewardAndSync	crsForClient;
	/**
	 * Set only inside apply, after the stage update, so it means something only once apply has
	 * run.
	 */
	private boolean					isJoin;

	public QueryWolfSmokeCombatResultRes(int callback, int playerId, ClientNode sender, CostAndRewardAndSync crsForClient, CommonProtocols.Position battlePosition, int additionId, ConfigDatabase cd)
	{
		super(callback, playerId, sender, cd);
		this.crsForClient = crsForClient;
	}

	protected int responseId()
	{
		return 196830;
	}

	protected void apply(PlayerNode playerNode, List<BattleRecord> records, boolean win)
	{
		WolfSmokeData data = playerNode.getPlayerInfo().getWolfSmokeData();
		WolfSmokeConfig cfg = cd.get_WolfSmokeConfig();
		// Read before any change, so the pass mark and the egg rewards go to the stage just
		// fought, not to the next one.
		int stageId = data.getStageId(cfg);
		if (win)
		{
			WolfCoreUtil.saveAvatarLeftHP(data, records);
			// The contains check keeps each stage in getPassStageIds only once when it is won
			// again. addThisTimePassStageId records it separately for the current run.
			if (!data.getPassStageIds().contains(stageId))
				data.getPassStageIds().add(stageId);
			data.addThisTimePassStageId(stageId);
			Reward reward = new Reward();
			// Each egg place's Consume becomes a Reward built from its id and amount, with the
			// three trailing zeros passed as given. All eggs are merged into one Reward so that a
			// single addReward call, with code 13402, grants them.
			for (Consume egg : WolfSmokeUtil.randomEggsPlaceIndexAndReward(cfg.GetStageById(stageId)).values())
				reward.megerReward(new Reward().fromIdAndCount(egg.getId(), egg.getAmount(), 0, 0, 0));
			CostAndRewardManager.addReward(playerNode, reward, cd, 13402);
			crsForClient.mergeReward(reward);
			data.setEnemyPlayer(new WolfSmokePlayer());
			int nextStageId = WolfSmokeUtil.getNextStageId(cfg, stageId);
			// -1 means there is no next stage; in that case the stage id is left as it is.
			if (nextStageId != -1)
				data.setStageId(nextStageId);
		}
		else
			data.addFailedTimes();
		isJoin = data.isJoin();
		// Runs after both a win and a loss, and after isJoin has been read.
		WolfSmokeMgr.updateWolfSmoke(playerNode);
	}

	protected com.google.protobuf.Message reply(int result)
	{
		return GameProtocolsForClient.GC_CombatWolfSmokeRes.newBuilder().setCallback(callback).setResult(result).setIsJoin(isJoin)
				.setCostAndRewardAndSync(crsForClient.toProtobuf()).setCombatResultAndReward(combatResult).build();
	}
}
