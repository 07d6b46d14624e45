package com.jalrevex.corgi.server.asyncclient;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.combat.record.CombatPlayer;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.MelaleucaFloorData;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.Rank;

/**
 * The consequent challenge: combatCount runs of count layers whose battles count like a single run
 * of count * combatCount layers; only the reply differs.
 */
public class QueryMelaleucaFloorContinueCombatResultRes extends QueryMelaleucaFloorCombatResultRes
{
	public QueryMelaleucaFloorContinueCombatResultRes(int callback, int playerId, int count, Rank rank, int week, MelaleucaFloorData data, ClientNode sender, long now, int combatCount, CombatPlayer combatPlayer, ConfigDatabase cd)
	{
		super(callback, playerId, count * combatCount, rank, week, data, sender, now, cd);
	}

	protected int responseId()
	{
		return 196760;
	}

	protected com.google.protobuf.Message reply(int result)
	{
		return consequentReply(result);
	}
}
