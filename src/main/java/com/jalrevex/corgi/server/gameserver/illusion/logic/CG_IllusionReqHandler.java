/*
 * Handles a client request to put an activated illusion into use on an avatar, or to take it out
 * of use, with no cost. While holding the player lock, it runs the shared checks: player loaded,
 * function 57 open, illusion config present, avatar and illusion known and linked. It then
 * branches on the request type, passing the client's use status to both the check and the change.
 * After a change it saves the illusion data, returns the avatar's updated illusion state, calls
 * BPUtil.xkhh and recomputes player power.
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
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.illusion.data.IllusionData;
import com.jalrevex.corgi.server.gameserver.illusion.data.IllusionMgr;
import com.jalrevex.corgi.server.gameserver.illusion.util.IllusionUtil;
import com.jalrevex.gamedata.player.PlayerAttributeMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.genplayer.PowerMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_IllusionReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_IllusionReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode clientNode, Protocol msg)
	{
		logger.info("recv CG_IllusionReq, playerId = {}", clientNode.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_IllusionReq request = (GameProtocolsForClient.CG_IllusionReq)msg.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_IllusionRes.Builder response = GameProtocolsForClient.GC_IllusionRes.newBuilder();	
		Protocol rspMsg = new Protocol(196891);
		response.setCallback(request.getCallback());
		
		final int playerId = clientNode.getClientUID().getPlayerID();
		
		// Starting result, left as is only when no check below fails.
		int result = 1245467;
		
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		int avatarId = request.getAvatarId();
		int illusionId = request.getIllusionId();
		// 1 = illusion, 2 = cancel illusion
		int type = request.getType();

		PlayerNode playerNode = null;
		
		// Taken before the try so the finally releases it exactly once.
		ServerDataGS.playerManager.lockPlayer(playerId);
		// Leaving this block early still sends the response below
		handle:
		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 3342619;
				break handle;
			}			
			// 检查功能是否开启
			if(!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 57))
			{
				result = 4391195;
				break handle;
			}
			// 检查配置文件
			IllusionConfig illusionCfg = cd.get_IllusionConfig();
			if(illusionCfg == null)
			{
				result = 5439771;
				break handle;
			}	
			IllusionData illusionData = playerNode.getPlayerInfo().getIllusionData();
			// Refreshes the status before the in-use and activation checks so they read the
			// updated state.
			illusionData.autoUpdateStatus();
			IllusionConfig.IllusionAvatar illusionAvatarConfig = illusionCfg.GetIllusionAvatarByAvatarId(avatarId);
			if(illusionAvatarConfig == null)
			{
				result = 6488347;
				break handle;
			}
			// 幻化配置信息
			IllusionConfig.Illusion illusionConfig = illusionCfg.GetIllusionById(illusionId);
			if(illusionConfig == null)
			{
				result = 7536923;
				break handle;
			}
			if(illusionAvatarConfig.ContainIllusion(illusionId) == false)
			{
				 result = 8585499;
				 break handle;
			}
			// For type 1 the in-use check runs before the activation check, so a request failing
			// both gets the in-use code. Type 2 only needs the illusion to be in use with the
			// given status; activation is not checked there.
			if(type == 1)
			{
				if(illusionData.checkIllusion(avatarId, illusionId, request.getUseStatu()) == true)
				{
					 result = 9634075;
					 break handle;
				}
				if (illusionData.checkActivate(avatarId, illusionId) == false)
				{
					result = 10682651;
					break handle;
				}
				illusionData.doIllusion(avatarId, illusionId, request.getUseStatu());
			}
			else if(type == 2)
			{
				if(illusionData.checkIllusion(avatarId, illusionId, request.getUseStatu()) == false)
				{
					result = 11731227;
					break handle;
				}
				illusionData.cancelIllusion(avatarId, illusionId, request.getUseStatu());
			}
			else
			{
				result = 12779803;
				break handle;
			}
			// Reached only after doIllusion or cancelIllusion ran. The save, the avatar state and
			// BPUtil.xkhh follow for both types, all still under the lock.
			IllusionMgr.updateDB(playerNode);
			response.setIllusionAvatar(IllusionUtil.genIllusionAvatarPro(playerNode, avatarId, cd));
			BPUtil.xkhh(playerNode, avatarId, illusionId);
			// Recomputed after the change and truncated by the int cast, e.g. 2049.9 becomes 2049.
			float playerPower = PowerMgr.calPower(playerNode, cd);			
			PlayerAttributeMgr.setPlayerPower(playerNode, (int)playerPower);
		}
		finally
		{
			// Released even if the try throws, in which case no reply is sent from this method.
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		// Only the result and, on success, the avatar state are sent; no cost sync is set because
		// nothing is charged here.
		response.setResult(result);
		rspMsg.setProtoBufMessage(response.build());
		ServerDataGS.transmitter.sendToClient(clientNode, rspMsg);
		return HandlerAction.TERMINAL;
	}

}
