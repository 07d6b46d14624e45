/*
 * Claims level-up rewards for a client up to a requested level. Under the per-player lock it
 * checks the wanted level against the stored claimed level, the configured maximum level and the
 * player's current level. On success it sums the configured rewards of each unclaimed level up to
 * the wanted one, grants them, and stores the new claimed level through LevelUpRewardMgr. The
 * response is filled in along the way and sent only after the lock is released.
 */
package com.jalrevex.corgi.server.gameserver.levelupreward.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.LevelConfig;

import com.jalrevex.combat.record.LevelAttribute;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.levelupreward.data.LevelUpRewardMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;
import com.jalrevex.gamedata.player.costandreward.RewardGen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import system.Collections.Generic.List_1;

/**
 * @Description 请求获得等级奖励
 */
public class CG_GetLevelUpRewardReqHandler extends MessageHandler
{
	private static Logger logger = LoggerFactory.getLogger(CG_GetLevelUpRewardReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		GameProtocolsForClient.CG_GetLevelUpRewardReq request = (GameProtocolsForClient.CG_GetLevelUpRewardReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
		
		GameProtocolsForClient.GC_GetLevelUpRewardRes.Builder builder = GameProtocolsForClient.GC_GetLevelUpRewardRes.newBuilder();

		int playerId = sender.getClientUID().getPlayerID();
		// This starting code is what the success branch sends, because only the failure branches
		// reassign it.
		int result = 1245294;

		int wantPickLevel = request.getWantPickLevel();

		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		logger.info("recv CG_GetLevelUpRewardReq... playerId = {} , wantPickLevel = {}", playerId,  wantPickLevel);

		// The lock is taken outside the try, so the finally only releases a lock that was actually
		// acquired; the grant and the claimed-level update both happen while it is held.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if(playerNode != null 
					&& playerNode.getPlayerInfo() != null
					)
			{
				LevelAttribute levelAttri = new LevelAttribute(playerNode.getGamePlayer().getLevel(), playerNode.getGamePlayer().getExperience());
				
				
				int curPickedLevel = playerNode.getPlayerInfo().getLevelUpRewardData().getCurrentPickedLevel();

				
				// Levels up to and including the stored one are already claimed, so asking for
				// that same level again is refused without any grant.
				if(wantPickLevel <= curPickedLevel)
				{
					//已经不能领了 
					builder.setLevelAttri(levelAttri.toProtobuf());
					builder.setCurPickedLevel(curPickedLevel);
					
					result = 3342446;
					
				}else{
					LevelConfig lelCfg = cd.get_LevelConfig();
					
					// The wanted level must be within both the configured maximum and the player's
					// current level; for example, a player at level 10 cannot claim level 11.
					if(wantPickLevel > lelCfg.get_playerMaxLevel() || wantPickLevel > playerNode.getGamePlayer().getLevel())
					{
						builder.setLevelAttri(levelAttri.toProtobuf());
						builder.setCurPickedLevel(curPickedLevel);
						
						result = 5439598;
					}else{
						
						Reward reward = new Reward();
						
						// Each level after the claimed one through the wanted one is added exactly
						// once: with 1 claimed and 3 wanted, i takes the values 2 and 3, reading
						// config entries 1 and 2 through i - 1.
						for(int i = curPickedLevel + 1 ;i <= wantPickLevel;i++)
						{
							List_1 rewardsCfg = lelCfg.GetLevelByLevel(i - 1).get_rewards();
							Reward temp = RewardGen.getRewardFromCfgRewardList(rewardsCfg);
							reward.megerReward(temp);
						}
											
						CostAndRewardAndSync crsHere = new CostAndRewardAndSync();
						
						crsHere.mergeReward(reward);
						
						CostAndRewardManager.addReward(playerNode, reward, cd, 12000);
						
						// Level and experience are read again after the grant, so the response
						// shows the player's state after the reward was applied.
						levelAttri = new LevelAttribute(playerNode.getGamePlayer().getLevel(), playerNode.getGamePlayer().getExperience());
						
						crsForClient.megerCostAndRewardAndSync(crsHere);
						
						
						//更新数据库
						LevelUpRewardMgr.updateLevelUpReward(playerNode, wantPickLevel);
						
						builder.setCurPickedLevel(wantPickLevel);
						
						builder.setCostAndRewardAndSync(crsForClient.toProtobuf());

						builder.setLevelAttri(levelAttri.toProtobuf());
						
					}

					
				}
			}
			else
			{
				// Without a loaded player node, only the result code and the callback are sent; no
				// level data is set.
				result = 2293870;
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}


		builder.setResult(result);
		builder.setCallback(request.getCallback());
		
		
		ServerDataGS.transmitter.sendToClient(sender, 196718, builder.build());
		
		return HandlerAction.TERMINAL;
	}
}
