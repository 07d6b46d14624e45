/*
 * Settles the fight of a marvellous adventure combat event. apply logs it, marks the scenario
 * finished, refreshes the adventure when needed, notifies observers and saves; reply then sends
 * the adventure state with the reward packages given to the constructor.
 */
package com.jalrevex.corgi.server.asyncclient;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MarvellousAdventureConfig;

import com.jalrevex.combat.record.BattleRecord;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.marvellous.data.Marvellous;
import com.jalrevex.corgi.server.gameserver.marvellous.data.MarvellousEnum;
import com.jalrevex.corgi.server.gameserver.marvellous.data.MarvellousMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;

import java.util.List;

/**
 * A combat event has no event after it, so the fight, won or lost, finishes the scenario; a
 * player whose adventure then needs a refresh gets a new one.
 */
public class QueryMarvellousCombatResultRes extends CombatResultRes
{
	private MarvellousAdventureConfig.CombatEvent	combatEvent;
	private CostAndRewardAndSync					costAndRewardAndSync;
	private CostAndRewardAndSync					fixRewardPackage;
	private CostAndRewardAndSync					randRewardPackage;
	private CostAndRewardAndSync					normalTipsReward;
	private int										marvellousScenarioId;
	private Marvellous								marvellous;

	public QueryMarvellousCombatResultRes(int callback, int playerId, MarvellousAdventureConfig.CombatEvent combatEvent, ClientNode sender, CostAndRewardAndSync costAndRewardAndSync,
			CostAndRewardAndSync fixRewardPackage, CostAndRewardAndSync randRewardPackage, CostAndRewardAndSync normalTipsReward, ConfigDatabase cd, int marvellousScenarioId)
	{
		super(callback, playerId, sender, cd);
		this.combatEvent = combatEvent;
		this.costAndRewardAndSync = costAndRewardAndSync;
		this.fixRewardPackage = fixRewardPackage;
		this.randRewardPackage = randRewardPackage;
		this.normalTipsReward = normalTipsReward;
		this.marvellousScenarioId = marvellousScenarioId;
	}

	protected int responseId()
	{
		return 196881;
	}

	protected void apply(PlayerNode playerNode, List<BattleRecord> records, boolean win)
	{
		// marvellous is read only here, so on a failure code, when apply never ran, the reply goes
		// out without a MarvellousProto.
		marvellous = playerNode.getPlayerInfo().getMarvellous();
		// The log gets 1 for a win and 0 for a loss; the scenario is finished either way.
		BPUtil.qyfight(playerNode, marvellous.getWorldId(), combatEvent.get_EventId(), win ? 1 : 0);
		MarvellousMgr.setFinishEvent(playerNode, marvellousScenarioId);
		// The status is read after setFinishEvent, so a finish that makes a refresh necessary gets
		// the new adventure in this same call.
		if (MarvellousMgr.getMarvellousStatus(playerNode, cd) == MarvellousEnum.NEED_REFRESH)
			MarvellousMgr.initMarvellous(playerNode, cd);
		// Observers are told after any refresh, so they see the refreshed adventure; the save
		// comes last.
		playerNode.getPlayerInfo().getAssisantData().getMarvellousAdventure().notifyObservers();
		MarvellousMgr.replaceToDB(playerNode);
	}

	protected com.google.protobuf.Message reply(int result)
	{
		GameProtocolsForClient.GC_MarvellousNextMarvellousRes.Builder builder = GameProtocolsForClient.GC_MarvellousNextMarvellousRes.newBuilder();
		if (marvellous != null)
			builder.setMarvellousProto(marvellous.toProtoBuf());
		// costAndRewardAndSync and the three reward packages go out on failure codes as well as on
		// success.
		return builder.setCostAndRewardAndSync(costAndRewardAndSync.toProtobuf()).setFixRewardPackage(fixRewardPackage.toProtobuf())
				.setRandRewardPackage(randRewardPackage.toProtobuf()).setNormalTipsReward(normalTipsReward.toProtobuf()).setCombatResultAndReward(combatResult)
				.setResult(result).setCallBack(callback).build();
	}
}
