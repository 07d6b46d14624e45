/*
 * Handles a client's skill level-up request. While holding the player lock it checks the target
 * skill, its config and its max level, then validates the skills the client offers to consume and
 * sums the experience they supply. It prices the resulting level gains, checks and consumes the
 * costs, then levels the skill, persists it and recomputes power. Every path that doesn't throw
 * ends by sending one response with the result code and cost sync after the lock is released.
 * getCostCount only simulates the experience walk, while skillLevelUp changes the skill.
 */
package com.jalrevex.corgi.server.gameserver.skill.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.SkillConfig;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.dbclient.KodLogUtil;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.avatar.data.Card;
import com.jalrevex.corgi.server.gameserver.position.data.PositionMgr;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.corgi.server.gameserver.skill.data.SkillMgr;
import com.jalrevex.gamedata.player.PlayerAttributeMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.genplayer.PowerMgr;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_SkillLevelUpReqHandler extends MessageHandler
{
	private final static Logger logger = LoggerFactory.getLogger(CG_SkillLevelUpReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_SkillLevelUpReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_SkillLevelUpReq request = (GameProtocolsForClient.CG_SkillLevelUpReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_SkillLevelUpRes.Builder builder = GameProtocolsForClient.GC_SkillLevelUpRes.newBuilder();
		builder.setCallback(request.getCallback());
		
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
		
		Protocol protocol = new Protocol(196615);
		
		// This is the default result code. Each failure branch overwrites it, and the success path
		// leaves it unchanged.
		int result = 1245191;
		int playerId = sender.getClientUID().getPlayerID();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId); 
		
		Guid skillGUID = Guid.genNewGuid(request.getSkillGUID());
		List<String> destroyedGuids = request.getDestroyskillGUIDsList();
		PlayerNode playerNode = null;
		
		// The lock covers everything from lookup to persistence, and the finally block releases it
		// even if a step throws.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if(playerNode != null && playerNode.getPlayerInfo() != null)
			{
				Skill skill = SkillMgr.getSkill(skillGUID, playerNode);
				if(null == skill)
				{
					result = 3342343;
				}
				else
				{
					// Captured before levelling because updateSkill needs to know whether the
					// skill was basic before the change.
					boolean isBasicCardBefore = Card.isBasicCard(playerNode, skill);
					
					// Kept so the level-up logs can report the level before the change.
					int oldLevel = skill.getLevel();
					
					SkillConfig.Skill skillConfig = cd.get_SkillConfig().GetSkillById(skill.getResourceId());
					if(skillConfig == null)
					{
						result = 7536647;
					}
					else
					{
						int qualityLevel = skillConfig.get_qualityLevel();
						
						SkillConfig.SkillUpgradeSetting upgrateSetting = cd.get_SkillConfig().GetSkillUpgradeSettingByQualityLevel(qualityLevel);
						if(upgrateSetting == null)
						{
							result = 7536647;
						}
						else if(skill.getLevel() >= upgrateSetting.get_maxLevel())
						{
							// Reached when the skill is already at or above the max level for its
							// quality.
							result = 10682375;
						}
						else if(!checkDestoryGUIDS(playerNode,destroyedGuids,skillGUID,cd))
						{
							// Fails if any consumed guid is unknown, lacks config, equals the
							// target, fails PositionMgr.checkGuid or appears twice.
							result = 8585223;
						}
						else
						{
							int totalExp = 0;
							ArrayList<Cost> costs = new ArrayList<Cost>();
							// Each consumed skill becomes a Cost by resource id and guid. It adds
							// the supply experience from its own level's upgrade entry, so a level
							// 3 skill reads index 2.
							for(int i = 0; i < destroyedGuids.size(); ++i)
							{
								Skill destroySkill = SkillMgr.getSkill(Guid.genNewGuid(destroyedGuids.get(i)),playerNode);
								
								// Uses the consumed skill's own quality setting, which can differ
								// from the target's setting.
								SkillConfig.SkillUpgradeSetting upgrateSettingCfg = cd.get_SkillConfig().GetSkillUpgradeSettingByQualityLevel(cd.get_SkillConfig().GetSkillById(destroySkill.getResourceId()).get_qualityLevel());
								
								Cost cost = new Cost(destroySkill.getResourceId(),destroySkill.getGuid());
								costs.add(cost);
								
								// experience supplied by each consumed skill
								SkillConfig.SkillUpgrade skillUpgrade = upgrateSettingCfg.Get_skillUpgradesByIndex(destroySkill.getLevel() - 1);
								totalExp += skillUpgrade.get_supplyExperiences();
							}
							
							// Prices the level gains before anything is spent.
							int costCount = getCostCount(skill, skillConfig,totalExp, upgrateSetting);

							if(costCount == -1)
							{
								//配置出错啦
								result = 7536647;
							}
							else
							{
								// Appended after the consumed skills as one cost for the count
								// summed by getCostCount.
								Cost cost2 = new Cost(-16777215, costCount);
								costs.add(cost2);

								Cost notEnoughCost = new Cost();
								CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
								
								// All costs are checked first. On a shortfall, notEnoughCost goes
								// to the client and nothing is consumed or changed.
								if(false == CostAndRewardManager.checkCosts(playerNode, costs, cd, 10300, notEnoughCost))
								{
									crsForClient.setNotEnoughCost(notEnoughCost);
									builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
									result = 11730951;
								}
								else
								{
									// Costs are consumed before the skill is modified.
									CostAndRewardManager.consumeCosts(playerNode, costs, cd, 10300, 0, 0);
									crsForCost.setCosts(costs);
									crsForClient.megerCostAndRewardAndSync(crsForCost);

									skillLevelUp(skill, skillConfig,totalExp, upgrateSetting);

									// Persists after the in-memory change, using the basic flag
									// captured before levelling.
									SkillMgr.updateSkill(playerNode, skill, isBasicCardBefore);
									builder.setSkill(skill.toProtoBuffer());
									
									// TARGET Log
									KodLogUtil.skill_levelup(playerNode, skill, cd, oldLevel);
									
									BPUtil.sjcw(playerNode, skill.getResourceId(), skill.getLevel(), oldLevel);
									
									// Power is recomputed after the skill changes and stored
									// truncated to an int.
									float power = PowerMgr.calPower(playerNode, cd);
									PlayerAttributeMgr.setPlayerPower(playerNode, (int) power);
								}
							}
						}
					}
				}
			}
			else
			{
				// The player is not loaded or has no player info.
				result = 2293767;
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		builder.setResult(result);
		// On the success path this carries the consumed costs, and on the shortfall path it
		// repeats the not-enough data set earlier.
		builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
		
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}
	
	/**
	 * Adds the skill's stored experience to the supplied total, then spends thresholds one level
	 * at a time. Each met threshold raises the level and resets stored experience, and the
	 * remainder is stored once a threshold is not met. For example, stored 20 plus supplied 100
	 * against thresholds 50 then 80 gives one level with 70 left, and since 70 < 80 the experience
	 * becomes 70. On reaching max level, leftover experience is dropped and experience stays 0.
	 */
	private boolean skillLevelUp(Skill skill, SkillConfig.Skill skillConfig, int totalExp, SkillConfig.SkillUpgradeSetting upgrateSetting)
	{
		totalExp += skill.getExperience();
		int maxLevel = upgrateSetting.get_maxLevel();
		
		while(true)
		{
			if(maxLevel == skill.getLevel())
			{
				break;
			}
			
			// The threshold for leaving the current level is read at index level-1.
			int levelUpExp = upgrateSetting.Get_skillUpgradesByIndex(skill.getLevel()-1).get_upgrateExperiences();
			if(totalExp < levelUpExp)
			{
				skill.setExperience(totalExp);
				return true;
			}
			skill.setLevel(skill.getLevel()+ 1);
			totalExp -= levelUpExp;
			skill.setExperience(0);
		}
		return true;
	}
	
	/**
	 * Runs the same walk on a local copy of the level without touching the skill. For each level
	 * gained it adds the counts of upgrade costs with id -16777215 from the entry for the level
	 * just left, so two gained levels sum two entries. Returns 0 when the first threshold is not
	 * met.
	 */
	private int getCostCount(Skill skill, SkillConfig.Skill skillConfig, int totalExp, SkillConfig.SkillUpgradeSetting upgrateSetting)
	{
		totalExp += skill.getExperience();
		int maxLevel = upgrateSetting.get_maxLevel();

		int level = skill.getLevel();

		int totalCost = 0;
		
		while(true)
		{
			if(maxLevel == level)
			{
				break;
			}
			
			int levelUpExp = upgrateSetting.GetSkillUpgradeByLevel(level).get_upgrateExperiences();

			if(totalExp < levelUpExp)
			{
				break;
			}
			
			level += 1;
			totalExp -= levelUpExp;
			
			SkillConfig.SkillUpgrade skillUpgrade = upgrateSetting.GetSkillUpgradeByLevel(level-1); 

			for(int i = 0; i < skillUpgrade.Get_upgrateCostsCount(); ++i)
			{
				if(skillUpgrade.Get_upgrateCostsByIndex(i).get_id() == -16777215)
				{
					totalCost += skillUpgrade.Get_upgrateCostsByIndex(i).get_count();
				}
			}
		}
		
		return totalCost;
	}
	
	/**
	 * An empty list passes, which leaves zero supplied experience.
	 */
	private boolean checkDestoryGUIDS(PlayerNode playerNode,List<String> destoryGUIDs, Guid skillGUID, ConfigDatabase cd)
	{
		// Collects the guid strings as given; a size mismatch at the end means the list repeated a
		// guid.
		Set<String> guids = new HashSet<String>();
		for(String destroyGUID : destoryGUIDs)
		{
			 Guid guid = Guid.genNewGuid(destroyGUID);
			 Skill skill = SkillMgr.getSkill(guid, playerNode);
			 if(skill == null)
			 {
				 return false;
			 }
			 SkillConfig.Skill skillCfg = cd.get_SkillConfig().GetSkillById(skill.getResourceId());
			 if(skillCfg == null)
			 {
				 return false;
			 }
			 
			 // Compares against the target's string form, so the target cannot consume itself.
			 if(destroyGUID.equals(skillGUID.toString()))
			 {
				 return false;
			 }
			 
			 if(!PositionMgr.checkGuid(guid,playerNode))
			 {
				 return false;
			 }
			
			 guids.add(destroyGUID);
		}
		if(guids.size() != destoryGUIDs.size())
		{
			return false;
		}

		return true;
	}
}
