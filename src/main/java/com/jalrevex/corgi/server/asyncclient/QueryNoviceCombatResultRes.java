/*
 * Answers the tutorial combat with reply 196752. Because apply changes nothing, the reply carries
 * only the callback, the result code and the base class's combatResult.
 */
package com.jalrevex.corgi.server.asyncclient;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.combat.record.BattleRecord;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.List;

/**
 * The tutorial fight changes nothing of the player; the client gets the records.
 */
public class QueryNoviceCombatResultRes extends CombatResultRes
{
	public QueryNoviceCombatResultRes(int callback, int playerId, ClientNode sender, ConfigDatabase cd)
	{
		super(callback, playerId, sender, cd);
	}

	protected int responseId()
	{
		return 196752;
	}

	/**
	 * Empty for both a win and a loss, so nothing is granted, counted or saved.
	 */
	protected void apply(PlayerNode playerNode, List<BattleRecord> records, boolean win)
	{
	}

	protected com.google.protobuf.Message reply(int result)
	{
		// No CostAndRewardAndSync is set, unlike the other combat replies, because apply grants
		// nothing.
		return GameProtocolsForClient.GC_NoviceCombatRes.newBuilder().setCallback(callback).setResult(result).setCombatResultAndReward(combatResult).build();
	}
}
