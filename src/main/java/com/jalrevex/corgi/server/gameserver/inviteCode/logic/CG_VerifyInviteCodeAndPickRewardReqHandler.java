/*
 * Handles a client request to redeem another player's invite code, answering with a result code
 * and stopping at the first check that fails. The code is checked in order for being present, well
 * formed, readable, from this server's area and not owned by the redeemer. The handler then locks
 * the redeemer and checks that the feature is open to them, that they have not redeemed before and
 * that the code owner is in memory. If all pass, it links the two players, persists the link,
 * grants the configured reward and may send a friend-request email. Each return path sends one
 * response built from the same builder.
 */
package com.jalrevex.corgi.server.gameserver.inviteCode.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.InviteCodeConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.AreaData;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.email.util.specialemail.EmailFriendUtil;
import com.jalrevex.corgi.server.gameserver.friend.data.FriendGlobeMgr;
import com.jalrevex.corgi.server.gameserver.inviteCode.data.InviteCodeCreater;
import com.jalrevex.corgi.server.gameserver.inviteCode.data.InviteMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;
import com.jalrevex.gamedata.player.costandreward.RewardGen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_VerifyInviteCodeAndPickRewardReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_VerifyInviteCodeAndPickRewardReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_VerifyInviteCodeAndPickRewardReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_VerifyInviteCodeAndPickRewardReq request = (GameProtocolsForClient.CG_VerifyInviteCodeAndPickRewardReq)message.getProtoBufMessage();
		// Registered before any other work, so the callback is already known if a later step
		// throws.
		super.setExceptionCallbackForClient(request.getCallBack());

		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_VerifyInviteCodeAndPickRewardRes.Builder builder = GameProtocolsForClient.GC_VerifyInviteCodeAndPickRewardRes.newBuilder();
		Protocol protocol = new Protocol(197075);

		// The request's callback is echoed on every response, success or failure.
		builder.setCallBack(request.getCallBack());

		int playerId = sender.getClientUID().getPlayerID();
		// Initial result, left unchanged only on the full reward path, because every other branch
		// below overwrites it.
		int result = 1245651;

		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();

		String invitationCode = request.getInviteCode();

		InviteCodeConfig inviteCodeCfg = cd.get_InviteCodeConfig();
		// Without the invite code config there is no reward list, so the request ends before the
		// code is even examined.
		if (inviteCodeCfg == null)
		{
			result = 4391379;
			builder.setResult(result);
			protocol.setProtoBufMessage(builder.build());
			ServerDataGS.transmitter.sendToClient(sender, protocol);

			return HandlerAction.TERMINAL;
		}
		int invPlayerId = 0;
		int invAreaId = 0;

		// Null or empty codes are rejected before the validator is called.
		if (null == invitationCode || invitationCode.equals(""))
		{
			result = 5439955;
			builder.setResult(result);
			protocol.setProtoBufMessage(builder.build());
			ServerDataGS.transmitter.sendToClient(sender, protocol);

			return HandlerAction.TERMINAL;
		}
		else if (InviteCodeCreater.checkInvitationCodeValid(invitationCode) == 1)
		{
			result = 6488531;
			builder.setResult(result);
			protocol.setProtoBufMessage(builder.build());
			ServerDataGS.transmitter.sendToClient(sender, protocol);

			return HandlerAction.TERMINAL;

		}
		else if (InviteCodeCreater.checkInvitationCodeValid(invitationCode) == 2)
		{
			result = 7537107;
			builder.setResult(result);
			protocol.setProtoBufMessage(builder.build());
			ServerDataGS.transmitter.sendToClient(sender, protocol);

			return HandlerAction.TERMINAL;
		}

		// The code carries both the owner's player id and area id; -1 from either, or a player id
		// of 0, means the code could not be read.
		invPlayerId = InviteCodeCreater.getPlayerId(invitationCode);
		invAreaId = InviteCodeCreater.getAreaId(invitationCode);

		if (invPlayerId == -1 || invPlayerId == 0 || invAreaId == -1)
		{
			result = 8585683;
			builder.setResult(result);
			protocol.setProtoBufMessage(builder.build());
			ServerDataGS.transmitter.sendToClient(sender, protocol);

			return HandlerAction.TERMINAL;
		}

		// Only codes issued in this server's area are accepted, and a mismatch reuses the result
		// code of validator outcome 1.
		if (invAreaId != AreaData.getAreaId())
		{
			result = 6488531;
			builder.setResult(result);
			protocol.setProtoBufMessage(builder.build());
			ServerDataGS.transmitter.sendToClient(sender, protocol);

			return HandlerAction.TERMINAL;
		}

		// A player cannot redeem their own code.
		if (invPlayerId == playerId)
		{
			result = 13828563;
			builder.setResult(result);
			protocol.setProtoBufMessage(builder.build());
			ServerDataGS.transmitter.sendToClient(sender, protocol);

			return HandlerAction.TERMINAL;
		}
		

		PlayerNode playerNode = null;
		PlayerNode invPlayerNode = null;

		
		// The redeemer is locked for all checks and writes, and the finally block releases the
		// lock even if a step throws.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode != null && playerNode.getPlayerInfo() != null)
			{
				if (FunctionOpenUtil.isFunctionOpen(cd, playerNode, 61) == false)
				{
					result = 3342803;
				}
				// 已经使用过邀请码了
				else if (playerNode.getPlayerInfo().getInviteData().getInviteId() != 0)
				{
					result = 11731411;
				}
				else
				{
					// 判断邀请码对应的玩家是否存在
					invPlayerNode = ServerDataGS.playerManager.getMemoryPlayerNode(invPlayerId);
					if (null == invPlayerNode)
					{
						result = 10682835;
					}
					else
					{
						builder.setCodeOwnerName(invPlayerNode.getGamePlayer().getFixName());
						// The owner's name is set on the response even when the owner's player
						// info is null, but in that case the redeemer is not added to the owner's
						// invitee list.
						if (invPlayerNode.getPlayerInfo() != null)
							invPlayerNode.getPlayerInfo().getInviteData().addInvitee(playerId);

						// The redemption is marked and written to storage before the reward is
						// granted. The account pair and the redeemer's invite data go to separate
						// stores.
						playerNode.getPlayerInfo().getInviteData().setPicked_invite_reward(true);
						playerNode.getPlayerInfo().getInviteData().setInviteId(invPlayerId);
						
						int accountId = ServerUtil.getAccountId(playerId);
						int invAccountId = ServerUtil.getAccountId(invPlayerId);
						InviteMgr.insertToInvitePlayerDB(accountId, invAccountId);
						InviteMgr.replaceToInviteDB(playerId, playerNode.getPlayerInfo().getInviteData());

						// The configured reward is granted to the player with source tag 23000 and
						// also merged into the sync object sent back to the client.
						Reward reward = RewardGen.getRewardFromCfgRewardList(inviteCodeCfg.get_UseCodeRewards().get_Rewards());

						CostAndRewardAndSync crsHere = new CostAndRewardAndSync();
						crsHere.mergeReward(reward);
						CostAndRewardManager.addReward(playerNode, reward, cd, 23000);

						crsForClient.megerCostAndRewardAndSync(crsHere);
						builder.setCostAndRewardAndSync(crsForClient.toProtobuf());

						// A non-zero first-money value already held by the redeemer is passed to
						// InviteMgr now that the inviter is known.
						if (playerNode.getPlayerInfo().getInviteData().getFirstMoney() != 0)
						{
							InviteMgr.firstMoneyShareToFirend(playerNode.getPlayerInfo().getInviteData().getFirstMoney(), playerNode, cd);
						}
						// 还不是好友关系,才发送好友请求邮件
						if (null == FriendGlobeMgr.getInstance().getFriendInfoByFriendId(playerId, invPlayerId))
							EmailFriendUtil.inviteFriendEmailOfInviteCode(playerNode, invPlayerId);

						playerNode.getPlayerInfo().getAssisantData().getInviteCode().notifyObservers();
					}
				}
			}
			else
			{
				// Reached when the redeemer is not loaded or has no player info.
				result = 2294227;
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		
		// The final reply carries the last result set, plus the owner name and reward whenever
		// those branches filled them in.
		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);

		return HandlerAction.TERMINAL;
	}
}
