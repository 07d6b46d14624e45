/*
 * Starts a combat between the requesting player and one of their friends. Checks run in a fixed
 * order: both players exist, the feature is open, the friend config and combat config exist, and
 * the friend is in the player's friend list. Combat players are then built for both sides and
 * handed to the async client with a result callback object. On that success path the handler
 * returns without sending a reply itself. Every failure sends a reply carrying its result code.
 */
package com.jalrevex.corgi.server.gameserver.friend.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.FriendConfig;

import com.jalrevex.combat.record.CombatPlayer;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.asyncclient.CombatData;
import com.jalrevex.corgi.server.asyncclient.QueryFriendCombatResultRes;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.friend.data.FriendGlobeMgr;
import com.jalrevex.corgi.server.gameserver.friend.data.FriendInfo;
import com.jalrevex.corgi.server.gameserver.friend.util.FriendUtil;
import com.jalrevex.corgi.server.gameserver.quest.data.QuestEventFactory;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.genplayer.GenCombatNormalPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_CombatFriendReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_CombatFriendReqHandler.class);
	
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_CombatFriendReq, playerId = {}", sender.getClientUID().getPlayerID());
		
		GameProtocolsForClient.CG_CombatFriendReq request = (GameProtocolsForClient.CG_CombatFriendReq)message.getProtoBufMessage();
		this.setExceptionCallbackForClient(request.getCallback());
		this.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_CombatFriendRes.Builder response = GameProtocolsForClient.GC_CombatFriendRes.newBuilder();
		// Passed to the callback object on submission; this handler never fills it.
		Protocol responsePlayerHead = new Protocol(196861);
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
		response.setCallback(request.getCallback());
		
		int playerId = sender.getClientUID().getPlayerID();
		int result = 1245437;
		
		PlayerNode playerNode = null;
		PlayerNode friendPlayerNode = null;
		
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		
		int friendId = request.getFriendId();
		CommonProtocols.Position battlePosition = request.getPosition();
		
		// The friend's node is fetched before locking, and only the requester is locked; the
		// friend's data is only read here.
		friendPlayerNode = ServerDataGS.playerManager.getPlayerNode(friendId);
		
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			
			if(playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 3342589;
			}
			else if (friendPlayerNode == null || friendPlayerNode.getPlayerInfo() == null)
			{
				result = 4391165;
			}
			else if (FunctionOpenUtil.isFunctionOpen(cd, playerNode, 53) == false)
			{
				result = 5439660;
			}
			else if(cd.get_FriendConfig() == null)
			{
				result = 5439741;
			}
			else
			{
				FriendConfig friendCfg = cd.get_FriendConfig();
				FriendConfig.FriendCombatInfo friendCombatCfg = friendCfg.get_FriendCombat();
				if(friendCombatCfg == null)
				{
					result = 5439741;
				}
				else
				{
					// 1.刷新好友
					FriendUtil.refreshFriend(playerNode, friendCfg);
					
					// Looked up after the refresh, so a friend the refresh dropped fails here with
					// the not-a-friend code.
					FriendInfo friendInfo = FriendGlobeMgr.getInstance().getFriendInfoByFriendId(playerId, friendId);
					
					if(friendInfo == null)
					{
						result = 6488317;
					}
					else
					{
						// The attacker uses the position sent in the request.
						CombatPlayer combatPlayer = GenCombatNormalPlayer.loadCombatPlayerForDongeon(playerNode, cd, battlePosition, 0);
				
						if(combatPlayer == null)
						{
							result = 7536893;
						}
						else
						{
							// 被动方
							CombatPlayer friendCombatPlayer = GenCombatNormalPlayer.loadCombatPlayer(friendPlayerNode, cd, friendPlayerNode.getPlayerInfo().getPositionData().getMasterPositionId());
							
							if(friendCombatPlayer == null)
							{
								result = 8585469;
							}
							else
							{
								// Carries the callback id, player, sender and config to
								// asyncClient.send alongside the combat data.
								QueryFriendCombatResultRes queryFriendCombatResultRes = new QueryFriendCombatResultRes(request.getCallback(), playerId, sender, crsForClient, cd);
								
								// A fresh sequence id is taken from the async client and stored on
								// the combat data for this request.
								int sequenceId = ServerDataGS.asyncClient.getSequenceId();
								CombatData combatData = new CombatData();
								combatData.addPlayer(combatPlayer);
								combatData.addPassivePlayers(friendCombatPlayer);
								combatData.setSequenceId(sequenceId);
								combatData.setIsLoseAutoSkip(1);
								// 战斗场景ID
								combatData.setSceneId(friendCombatCfg.get_SenceId());
								// 回合数到了谁赢
								boolean maxRoundWhoWin = false;
								// Only a configured value of exactly 1 sets this flag; any other
								// value leaves it false.
								if(friendCombatCfg.get_MaxRoundWhoWin() == 1)
									maxRoundWhoWin = true;
								combatData.setMaxRoundWin(maxRoundWhoWin);
								// 最大回合数
								combatData.setMaxRecordCount(friendCombatCfg.get_MaxCombatRound());
								combatData.setCd(cd);
								
								// The quest event is created before the combat is submitted, so it
								// does not depend on the fight's outcome.
								QuestEventFactory.createCombatFriendEvent(playerNode, cd);
								
								ServerDataGS.asyncClient.send(combatData, queryFriendCombatResultRes);
								
								// Returning here skips the reply code below; the finally still
								// unlocks the player.
								return HandlerAction.TERMINAL;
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
		
		// Reached only on a failure path; result holds that failure's code.
		response.setResult(result);
		responsePlayerHead.setProtoBufMessage(response.build());
		ServerDataGS.transmitter.sendToClient(sender, responsePlayerHead);
				
		return HandlerAction.TERMINAL;
	}
	
	
}
