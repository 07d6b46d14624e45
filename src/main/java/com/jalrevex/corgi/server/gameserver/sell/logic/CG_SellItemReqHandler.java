/*
 * Handles a client request to sell a batch of avatars, equipment or skills and answers with a
 * GC_SellItemRes. Under the player lock, a first pass validates every item, and a second pass runs
 * only if all of them passed and totals their configured sell rewards. The items are then consumed
 * and the reward added, and both are recorded in one sync object for the client. The response is
 * sent after the lock is released and carries the result code plus whatever sync data was
 * collected.
 */
package com.jalrevex.corgi.server.gameserver.sell.logic;

import ClientServerCommon.AvatarConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.EquipmentConfig;
import ClientServerCommon.SkillConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.gameconfiguration.ExpressionCalc;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.avatar.data.AvatarMgr;
import com.jalrevex.corgi.server.gameserver.avatar.data.CardExpressionAdapater;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.equipment.data.EquipmentMgr;
import com.jalrevex.corgi.server.gameserver.position.data.PositionMgr;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.corgi.server.gameserver.skill.data.SkillMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Consume;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.ItemType;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import system.Collections.Generic.List_1;

public class CG_SellItemReqHandler extends MessageHandler
{

	private static Logger logger = LoggerFactory.getLogger(CG_SellItemReqHandler.class);
	
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_SellItemReq, playerId = {}", sender.getClientUID().getPlayerID());
		
		GameProtocolsForClient.CG_SellItemReq request = (GameProtocolsForClient.CG_SellItemReq)message.getProtoBufMessage();

