/*
 * Handles a client request to activate an illusion for an avatar or renew one already activated,
 * charging the illusion's activation cost either way. It follows the locked check-then-change path
 * of the other illusion handlers. First it loads the player, checks function 57 and the illusion
 * config, and confirms the avatar and illusion exist and belong together. Then it validates the
 * request type. Each failure sets a distinct result code and jumps to the reply. On success the
 * cost is charged, activateIllusion or renewIllusion runs, the data is saved and player power is
 * recomputed.
 */
package com.jalrevex.corgi.server.gameserver.illusion.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.IllusionConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.illusion.data.IllusionData;
import com.jalrevex.corgi.server.gameserver.illusion.data.IllusionMgr;
import com.jalrevex.corgi.server.gameserver.illusion.util.IllusionUtil;
import com.jalrevex.gamedata.player.PlayerAttributeMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.genplayer.PowerMgr;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_ActivateIllusionReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_ActivateIllusionReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode clientNode, Protocol msg)
	{
		logger.info("recv CG_ActivateIllusionReq, playerId = {}", clientNode.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_ActivateIllusionReq request = (GameProtocolsForClient.CG_ActivateIllusionReq)msg.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_ActivateIllusionRes.Builder response = GameProtocolsForClient.GC_ActivateIllusionRes.newBuilder();	
		Protocol rspMsg = new Protocol(196889);
		response.setCallback(request.getCallback());
		
		final int playerId = clientNode.getClientUID().getPlayerID();
		
		// Starting result, left in place only when no check below fails.
		int result = 1245465;
		
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();	
		
		int avatarId = request.getAvatarId();
		int illusionId = request.getIllusionId();
		// 1 = activate, 2 = renew
		int type = request.getType();

		PlayerNode playerNode = null;
		
		// Taken before the try so the finally releases it exactly once, whichever path leaves the
		// block.
		ServerDataGS.playerManager.lockPlayer(playerId);
		// Leaving this block early still sends the response below
		handle:
		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 3342617;
				break handle;
			}			
			// 检查功能是否开启
			if(!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 57))
			{
				result = 4391193;
				break handle;
			}
			// 检查配置文件
			IllusionConfig illusionCfg = cd.get_IllusionConfig();
			if(illusionCfg == null)
			{
				result = 5439769;
				break handle;
			}	
			IllusionData illusionData = playerNode.getPlayerInfo().getIllusionData();
			// Refreshes the status before the activation checks so they see the updated state.
			illusionData.autoUpdateStatus();
			IllusionConfig.IllusionAvatar illusionAvatarConfig = illusionCfg.GetIllusionAvatarByAvatarId(avatarId);
			if(illusionAvatarConfig == null)
			{
				result = 6488345;
				break handle;
			}
			// 幻化配置信息
			IllusionConfig.Illusion illusionConfig = illusionCfg.GetIllusionById(illusionId);
			if(illusionConfig == null)
			{
				result = 7536921;
				break handle;
			}
			if(illusionAvatarConfig.ContainIllusion(illusionId) == false)
			{
				 result = 8585497;
				 break handle;
			}
			// Type 1 needs an illusion not yet activated. Type 2 needs one already activated whose
			// ContinueTime is not negative, so -1 is refused while 0 passes. Any other type is
			// refused before anything is charged.
			if(type == 1)
			{
				if(illusionData.checkActivate(avatarId, illusionId) == true)
				{
					result = 9634073;
					break handle;
				}
			}
			else if(type == 2)
			{
				if(illusionData.checkActivate(avatarId, illusionId) == false)
				{
					result = 10682649;
					break handle;
				}
				if (illusionConfig.get_ContinueTime() < 0)
				{
					 result = 11731225;
					 break handle;
				}
			}
			else
			{
				 result = 12779801;
				 break handle;
			}
			// 激活消耗
			ArrayList<Cost> costs =  new ArrayList<>();
			// Activation and renewal charge the same configured cost; the reason value 16000
			// passed below differs from the 16001 used by CG_ActivateAndIllusionReqHandler.
			ClientServerCommon.Cost costCfg = illusionConfig.get_ActivateCost();
			costs.add(new Cost(costCfg.get_id(), costCfg.get_count()));
			Cost costNotEnough = new Cost();
			CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
			
			// 激活消耗
			if (!CostAndRewardManager.checkCosts(playerNode, costs, cd, 16000, costNotEnough))
			{
				// The shortfall found by checkCosts goes back in the sync; no cost has been taken
				// at this point.
				crsForClient.setNotEnoughCost(costNotEnough);
				response.setCostAndRewardAndSync(crsForClient.toProtobuf());
				result = 13828377;
				break handle;
			}
			
			// Charged only after the check passed, and before the activation or renewal, so the
			// state change always follows a completed charge.
			crsForCost.setCosts(costs);	
			CostAndRewardManager.consumeCosts(playerNode, costs, cd, 16000, 0, 0);
			crsForClient.megerCostAndRewardAndSync(crsForCost);
			
			// 激活或续期
			if (type == 1)
				illusionData.activateIllusion(avatarId, illusionId, illusionConfig);
			else if (type == 2)
				illusionData.renewIllusion(avatarId, illusionId, illusionConfig);
			// By here type is 1 or 2, since every other value broke out earlier, so exactly one of
			// the two branches above ran before this save.
			IllusionMgr.updateDB(playerNode);
			response.setIllusionAvatar(IllusionUtil.genIllusionAvatarPro(playerNode, avatarId, cd));
			// Recomputed after the change; the int cast truncates, so 987.6 becomes 987.
			float playerPower = PowerMgr.calPower(playerNode, cd);		
			PlayerAttributeMgr.setPlayerPower(playerNode, (int)playerPower);			
		}
		finally
		{
			// Released even if the try throws, in which case no reply is sent from this method.
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		response.setResult(result);
		// The sync is attached on every path that reaches here, so a failure before the cost step
		// sends it with no costs set.
		response.setCostAndRewardAndSync(crsForClient.toProtobuf());
		rspMsg.setProtoBufMessage(response.build());
		ServerDataGS.transmitter.sendToClient(clientNode, rspMsg);
		return HandlerAction.TERMINAL;
	}
}
