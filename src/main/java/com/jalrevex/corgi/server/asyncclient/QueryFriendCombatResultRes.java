package com.jalrevex.corgi.server.asyncclient;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.combat.record.BattleRecord;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.gameserver.friend.data.FriendMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;

import java.util.List;

/**
 * The result of a fight with a friend (CG_CombatFriendReqHandler, which charges nothing and raises
 * the quest event when it sends the fight): a win counts toward the day's friend combat rewards
 * of the player's FriendData (reset at the friend refresh time) and is saved with its friend info;
 * the client gets the records and the costs paid on entry.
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
		if (win)
		{
			playerNode.getPlayerInfo().getFriendData().addGetFriendCombatRewardCount();
			FriendMgr.updateFriend(playerNode);
		}
	}

	protected com.google.protobuf.Message reply(int result)
	{
		return GameProtocolsForClient.GC_CombatFriendRes.newBuilder().setCallback(callback).setResult(result)
				.setCostAndRewardAndSync(crsForClient.toProtobuf()).setCombatResultAndReward(combatResult).build();
	}
}