		// The request's callback is registered for exception replies and is also echoed back in
		// the response built below.
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
		boolean  ans = true;
		// Starts as the same code that is written back on success; each failed check below
		// overwrites it before breaking out.
		int result = 1245244;
		Protocol protocol =new Protocol(196668);
		int playerId = sender.getClientUID().getPlayerID();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		ArrayList<Cost> costs= Cost.generateCostListFromProtoBuf(request.getItemsList());
		// The finally block releases the lock even if a lookup throws; the reply is sent only
		// after unlocking.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if(playerNode != null && playerNode.getPlayerInfo() != null)
			{
				int itemType = 0;
				// Validation pass: each cost is classified by id, looked up by guid in the
				// player's data, checked with PositionMgr.checkGuid and matched to its config
				// entry. The first failure sets ans to false and stops the loop. An empty item
				// list passes this loop and goes to the reward step with no items.
				for(int i = 0 ; i < costs.size() ; i ++)
				{
					if(ItemType.isAvatar(costs.get(i).getId()))
					{
						Avatar avatar=AvatarMgr.getAvatar(costs.get(i).getGuid(), playerNode);
						if(avatar == null)
						{
							ans = false;
							result = 6488124;
							break;
						}
						else
						{
							if(!PositionMgr.checkGuid(avatar.getGuid(), playerNode))
							{
								ans = false;
								result = 3342396;
								break;
							}
						}
						AvatarConfig.Avatar avatarConfig = cd.get_AvatarConfig().GetAvatarById(avatar.getResourceId());
						// The breakthrough entry for the avatar's current level must exist because
						// the reward pass reads its sell rewards without a null check.
						if(avatarConfig == null || avatarConfig.GetAvatarBreakthrough(avatar.getBreakthoughtLevel()) == null)
						{
							result = 11731004;
							ans = false;
							break;
						}
						
					}
					else if(ItemType.isEquipment(costs.get(i).getId()))
					{
						Equipment equipment = EquipmentMgr.getEquipment(costs.get(i).getGuid(), playerNode);
						if(equipment == null)
						{
							ans = false;
							result = 7536700;
							break;
						}
						else
						{
							if(!PositionMgr.checkGuid(equipment.getGuid(), playerNode))
							{
								ans = false;
								result = 4390972;
								break;
							}
						}
						EquipmentConfig.Equipment equipmentConfig = cd.get_EquipmentConfig().GetEquipmentById(equipment.getResourceId());
						// Same requirement for equipment: the reward pass dereferences this
						// breakthrough entry directly.
						if(equipmentConfig == null || equipmentConfig.GetBreakthroughByTimes(equipment.getBreakthoughtLevel()) == null)
						{
							result = 11731004;
							ans = false;
							break;
						}
						
					}
					else if(ItemType.isSkill(costs.get(i).getId()))
					{
						Skill skill = SkillMgr.getSkill(costs.get(i).getGuid(), playerNode);
						if(skill == null)
						{
							ans = false;
							result = 8585276;
							break;
						}
						else
						{
							if(!PositionMgr.checkGuid(skill.getGuid(), playerNode))
							{
								ans = false;
								result = 5439548;
								break;
							}
						}
						SkillConfig.Skill skillConfig = cd.get_SkillConfig().GetSkillById(skill.getResourceId());
						if(skillConfig == null)
						{
							result = 11731004;
							ans = false;
							break;
						}
					}
					else
					{
						// Ids that are neither avatar, equipment nor skill get the same code as
						// the mixed-type check below.
						ans = false;
						result = 10682428;
						break;
					}
					
					// 判断所卖物品是否类型相同，不同类型不能一起出售
					if(i == 0)
					{
						itemType = ItemType.getItemType(costs.get(i).getId());
					}
					else
					{
						// Example: an avatar at index 0 sets itemType, so an equipment at index 1
						// passes its own checks but fails here, and the whole request is rejected.
						if(itemType != ItemType.getItemType(costs.get(i).getId()))
						{
							result = 10682428;
							ans = false;
							break;
						}
					}
				}
				if(ans)
				{
					Reward reward=new Reward();
					Consume consume=new Consume();
					// Reward pass: the lookups are repeated without null checks because the first
					// pass verified each one under the same lock. Rewards from all items are
					// merged into the single Reward.
					for(int i = 0 ; i < costs.size() ; i ++)
					{
						if(ItemType.isAvatar(costs.get(i).getId()))
						{
							Avatar avatar=AvatarMgr.getAvatar(costs.get(i).getGuid(), playerNode);
							AvatarConfig.Avatar avatarConfig = cd.get_AvatarConfig().GetAvatarById(avatar.getResourceId());
							AvatarConfig.AvatarBreakthrough avatarBreakthroughConfig = avatarConfig.GetAvatarBreakthrough(avatar.getBreakthoughtLevel());
							// 通过配置获得出售获取的物品
							int count = avatarBreakthroughConfig.Get_sellRewardsCount();
							for(int j = 0 ; j < count ; j++)
							{
								//根据出售返回的物品列表生成奖励
								Reward temp = new Reward().fromClientServerCommon(avatarBreakthroughConfig.Get_sellRewardsByIndex(j));
								reward.megerReward(temp);
							}
							// When the breakthrough allows it, general rewards come from a table
							// keyed by avatar level and quality. Each entry's amount is computed
							// by ExpressionCalc from the avatar and that entry rather than taken
							// from the config.
							if(avatarBreakthroughConfig.get_canGetSellItemGeneralRewards())
							{
								List_1 rewards =
										cd.get_AvatarConfig().GetSellGeneralRewardsByLevel(avatar.getLevel(),avatarConfig.get_qualityLevel());
								for(int j = 0 ; j < rewards.get_Count() ; j++)
								{
									ClientServerCommon.Reward rewardCfg = (ClientServerCommon.Reward)rewards.get_Item(j);
									int sellprice = ExpressionCalc.getValue_AvatarSellPrice(cd, 
											new CardExpressionAdapater(avatar, rewardCfg));
									// Only the id and the computed price matter here; the other
									// three arguments are 0.
									Reward temp = new Reward().fromIdAndCount(rewardCfg.get_id(), sellprice,0,0,0);
									reward.megerReward(temp);
								}
							}
						}
						else if(ItemType.isEquipment(costs.get(i).getId()))
						{
							Equipment equipment = EquipmentMgr.getEquipment(costs.get(i).getGuid(), playerNode);
							EquipmentConfig.Equipment equipmentConfig = cd.get_EquipmentConfig().GetEquipmentById(equipment.getResourceId());
							EquipmentConfig.EquipBreakthrough equipBreakthroughConfig = equipmentConfig.GetBreakthroughByTimes(equipment.getBreakthoughtLevel());
							// 通过配置获得出售获取的物品
							int count = equipBreakthroughConfig.Get_sellRewardsCount();
							for(int j = 0 ; j < count ; j++)
							{
								//根据出售返回的物品列表生成奖励
								Reward temp = new Reward().fromClientServerCommon(equipBreakthroughConfig.Get_sellRewardsByIndex(j));
								reward.megerReward(temp);
							}
							if(equipBreakthroughConfig.get_canGetSellItemGeneralRewards())
							{
								// Equipment follows the avatar pattern, using equipment level and
								// quality and the equipment sell-price expression.
								List_1 rewards =
										cd.get_EquipmentConfig().GetSellGeneralRewardsByLevel(equipment.getLevel(),equipmentConfig.get_qualityLevel());
								for(int j = 0 ; j < rewards.get_Count() ; j++)
								{
									ClientServerCommon.Reward rewardCfg = (ClientServerCommon.Reward)rewards.get_Item(j);
									//根据配置和出售品质公式获得配置物品
									int sellPrice = ExpressionCalc.getValue_EquipSellPrice(cd, 
											new CardExpressionAdapater(equipment, rewardCfg));
									Reward temp = new Reward().fromIdAndCount(rewardCfg.get_id(), sellPrice,0,0,0);
									reward.megerReward(temp);
								}
							}
						}
						else if(ItemType.isSkill(costs.get(i).getId()))
						{
							Skill skill = SkillMgr.getSkill(costs.get(i).getGuid(), playerNode);
							SkillConfig.Skill skillConfig = cd.get_SkillConfig().GetSkillById(skill.getResourceId());
							// Skills take their sell rewards only from the skill config at the
							// skill's current level.
							List_1 sellReward = skillConfig.GetSellRewards(skill.getLevel());
							for(int j = 0; j < sellReward.get_Count(); j++)
							{
								ClientServerCommon.Reward sellRewardCfg  = (ClientServerCommon.Reward)sellReward.get_Item(j);
								Reward temp = new Reward().fromClientServerCommon(sellRewardCfg);
								reward.megerReward(temp);
							}
						}
					}
					// 出售时附加一个空的consume
					reward.getConsumables().add(consume);
					//记下消耗的
					CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
					//扣除所要出售的
					CostAndRewardManager.consumeCosts(playerNode, costs, cd, 10900, 0, 0);
					// Costs are removed before the reward is granted, and both calls pass 10900.
					// The cost record is merged into crsForClient first and the reward record
					// second.
					crsForCost.setCosts(costs);
					crsForClient.megerCostAndRewardAndSync(crsForCost);

					//加入获得的并将记录添加到同步信息
					CostAndRewardAndSync crsForReward = new CostAndRewardAndSync();
					CostAndRewardManager.addReward(playerNode, reward, cd, 10900);
					crsForReward.mergeReward(reward);
					crsForClient.megerCostAndRewardAndSync(crsForReward);
				}
				// ans is still true only if the reward step ran, so the result is reset to the
				// initial code; on failure the code chosen during validation is kept.
				if(ans)
				{
					result = 1245244;
				}
			}
			else
			{
				// A missing player or player info skips all work and leaves crsForClient
				// untouched.
				result = 2293820;
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}	
		GameProtocolsForClient.GC_SellItemRes.Builder builder = 
				GameProtocolsForClient.GC_SellItemRes.newBuilder();
		builder.setCallback(request.getCallback());
		// Sent on every path; on failure crsForClient was never merged into, so it goes out as
		// created.
		builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		
		// TERMINAL is returned once the reply is sent, whatever the result.
		return HandlerAction.TERMINAL;
	}
}
