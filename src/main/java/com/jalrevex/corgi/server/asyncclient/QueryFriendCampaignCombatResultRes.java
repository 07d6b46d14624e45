package com.jalrevex.corgi.server.asyncclient;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.combat.record.BattleRecord;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.FriendCampaignData;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.FriendCampaignMgr;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.struct.FriendAvatar;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.struct.FriendCampaignPlayer;
import com.jalrevex.corgi.server.gameserver.friendcampaign.util.FCHPUtil;
import com.jalrevex.corgi.server.gameserver.friendcampaign.util.FCUtil;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.util.FCRankTimeUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A won stage keeps the friend's avatars' left HP, becomes the passed stage, is worth a point to
 * the player and to the friend whose team fought (the friend campaign rank) and leaves the next
 * stage's enemy to the next query; a lost one leaves the friend's avatars dead and the enemy with
 * its left HP.
 */
public class QueryFriendCampaignCombatResultRes extends CombatResultRes
{
	private CostAndRewardAndSync	crsForClient;
	private int						friendId;
	private boolean					isJoin;

	public QueryFriendCampaignCombatResultRes(int callback, int playerId, ClientNode sender, CostAndRewardAndSync crsForClient, CommonProtocols.Position battlePosition, int friendId, ConfigDatabase cd)
	{
		super(callback, playerId, sender, cd);
		this.crsForClient = crsForClient;
		this.friendId = friendId;
	}

	protected int responseId()
	{
		return 196871;
	}

	/**
	 * A won stage adds to the friend's score data too, so the friend is held with the player (in
	 * the ordered two-player lock) while the result is applied.
	 */
	@Override
	public void handlerMessage(Protocol message)
	{
		ServerDataGS.playerManager.lockPlayer(playerId, friendId);
		try
		{
			super.handlerMessage(message);
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId, friendId);
		}
	}

	protected void apply(PlayerNode playerNode, List<BattleRecord> records, boolean win)
	{
		FriendCampaignData data = playerNode.getPlayerInfo().getFriendCampaignData();
		if (win)
		{
			FCHPUtil.saveFriendLeftHP(data, friendId, records);
			int stageId = FCUtil.getNextStageId(cd.get_FriendCampaignConfig(), data.getPassStageId());
			data.setPassStageId(stageId);
			if (!data.getHistoryStageIds().contains(stageId))
				data.getHistoryStageIds().add(stageId);
			data.setEnemyPlayer(new FriendCampaignPlayer());
			data.setEnemyAvatars(new ArrayList<FriendAvatar>());
			FCRankTimeUtil.insertToRankList(playerNode, 1, friendId == playerId ? new ArrayList<Integer>() : Arrays.asList(friendId));
		}
		else
		{
			FCHPUtil.saveFriendDeadHP(data, friendId);
			FCHPUtil.saveEnemyLeftHP(data, records, 0);
		}
		data.setLastFriendId(friendId);
		isJoin = data.isJoin();
		FriendCampaignMgr.updateFriendCampaign(playerNode);
	}

	protected com.google.protobuf.Message reply(int result)
	{
		return GameProtocolsForClient.GC_CombatFriendCampaignRes.newBuilder().setCallback(callback).setResult(result).setIsJoin(isJoin)
				.setCostAndRewardAndSync(crsForClient.toProtobuf()).setCombatResultAndReward(combatResult).build();
	}
}
