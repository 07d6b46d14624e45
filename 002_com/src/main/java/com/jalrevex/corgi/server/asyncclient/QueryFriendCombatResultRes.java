package com.jalrevex.corgi.server.asyncclient;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.combat.record.BattleRecord;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;

import java.util.List;

/**
 * A sparring fight with a friend changes nothing of the player; the client gets the records and
 * the costs paid on entry.
 */
public class QueryFriendCombatResultRes extends CombatResultRes
{
	private CostAndRewardAndSync crsForClient;

	public QueryFriendCombatResultRes(int callback, int playerId, ClientNode sender, CostAndRewardAndSync crsForClient, ConfigDatabase cd)
	{
		super(callback, playerId, sender, cd);
		this.crsForClient = crsForClient;
	}

	protected int responseId()
	{
		return 196861;
	}

	protected void apply(PlayerNode playerNode, List<BattleRecord> records, boolean win)
	{
	}

	protected com.google.protobuf.Message reply(int result)
	{
		return GameProtocolsForClient.GC_CombatFriendRes.newBuilder().setCallback(callback).setResult(result)
				.setCostAndRewardAndSync(crsForClient.toProtobuf()).setCombatResultAndReward(combatResult).build();
	}
}
