/*
 * Handles a client request to rearrange two locations within one of the player's positions through
 * PositionMgr.emBattle. While the player is locked, it checks the player, that the position id
 * exists, that the two locations differ and that both pass checkLocationId. It then applies the
 * change, refreshes positions and recomputes power. After unlocking, it sends a response with
 * result and the request callback.
 */
package com.jalrevex.corgi.server.gameserver.position.logic;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.position.data.PositionMgr;
import com.jalrevex.gamedata.player.PlayerAttributeMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.genplayer.PowerMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_EmBattleReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_EmBattleReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode node, Protocol protocol)
	{
		
		GameProtocolsForClient.CG_EmBattleReq req = (GameProtocolsForClient.CG_EmBattleReq)protocol.getProtoBufMessage();
		this.setExceptionCallbackForClient(req.getCallback());
		this.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_EmBattleRes.Builder res = GameProtocolsForClient.GC_EmBattleRes.newBuilder();
		Protocol resProtocol = new Protocol(196635);
		res.setCallback(req.getCallback());
        
		int playerId = node.getClientUID().getPlayerID();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		// success code
        int result = 1245211;
        
        logger.info("recv CG_EmBattleReq, playerId = {}", playerId);
		
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			PlayerNode player = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (player == null || player.getPlayerInfo() == null) 
			{
				logger.warn("get playerInfo failed, playerId = {}", playerId);				
				result = 2293787;
			}
			else if(false == player.getPlayerInfo().getPositionData().getPositions().containsKey(req.getPositionId()))
			{
				result = 3342363;
			}
			else if (req.getLocation1() == req.getLocation2())
			{
				result = 4390939;
			}
			else if(false == PositionMgr.checkLocationId(player, req.getLocation1(), cd) ||
			   false == PositionMgr.checkLocationId(player, req.getLocation2(), cd) )
			{			
				result = 4390939;
			}
			else
			{
				// The change is applied and positions refreshed before power is recalculated, so
				// the stored power reflects the new layout; the float is truncated to int.
				PositionMgr.emBattle(player, req.getPositionId(), req.getLocation1(), req.getLocation2());
				PositionMgr.refeshGamePlayerPositon(player);
				float power = PowerMgr.calPower(player, cd);
				PlayerAttributeMgr.setPlayerPower(player, (int)power);
			}
		}
		finally
		{
			// Released in finally so every exit unlocks. The response is built and sent afterwards
			// whatever the result.
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		
		res.setResult(result);
		res.setCallback(req.getCallback());
		resProtocol.setProtoBufMessage(res.build());
		ServerDataGS.transmitter.sendToClient(node, resProtocol);
		
		return MessageHandler.HandlerAction.TERMINAL;		
	}
}
