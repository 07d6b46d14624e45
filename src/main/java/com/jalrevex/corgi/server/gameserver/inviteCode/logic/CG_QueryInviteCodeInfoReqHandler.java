/*
 * Builds the invite-code panel for a player. Under the player lock it checks the player, function
 * 61 and invite config, then reports whether a code was used and by whom, the reward for using a
 * code, and the player's own invitation code generated from the player id and area id. Only when
 * that code is generated does it add the player's invite data to the reply and notify the
 * invite-code observers; the lock is released before the reply is sent.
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
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.inviteCode.data.InviteCodeCreater;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Reward;
import com.jalrevex.gamedata.player.costandreward.RewardGen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryInviteCodeInfoReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryInviteCodeInfoReqHandler.class);

	public CG_QueryInviteCodeInfoReqHandler()
	{
		
	}
	
	@Override
	public HandlerAction handleClientMessage(ClientNode clientNode, Protocol protocol)
	{
		logger.info("recv CG_QueryInviteCodeInfoReq, playerId = {}",clientNode.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_QueryInviteCodeInfoReq req = (GameProtocolsForClient.CG_QueryInviteCodeInfoReq)protocol.getProtoBufMessage();
		super.setExceptionCallbackForClient(req.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_QueryInviteCodeInfoRes.Builder builder = GameProtocolsForClient.GC_QueryInviteCodeInfoRes.newBuilder();
		Protocol resp = new Protocol(197073);
		builder.setCallback(req.getCallback());
		
		int playerId = clientNode.getClientUID().getPlayerID();
		// Success code; replaced by the first failing check or by a failed code generation.
		int result = 1245649;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		PlayerNode playerNode = null;
		
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 2294225;
			}

			else if (FunctionOpenUtil.isFunctionOpen(cd, playerNode, 61) == false)
			{
				result = 3342801;
			}
			else
			{
				InviteCodeConfig inviteCodeCfg = cd.get_InviteCodeConfig();
				if (inviteCodeCfg == null)
				{
					result = 4391377;
				}
				else
				{
					//如果被邀请   返回邀请者名字
					int inviterId = playerNode.getPlayerInfo().getInviteData().getInviteId();
					// An inviter id of 0 means no code was used; any other value marks the
					// use-code reward as taken.
					if (0 == inviterId)
					{
						//未使用邀请码
						builder.setUseCodeRewardHasPick(false);
					}
					else
					{
						//本地内存不一定有该玩家，此时没有名字
						PlayerNode inviteNode = ServerDataGS.playerManager.getMemoryPlayerNode(inviterId);
						String invitePlayeName = null;
						if (inviteNode != null)
						{
							invitePlayeName = inviteNode.getGamePlayer().getFixName();
						}
						
						//当前选择使用邀请码的邀请者，名字
						if (invitePlayeName != null)
						{
							builder.setCodeOwnerName(invitePlayeName);
						}
						//用户已经设置了 使用邀请码
						builder.setUseCodeRewardHasPick(true);
						
					}
					//使用邀请码奖励信息
					Reward useCodeReward = RewardGen.getRewardFromCfgRewardList(inviteCodeCfg.get_UseCodeRewards().get_Rewards());
					
					builder.setUseCodeReward(useCodeReward.toProtobuf());
					builder.setIconId(inviteCodeCfg.get_UseCodeRewards().get_IconId());
					builder.setRewardDesc(inviteCodeCfg.get_RewardDesc());
					
					//生成邀请码
					String invitationCodeStr = InviteCodeCreater.createInvitationCode(playerId, AreaData.getAreaId());
					// The string "-1" is the generation failure value; then the own code, the
					// invite data and the observer notification are all skipped.
					if ("-1".equals(invitationCodeStr))
					{
						result = 5439953;
					}
					else
					{
						//邀请码
						builder.setSelfInviteCode(invitationCodeStr);
						
						playerNode.getPlayerInfo().getInviteData().fillProtoBuf(inviteCodeCfg, playerId, builder);
						//通知红点更新
						playerNode.getPlayerInfo().getAssisantData().getInviteCode().notifyObservers();
					}
					
				}
			}
			
		}
		finally
		{
			//解锁 注意
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		
		builder.setResult(result);

		//回包
		resp.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(clientNode, resp);
		
		return HandlerAction.TERMINAL;
	}
}
