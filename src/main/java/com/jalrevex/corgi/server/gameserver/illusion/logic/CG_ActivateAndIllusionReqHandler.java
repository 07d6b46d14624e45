/*
 * Handles a client request that activates an illusion for an avatar and puts it into use in one
 * step, paying its activation cost. While holding the player lock, it runs a chain of checks. The
 * player must be loaded, function 57 must be open, the illusion config must exist, and the avatar
 * and illusion entries must exist and belong together. The illusion must also be neither activated
 * nor in use. Each failing check sets its own result code and jumps to the reply. On success it
 * charges the cost, activates and applies the illusion, saves, returns the avatar's illusion state
 * and recomputes player power, then releases the lock and sends the reply.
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

public class CG_ActivateAndIllusionReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_ActivateAndIllusionReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode clientNode, Protocol msg)
	{
		logger.info("recv CG_ActivateAndIllusionReq, playerId = {}", clientNode.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_ActivateAndIllusionReq request = (GameProtocolsForClient.CG_ActivateAndIllusionReq)msg.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_ActivateAndIllusionRes.Builder response = GameProtocolsForClient.GC_ActivateAndIllusionRes.newBuilder();	
		// The reply protocol id is fixed per handler; the builder is filled in step by step and
		// attached only at the end, whichever result is reached.
		Protocol rspMsg = new Protocol(196893);
		response.setCallback(request.getCallback());
		
		final int playerId = clientNode.getClientUID().getPlayerID();
		
		// Starting result, sent unchanged only when every check passes, since each failing check
		// overwrites it before breaking out.
		int result = 1245469;
		
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		
		// Created outside the try so the reply can carry it on every path that reaches the send;
		// it holds costs only after the charge below, or a shortfall after a failed cost check.
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();	
		
		int avatarId = request.getAvatarId();
		int illusionId = request.getIllusionId();
		
		PlayerNode playerNode = null;
		
		// Taken before the try so the finally releases it exactly once; every read and change of
		// this player's data below happens while it is held.
		ServerDataGS.playerManager.lockPlayer(playerId);

		// Leaving this block early still sends the response below
		handle:
		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 3342621;
				break handle;
			}			
			// 检查功能是否开启
			if(!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 57))
			{
				result = 4391197;
				break handle;
			}
			// 检查配置文件
			IllusionConfig illusionCfg = cd.get_IllusionConfig();
			if(illusionCfg == null)
			{
				result = 5439773;
				break handle;
			}	
			IllusionData illusionData = playerNode.getPlayerInfo().getIllusionData();
			// Runs before the activation and in-use checks, so those checks test the status as
			// updated here.
			illusionData.autoUpdateStatus();
			IllusionConfig.IllusionAvatar illusionAvatarConfig = illusionCfg.GetIllusionAvatarByAvatarId(avatarId);
			if(illusionAvatarConfig == null)
			{
				result = 6488349;
				break handle;
			}
			// 幻化配置信息
			IllusionConfig.Illusion illusionConfig = illusionCfg.GetIllusionById(illusionId);
			if(illusionConfig == null)
			{
				result = 7536925;
				break handle;
			}
			if(illusionAvatarConfig.ContainIllusion(illusionId) == false)
			{
				 result = 8585501;
				 break handle;
			}
			
			// The illusion must be new for this avatar: already activated or already in use both
			// stop the request before anything is charged.
			if(illusionData.checkActivate(avatarId, illusionId) == true)
			{
				result = 9634077;
				break handle;
			}
			
			if (illusionData.checkIllusion(avatarId, illusionId))
			{
				result = 10682653;
				break handle;
			}
			// 激活消耗
			ArrayList<Cost> costs =  new ArrayList<>();
			ClientServerCommon.Cost costCfg = illusionConfig.get_ActivateCost();
			// A single cost entry is built from the illusion's configured activation cost id and
			// count.
			costs.add(new Cost(costCfg.get_id(), costCfg.get_count()));
			Cost costNotEnough = new Cost();
			CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
			// 激活消耗
			if (!CostAndRewardManager.checkCosts(playerNode, costs, cd, 16001, costNotEnough))
			{
				// checkCosts filled costNotEnough with the shortfall; it is passed back in the
				// sync, and nothing has been charged yet.
				crsForClient.setNotEnoughCost(costNotEnough);
				response.setCostAndRewardAndSync(crsForClient.toProtobuf());
				result = 11731229;
				break handle;
			}
			
			// The charge happens only after checkCosts passed and before activation, so activation
			// follows a completed charge.
			crsForCost.setCosts(costs);	
			CostAndRewardManager.consumeCosts(playerNode, costs, cd, 16001, 0, 0);
			crsForClient.megerCostAndRewardAndSync(crsForCost);
			// 激活
			illusionData.activateIllusion(avatarId, illusionId, illusionConfig);
			//装配
			illusionData.doIllusion(avatarId, illusionId,  2);
			// One save covers both the activation and the use set just above; doIllusion gets the
			// fixed status 2 here where CG_IllusionReqHandler passes the client's value.
			IllusionMgr.updateDB(playerNode);
			response.setIllusionAvatar(IllusionUtil.genIllusionAvatarPro(playerNode, avatarId, cd));
			// Power is recomputed after the change and cast to int, which truncates: 1520.8 is
			// stored as 1520.
			float playerPower = PowerMgr.calPower(playerNode, cd);		
			PlayerAttributeMgr.setPlayerPower(playerNode, (int)playerPower);			
		}
		finally
		{
			// If anything in the try throws, the lock is still released here but the reply below
			// is not sent.
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		response.setResult(result);
		// Set again on every path, replacing the copy set on a shortfall with the same content.
		response.setCostAndRewardAndSync(crsForClient.toProtobuf());
		rspMsg.setProtoBufMessage(response.build());
		ServerDataGS.transmitter.sendToClient(clientNode, rspMsg);
		return HandlerAction.TERMINAL;
	}

}
