/*
 * Handles a client's request to rename their player. Under the player's lock it checks, in order,
 * that the player is loaded, that the rename config exists, and that the name is non-empty and
 * within the configured maximum length. It then checks that the player can pay, and that the name
 * passes the SQL filter and the ban-word list. Only then does it write the new name and consume
 * the cost. Every outcome ends in one reply carrying the result code, the requested name and any
 * cost or shortfall data.
 */
package com.jalrevex.corgi.server.gameserver.playername.logic;

import ClientServerCommon.ChangeNameConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GameConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.SQLFilter;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.player.PlayerAttributeMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.sensitivewords.SensitiveworldsMgr;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_SetPlayerNameReqHandler extends MessageHandler
{
	private static Logger logger = LoggerFactory.getLogger(CG_SetPlayerNameReqHandler.class);

	public HandlerAction handleClientMessage(ClientNode client, Protocol protocol)
	{
		logger.info("recv CG_SetPlayerNameReqHandler, playerId = {}", client.getClientUID().getPlayerID());
		
		GameProtocolsForClient.CG_SetPlayerNameReq message = (GameProtocolsForClient.CG_SetPlayerNameReq)protocol.getProtoBufMessage();
		GameProtocolsForClient.GC_SetPlayerNameRes.Builder response = GameProtocolsForClient.GC_SetPlayerNameRes.newBuilder();
		
		super.setExceptionCallbackForClient(message.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		int result = 1245313;
		final int playerId = client.getClientUID().getPlayerID();
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		String name = message.getPlayerName();
		PlayerNode playerNode = null;
		// The lock is released in the finally block, so an exception inside the checks cannot
		// leave the player locked; the reply is built and sent only after unlocking.
		ServerDataGS.playerManager.lockPlayer(playerId);
		// Each failure leaves the block so the response is still sent
		process:
		try 
		{
			if(response == null)
			{	
				result = 2293889;
				break process;
			}
			
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if(playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 2293889;
				break process;
			}
			
			ChangeNameConfig changeNameConfig = cd.get_ChangeNameConfig();
			if (changeNameConfig == null)
			{
				result = 3342465;
				break process;
			}
			
			if(name == null || name.length() == 0)
			{
				result = 9633921;
				break process;
			}
			else
			{
				GameConfig gameConfig = cd.get_GameConfig();
				ArrayList<Cost> checkCosts = null;
				
				// Length is counted in Java chars, so a name exactly at the configured maximum
				// passes and one char over is rejected.
				if(name.length() > gameConfig.get_playerNameMax())
				{
					result = 10682497;
					break process;
				}
				
				checkCosts = new ArrayList<Cost>();
				//先判断是否能减少改名道具
				if (changeNameConfig.get_ChangePlayNameItem() != null)
				{
					checkCosts.add(new Cost(changeNameConfig.get_ChangePlayNameItem().get_id(), changeNameConfig.get_ChangePlayNameItem().get_count()));
				}
				
				Cost checkRes = new Cost();
				// Payment is chosen here. The rename item is used when it is configured and the
				// player holds enough of it. Otherwise, or when no item is configured, checkCosts
				// is rebuilt from the config's cost list and checked again. checkCosts then holds
				// whichever list passed, and that same list is consumed after the name is written.
				if (false == CostAndRewardManager.checkCosts(playerNode, checkCosts, cd, 25000, checkRes)
					|| changeNameConfig.get_ChangePlayNameItem() == null) 
				{
					//改名道具不足时改用配置的改名消耗
					checkCosts = new ArrayList<Cost>();
			    	for (int i = 0; i < changeNameConfig.Get_ChangePlayNameCostsCount(); i++)
			    	{
			    		checkCosts.add(new Cost(
			    				changeNameConfig.Get_ChangePlayNameCostsByIndex(i).get_id(),
			    				changeNameConfig.Get_ChangePlayNameCostsByIndex(i).get_count()));  
			    	}     	
			    	
					checkRes = new Cost();
					if (false == CostAndRewardManager.checkCosts(playerNode, checkCosts, cd, 25000, checkRes)) 
					{
						// The shortfall goes into crsForClient, which is serialized into the reply
						// again after the lock is released, so the client learns what it lacks.
						crsForClient.setNotEnoughCost(checkRes);
						response.setCostAndRewardAndSync(crsForClient.toProtobuf());
						result = 8585345;
						break process;
					}
				}
				
				String tempName = SQLFilter.sql_inj(name);
				// A name is refused if the SQL filter would alter it in any way, not only when it
				// holds banned words, so only names the filter leaves unchanged get stored.
				if(!name.equals(tempName) || !SensitiveworldsMgr.getInstance().testNameNoBanWords(name))
				{
					result = 7536769;
					break process;
				}
				
				// The name is written before any cost is consumed, so a failed write leaves the
				// player's items untouched.
				boolean updateSuccess = PlayerAttributeMgr.changeName(playerNode, name);
				if(!updateSuccess)
				{
					result = 5439617;
					break process;
				}
				else
				{
					// Keeps the in-memory player in step with the name just written.
					playerNode.getGamePlayer().setName(name);
					
					CostAndRewardAndSync crsForRes = new CostAndRewardAndSync();
					CostAndRewardManager.consumeCosts(playerNode, checkCosts, cd, 25000, 0, 0); 
					crsForRes.setCosts(checkCosts);
					
					crsForClient.megerCostAndRewardAndSync(crsForRes);
				}
	        }
		}	
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		response.setCallback(message.getCallback());
		response.setResult(result);
		response.setPlayerName(name);
		
		response.setCostAndRewardAndSync(crsForClient.toProtobuf());
		ServerDataGS.transmitter.sendToClient(client, 196737, response.build());
		return HandlerAction.TERMINAL;
	}

}
