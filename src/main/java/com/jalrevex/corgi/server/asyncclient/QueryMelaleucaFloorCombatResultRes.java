package com.jalrevex.corgi.server.asyncclient;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MelaleucaFloorConfig;

import com.jalrevex.combat.record.BattleRecord;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.MelaleucaFloorData;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.MelaleucaMgr;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.Rank;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.RankMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.List;

/**
 * One battle per layer of a gotoLayer-layer challenge from today's layer on: every battle won
 * passes all gotoLayer layers (a layer without npcs has no battle), else the layers won before the
 * first loss are passed. Each passed layer is worth a point on the player's rank of the week the
 * combat began in, its pass reward and, above the best layer so far, its first-pass reward. A
 * loss counts a daily failure. The rank's combat lock is released with the reply.
 */
public class QueryMelaleucaFloorCombatResultRes extends CombatResultRes
{
	private Rank					rank;
	private int						gotoLayer;
	private int						week;
	private MelaleucaFloorData		data;
	private long					now;
	private CostAndRewardAndSync	crsForClient	= new CostAndRewardAndSync();

	public QueryMelaleucaFloorCombatResultRes(int callback, int playerId, int gotoLayer, Rank rank, int week, MelaleucaFloorData data, ClientNode sender, long now, ConfigDatabase cd)
	{
		super(callback, playerId, sender, cd);
		this.rank = rank;
		this.gotoLayer = gotoLayer;
		this.week = week;
		this.data = data;
		this.now = now;
	}

	protected int responseId()
	{
		return 196758;
	}

	protected void apply(PlayerNode playerNode, List<BattleRecord> records, boolean win)
	{
		MelaleucaFloorConfig config = cd.get_MelaleucaFloorConfig();
		Rank weekRank = RankMgr.getInstance().getPlayerRank(playerId, week, true);
		int start = weekRank.getDayLayer();
		int won = 0;
		while (won < records.size() && isWin(records.get(won)))
			won++;
		int passed = won == records.size() ? gotoLayer : won;
		Reward reward = new Reward();
		for (int layer = start + 1; layer <= start + passed; layer++)
		{
			MelaleucaFloorConfig.Floor floor = config.GetFloorByLayer(Math.min(layer, config.Get_FloorsCount()));
			for (int i = 0; floor != null && i < floor.Get_PassRewardCount(); i++)
				reward.megerReward(toReward(floor.Get_PassRewardByIndex(i)));
			for (int i = 0; floor != null && layer > data.getMaxPassLayer() && i < floor.Get_FirstPassRewardCount(); i++)
				reward.megerReward(toReward(floor.Get_FirstPassRewardByIndex(i)));
		}
		CostAndRewardManager.addReward(playerNode, reward, cd, 11100);
		crsForClient.mergeReward(reward);
		MelaleucaMgr.setDayChallenged(playerId, weekRank);
		MelaleucaMgr.addPlayrDayPointAndLayer(playerId, weekRank, passed, passed, now);
		MelaleucaMgr.updatePlayerMaxPassLayer(playerId, data, start + passed);
		if (won < records.size())
			MelaleucaMgr.addPlayerFailsCount(playerId, weekRank, 1);
	}

	private static Reward toReward(ClientServerCommon.Reward rewardCfg)
	{
		Reward reward = new Reward();
		reward.fromClientServerCommon(rewardCfg);
		return reward;
	}

	protected com.google.protobuf.Message reply(int result)
	{
		rank.combatUnlock();
		return GameProtocolsForClient.GC_MelaleucaFloorCombatRes.newBuilder().setCallback(callback).setResult(result)
				.setCostAndRewardAndSync(crsForClient.toProtobuf()).setCombatResultAndReward(combatResult).build();
	}

	protected com.google.protobuf.Message consequentReply(int result)
	{
		rank.combatUnlock();
		return GameProtocolsForClient.GC_MelaleucaFloorConsequentCombatRes.newBuilder().setCallback(callback).setResult(result)
				.setCostAndRewardAndSync(crsForClient.toProtobuf()).setCombatResultAndReward(combatResult).build();
	}
}
