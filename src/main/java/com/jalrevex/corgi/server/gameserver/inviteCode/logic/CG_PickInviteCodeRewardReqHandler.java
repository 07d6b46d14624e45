/*
 * Grants one configured invite reward to a player on request. Under the player lock it checks, in
 * order, that the player is loaded, that invite config and the requested reward entry exist, that
 * the reward id is not already claimed and that its conditions are met. Only then does it record
 * the id, add the reward, persist the invite data and notify the invite-code observers. The reply
 * carries the result code and, on success only, the granted reward.
 */
package com.jalrevex.corgi.server.gameserver.inviteCode.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.InviteCodeConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.inviteCode.data.InviteMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;
import com.jalrevex.gamedata.player.costandreward.RewardGen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_PickInviteCodeRewardReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_PickInviteCodeRewardReqHandler.class);

	public CG_PickInviteCodeRewardReqHandler()
	{

	}

	@Override
	public HandlerAction handleClientMessage(ClientNode clientNode, Protocol protocol)
	{
		logger.info("recv CG_PickInviteCodeRewardReq, playerId = {}",clientNode.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_PickInviteCodeRewardReq req = (GameProtocolsForClient.CG_PickInviteCodeRewardReq)protocol.getProtoBufMessage();
		super.setExceptionCallbackForClient(req.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_PickInviteCodeRewardRes.Builder builder = GameProtocolsForClient.GC_PickInviteCodeRewardRes.newBuilder();
		Protocol resp = new Protocol(197077);
		builder.setCallback(req.getCallback());

		int playerId = clientNode.getClientUID().getPlayerID();
		int result = 1245653;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		// Reward id chosen by the client; it is used only after the config lookup, the claimed
		// check and canPickOne all pass.
		int inviteRewardId = req.getId();
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
		PlayerNode playerNode = null;
		
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 2294229;
			}
			else
			{
				InviteCodeConfig inviteCodeCfg = cd.get_InviteCodeConfig();
				if (inviteCodeCfg == null)
				{
					result = 3342805;
				}
				else
				{
					InviteCodeConfig.InviteReward inviteReward = cd.get_InviteCodeConfig().GetIniteRewardById(inviteRewardId);

					if (null == inviteReward)
					{
						logger.warn("配置文件读取错误！");
						// Same code as a missing invite config, so the client cannot tell the two
						// cases apart.
						result = 3342805;
					}
					else
					{
						//验证是否已经领取过了
						boolean isPick = playerNode.getPlayerInfo().getInviteData().isPickOne(inviteRewardId);
						if (true == isPick)
						{
							result = 4391381;
						}
						else
						{
							//验证是否达成领取奖励条件
							boolean canPick = playerNode.getPlayerInfo().getInviteData().canPickOne(inviteCodeCfg, inviteRewardId, inviteReward, playerId);
							if (false == canPick)
							{
								result = 5439957;
							}
							else
							{
								//可领取
								playerNode.getPlayerInfo().getInviteData().getInvide_reward_status().add(inviteRewardId);
								
								Reward reward = RewardGen.getRewardFromCfgRewardList(inviteReward.get_Rewards());
								
								// The same Reward feeds both the client summary and the player's
								// actual grant, so what the reply shows matches what was added.
								crsForClient.mergeReward(reward);
								CostAndRewardManager.addReward(playerNode, reward, cd, 23001);
								builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
								
								//更新到数据库
								InviteMgr.replaceToInviteDB(playerId, playerNode.getPlayerInfo().getInviteData());
								
								//通知红点更新
								playerNode.getPlayerInfo().getAssisantData().getInviteCode().notifyObservers();
								
							}	
						}
					}
				}
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		
		builder.setResult(result);
		
		resp.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(clientNode, resp);
		
		return HandlerAction.TERMINAL;
	}
}
