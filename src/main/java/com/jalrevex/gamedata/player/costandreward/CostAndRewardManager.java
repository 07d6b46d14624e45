/*
 * Grants rewards to a player and checks and deducts costs, choosing a handler for each entry by
 * the asset type that IDSeg.ToAssetType derives from its id. Owned objects go through their
 * managers, keyed by guid on the cost side: avatars, equipment, skills and dans, plus beasts on
 * the reward side. Stackable items change consumable amounts through ConsumableMgr. Special ids
 * map one by one onto PlayerAttributeMgr counters. Every change also writes KodLogUtil and BPUtil
 * logs, DataManager statistics when BaseInfoConfig enables them, and observer notifications on the
 * player's assistant data. consumeCosts deducts without testing balances, so any balance test has
 * to come from checkCosts first; isMeetCostRequirement separately checks that a chosen cost list
 * exactly matches configured ItemEx and CostAsset requirements.
 */
package com.jalrevex.gamedata.player.costandreward;

import ClientServerCommon.AvatarConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.CostAsset;
import ClientServerCommon.DanConfig;
import ClientServerCommon.EquipmentConfig;
import ClientServerCommon.IDSeg;
import ClientServerCommon.ItemConfig;
import ClientServerCommon.ItemEx;
import ClientServerCommon.SkillConfig;

import com.jalrevex.common.Guid;
import com.jalrevex.commondata.BaseData;
import com.jalrevex.corgi.server.dbclient.KodLogUtil;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.avatar.data.AvatarMgr;
import com.jalrevex.corgi.server.gameserver.beast.data.Beast;
import com.jalrevex.corgi.server.gameserver.beast.data.BeastMgr;
import com.jalrevex.corgi.server.gameserver.beast.util.BeastUtil;
import com.jalrevex.corgi.server.gameserver.dan.data.Dan;
import com.jalrevex.corgi.server.gameserver.dan.data.DanMgr;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.equipment.data.EquipmentMgr;
import com.jalrevex.corgi.server.gameserver.illustration.data.IllustrationMgr;
import com.jalrevex.corgi.server.gameserver.qininfo.data.struct.QinInfoAnswerCount;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.corgi.server.gameserver.skill.data.SkillMgr;
import com.jalrevex.datatrans.logic.DataManager;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfig;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerAttributeMgr;
import com.jalrevex.gamedata.player.PlayerInfo;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.consume.ConsumableMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static methods, and its only field is the logger, so calls share no state except the
 * player objects and config singletons they touch.
 */
public class CostAndRewardManager
{
	private static final Logger logger = LoggerFactory.getLogger(CostAndRewardManager.class);
	
	/**
	 * Ignores a null reward and otherwise delegates to the five-argument overload, passing "" as
	 * phoneNum.
	 */
	public static void addReward(PlayerNode playerNode, Reward reward, ConfigDatabase cd, int KodLogEventId)
	{
		if(reward == null)
		{
			return;
		}
		
		addReward(playerNode, reward, cd, KodLogEventId, "");
	}
	
	/**
	 * Applies every part of a reward to the player and ignores a null reward. Owned objects are
	 * granted first because that step can merge beast decomposition results into
	 * reward.getConsumables(). The consumable loop below has to run afterwards to pick those
	 * entries up; swapping the two steps would leave decomposed beasts ungranted.
	 */
	public static void addReward(PlayerNode playerNode, Reward reward, ConfigDatabase cd, int KodLogEventId, String phoneNum)
	{
		if(reward == null)
		{
			return;
		}
		
		// 奖励物品种类分为 普通物品 和 武将 装备 技能
		// 普通物品在添加过程中有可能发生为货币有关的操作, 致使货币值发生变化
		
		/* 先添加武将装备技能，如果有奖励重复就转化为碎片数量，再添加普通物品 */
		addReward_IDSeg_AvatarEquipSkill(playerNode, reward, cd, KodLogEventId);
		
		/* 再添加普通物品 */
		for(Consume consumable : reward.getConsumables())
		{
			// The asset type picks the handler: type 7 changes the held amount in consumable data,
			// and type 255 goes to a player attribute counter. Entries of any other type in the
			// consumable list are skipped without a log.
			int typeId = IDSeg.ToAssetType(consumable.getId());
			switch(typeId)
			{
			// 道具类型
			case 7:
				{
					// Amounts are read before and after the add so the item log records the old
					// and new totals, e.g. 3 held plus a reward of 2 logs 3 then 5.
					int amount_old = playerNode.getPlayerInfo().getConsumableData().getConsumableAmount(consumable.getId());
					ConsumableMgr.addConsumableAmount(playerNode, consumable.getId(), consumable.getAmount());
					int amount_new = playerNode.getPlayerInfo().getConsumableData().getConsumableAmount(consumable.getId());
					KodLogUtil.item(playerNode, KodLogEventId, consumable.getId(), amount_old, amount_new);
					BPUtil.getItem(playerNode, 3, consumable.getId(), KodLogEventId ,consumable.getAmount());

					BaseInfoConfig baseInfoConfig = BaseInfoConfigMgr.getInstance().getCfg();
					// Statistics run only when a config is loaded and has statistics enabled. The
					// event is labelled CONSUM_PURCHASE when isConsumPurchaseEvent accepts the log
					// event id, and CONSUM_CREAT otherwise.
					if(baseInfoConfig != null && baseInfoConfig.isStatisticsOpen())
					{
						// 统计关闭的不必计算
						int allCostRMB = playerNode.getPlayerInfo().getPurchaseData().getAllCostRMB();
						boolean isComsumPurchase = isConsumPurchaseEvent(KodLogEventId);
						DataManager.getInstance().onConsum(consumable.getId(), consumable.getAmount(), 0,
								playerNode.getPlayerId(), playerNode.getGamePlayer().getChannelId(), playerNode.getGamePlayer().getLevel(), allCostRMB,
								(isComsumPurchase ? BaseData.EventType.CONSUM_PURCHASE.getName() : BaseData.EventType.CONSUM_CREAT.getName()));
					}
					// The item type derived from the id selects which assistant-data observer is
					// notified. Item types not listed here notify nothing in this switch.
					int itemType = ItemConfig._Type.ToItemType(consumable.getId());
					// 同时需要将红点系统加进来
					switch (itemType)
					{
					case 4:
					case 6:
					case 7:
						playerNode.getPlayerInfo().getAssisantData().getFragment().notifyObservers();
						break;
					case 3:
					case 5:
						playerNode.getPlayerInfo().getAssisantData().getGacha().notifyObservers();
						break;
					case 14:
						playerNode.getPlayerInfo().getAssisantData().getSecretKey().notifyObservers();
						break;
					case 21:
						playerNode.getPlayerInfo().getAssisantData().getBeast().notifyObservers();
					default:
						break;
					}
					
					// Separately from the item-type switch, an item whose id equals the guild
					// stage explore cost id also notifies the guild stage observer.
					if(consumable.getId() == cd.get_GuildStageConfig().get_BaseInfos().get_ExploreCostId())
					{
						playerNode.getPlayerInfo().getAssisantData().getGuildStage().notifyObservers();
					}
					
				}
				break;

			// 特殊类型
			case 255:
				// Special ids are not stored as items; they are routed to player attribute
				// counters.
				addReward_IDSeg_Special(playerNode, consumable, cd, KodLogEventId);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Grants each owned object through its manager and records its resource id with
	 * IllustrationMgr. Avatars, equipment and skills also get KodLogUtil creation logs and
	 * DataManager statistics with a count of 1. Dans and beasts get only the BPUtil log. Beasts
	 * are the only kind that may be turned into consumables instead of being granted as objects.
	 */
	private static void addReward_IDSeg_AvatarEquipSkill(PlayerNode playerNode, Reward reward, ConfigDatabase cd, int KodLogEventId)
	{
		for(Avatar avatar : reward.getAvatars())
		{
			AvatarMgr.addAvatar(playerNode, avatar);
			
			IllustrationMgr.addCardId(cd, avatar.getResourceId(), playerNode);
			
			KodLogUtil.avatar_create(playerNode, avatar, cd, KodLogEventId);
			// The BPUtil category argument is 1 for avatars, 2 for equipment, dans, beasts and
			// skills, and 3 for items in addReward.
			BPUtil.getItem(playerNode, 1, avatar.getResourceId(), KodLogEventId ,1);

			BaseInfoConfig baseInfoConfig = BaseInfoConfigMgr.getInstance().getCfg();
			if(baseInfoConfig != null && baseInfoConfig.isStatisticsOpen())
			{
				// 统计关闭的不必计算
				int allCostRMB = playerNode.getPlayerInfo().getPurchaseData().getAllCostRMB();
				boolean isComsumPurchase = isConsumPurchaseEvent(KodLogEventId);
				DataManager.getInstance().onConsum(avatar.getResourceId(), 1, 0,
						playerNode.getPlayerId(), playerNode.getGamePlayer().getChannelId(), playerNode.getGamePlayer().getLevel(), allCostRMB,
						(isComsumPurchase ? BaseData.EventType.CONSUM_PURCHASE.getName() : BaseData.EventType.CONSUM_CREAT.getName()));
			}
		}
		
		for(Equipment equipment : reward.getEquipments())
		{
			EquipmentMgr.addEquipment(playerNode, equipment);
			
			IllustrationMgr.addCardId(cd, equipment.getResourceId(), playerNode);

			KodLogUtil.equip_create(playerNode, equipment, cd, KodLogEventId);
			BPUtil.getItem(playerNode, 2, equipment.getResourceId(), KodLogEventId ,1);

			BaseInfoConfig baseInfoConfig = BaseInfoConfigMgr.getInstance().getCfg();
			if(baseInfoConfig != null && baseInfoConfig.isStatisticsOpen())
			{
				// 统计关闭的不必计算
				int allCostRMB = playerNode.getPlayerInfo().getPurchaseData().getAllCostRMB();
				boolean isComsumPurchase = isConsumPurchaseEvent(KodLogEventId);
				DataManager.getInstance().onConsum(equipment.getResourceId(), 1, 0,
						playerNode.getPlayerId(), playerNode.getGamePlayer().getChannelId(), playerNode.getGamePlayer().getLevel(), allCostRMB,
						(isComsumPurchase ? BaseData.EventType.CONSUM_PURCHASE.getName() : BaseData.EventType.CONSUM_CREAT.getName()));
			}
		}
		
		for(Dan dan : reward.getDans())
		{
			// Dans skip the KodLogUtil creation log and the statistics call that avatars,
			// equipment and skills receive.
			DanMgr.addDan(playerNode, dan);
			
			IllustrationMgr.addCardId(cd, dan.getResourceId(), playerNode);
			BPUtil.getItem(playerNode, 2, dan.getResourceId(), KodLogEventId ,1);
		}
		
		for(Beast beast : reward.getBeasts())
		{
			// 已激活的兽分解为消耗品, 并入奖励的普通物品
			if(BeastUtil.isBeastHasActived(playerNode, beast.getResourceId()))
			{
				Consume decompose = BeastUtil.getBeastDecomposeConsume(beast, cd);
				// When no decomposition is produced, the beast is logged as an error and skipped,
				// so the player receives nothing for it.
				if(decompose == null)
				{
					logger.error("******CostAndRewardManager decompose beast failed, playerId={}, beast.resourceid={}, beast.breakthought={}, beast.level={}", playerNode.getPlayerId(), beast.getResourceId(), beast.getBreakthoughtLevel(), beast.getLevel());
					continue;
				}
				
				ArrayList<Consume> decomposeConsumes = new ArrayList<>();
				decomposeConsumes.add(decompose);
				// The decomposed consumable is wrapped in a one-element list because
				// mergeConsumable takes a list to merge into reward.getConsumables().
				Reward.mergeConsumable(reward.getConsumables(), decomposeConsumes);
				continue;
			}
			
			// Only beasts that are not yet activated reach this point and are added as new
			// objects.
			BeastMgr.addBeast(playerNode, beast);
			
			IllustrationMgr.addCardId(cd, beast.getResourceId(), playerNode);
			BPUtil.getItem(playerNode, 2, beast.getResourceId(), KodLogEventId ,1);
		}
		
		for(Skill skill : reward.getSkills())
		{
			SkillMgr.addSkill(playerNode, skill);
			
			IllustrationMgr.addCardId(cd, skill.getResourceId(), playerNode);

			KodLogUtil.skill_create(playerNode, skill, cd, KodLogEventId);
			BPUtil.getItem(playerNode, 2, skill.getResourceId(), KodLogEventId ,1);

			BaseInfoConfig baseInfoConfig = BaseInfoConfigMgr.getInstance().getCfg();
			if(baseInfoConfig != null && baseInfoConfig.isStatisticsOpen())
			{
				// 统计关闭的不必计算
				int allCostRMB = playerNode.getPlayerInfo().getPurchaseData().getAllCostRMB();
				boolean isComsumPurchase = isConsumPurchaseEvent(KodLogEventId);
				DataManager.getInstance().onConsum(skill.getResourceId(), 1, 0, 
						playerNode.getPlayerId(), playerNode.getGamePlayer().getChannelId(), playerNode.getGamePlayer().getLevel(), allCostRMB,
						(isComsumPurchase ? BaseData.EventType.CONSUM_PURCHASE.getName() : BaseData.EventType.CONSUM_CREAT.getName()));
			}			
		}
	}
	
	/**
	 * Routes one special id to its PlayerAttributeMgr counter, using the reward amount as the
	 * delta unless a case below says otherwise. Statistics are recorded before the change, for
	 * every special id except the one handled by addRealMoney.
	 */
	private static void addReward_IDSeg_Special(PlayerNode playerNode, Consume consumable, ConfigDatabase cd, int KodLogEventId)
	{
		BaseInfoConfig baseInfoConfig = BaseInfoConfigMgr.getInstance().getCfg();
		if(baseInfoConfig != null && baseInfoConfig.isStatisticsOpen() && consumable.getId() != -16777214)
		{
			// 统计关闭的不必计算, 钻石不在此统计
			int allCostRMB = playerNode.getPlayerInfo().getPurchaseData().getAllCostRMB();
			boolean isComsumPurchase = isConsumPurchaseEvent(KodLogEventId);
			DataManager.getInstance().onConsum(consumable.getId(), consumable.getAmount(), 0,
					playerNode.getPlayerId(), playerNode.getGamePlayer().getChannelId(), playerNode.getGamePlayer().getLevel(), allCostRMB,
					(isComsumPurchase ? BaseData.EventType.CONSUM_PURCHASE.getName() : BaseData.EventType.CONSUM_CREAT.getName()));
		}

		switch(consumable.getId())
		{
		case -16777215:
			PlayerAttributeMgr.addPlayerGameMoney(playerNode, consumable.getAmount(), KodLogEventId);
			break;
		case -16777214:
			// The two trailing zeros fill the goodId and count parameters, which
			// doCost_IDSeg_Special fills from its callers when this same id is spent.
			PlayerAttributeMgr.addRealMoney(playerNode, consumable.getAmount(), KodLogEventId, 0, 0);
			playerNode.getPlayerInfo().getAssisantData().getRealMoney().notifyObservers();
			break;
		case -16777206:
			PlayerAttributeMgr.addSoul(playerNode, consumable.getAmount(), KodLogEventId);
			break;
		case -16777195:
			PlayerAttributeMgr.addWineSoul(playerNode, consumable.getAmount(), KodLogEventId);
			break;
		case -16777213:
			PlayerAttributeMgr.addPlayerExp(playerNode, consumable.getAmount(), cd, KodLogEventId);
			break;
		case -16777212:
			PlayerAttributeMgr.addStamina(playerNode, consumable.getAmount(), cd, KodLogEventId);
			playerNode.getPlayerInfo().getAssisantData().getPlayerStamina().notifyObservers();
			// After stamina changes, the timer data is refreshed from the player's current stamina
			// object as well as the observer being notified.
			playerNode.getPlayerInfo().getAssisantData().getTimerData().refreshStamina(playerNode.getGamePlayer().getStamina());
			break;
		case -16777196:
			PlayerAttributeMgr.addEnergy(playerNode, consumable.getAmount(), cd, KodLogEventId);
			break;
		case -16777197:
			PlayerAttributeMgr.addQinInfoAnswerCount(playerNode, consumable.getAmount(), cd, KodLogEventId);
			break;
		case -16777203:
			PlayerAttributeMgr.addPlayerSpirit(playerNode, consumable.getAmount(), KodLogEventId);
			break;
		case -16777205:
		{
			// VIP等级只升不降
			int oldVipLevel = playerNode.getGamePlayer().getVipLevel();
			// For this id the amount is a target level, not a delta: with VIP level 3, an amount
			// of 5 sets level 5, while an amount of 2 leaves level 3 in place.
			int newVipLevel = consumable.getAmount();
			if(newVipLevel > oldVipLevel)
			{
				PlayerAttributeMgr.setPlayerVipLevel(playerNode, newVipLevel, KodLogEventId);
			}
		}
			break;
		case -16777208:
			// This id and the world chat, buy energy and buy stamina ids receive the negated
			// amount, the reverse of the cost side. For example, a reward of 2 moves the counter
			// by -2, while a cost of 2 moves it by +2.
			PlayerAttributeMgr.addPlayerArenaChallengeTimes(playerNode, -consumable.getAmount(), KodLogEventId, cd);
			playerNode.getPlayerInfo().getAssisantData().getChallengeTimeChange().notifyObservers();
			break;
		case -16777209:
			PlayerAttributeMgr.addPlayerGradePoint(playerNode, consumable.getAmount(), KodLogEventId);
			break;
		case -16777210:
			PlayerAttributeMgr.addPlayerWorldChatCount(playerNode, -consumable.getAmount(), KodLogEventId);
			break;
		case -16777202:
			PlayerAttributeMgr.addPlayerIron(playerNode, consumable.getAmount(), KodLogEventId);
			break;
		case -16777199:
			PlayerAttributeMgr.addPlayerMedals(playerNode, consumable.getAmount(), KodLogEventId);
			break;
		case -16777207:
			PlayerAttributeMgr.addPlayerBadge(playerNode, consumable.getAmount(), KodLogEventId);
			break;
		case -16777200:
			PlayerAttributeMgr.addTrialStamp(playerNode, consumable.getAmount(), KodLogEventId);
			break;
		case -16777204:
			PlayerAttributeMgr.addThreeToken(playerNode, consumable.getAmount(), KodLogEventId);
			break;
		case -16777193:
			PlayerAttributeMgr.addZentia(playerNode, consumable.getAmount(), KodLogEventId);
			playerNode.getPlayerInfo().getAssisantData().getZentia().notifyObservers();
			break;
		case -16777192:
			PlayerAttributeMgr.addGuildMoney(playerNode, consumable.getAmount(), KodLogEventId);
			break;
		case -16777190:
			PlayerAttributeMgr.addGuildBossCount(playerNode, consumable.getAmount(), KodLogEventId);
			break;
		case -16777194:
			PlayerAttributeMgr.addBuyEnergyCount(playerNode, -consumable.getAmount(), cd, KodLogEventId);
			break;
		case -16777198:
			PlayerAttributeMgr.addBuyStaminaCount(playerNode, -consumable.getAmount(), cd, KodLogEventId);
			break;
		default:
			break;
		}
	}
	
	/*
	 * 检测玩家是否拥有足够消耗品
	 */
	private static boolean checkCost(PlayerNode playerNode, Cost cost, ConfigDatabase cd, int KodLogEventId, Cost notEnoughCost)
	{
		// 无效数量
		if(cost.getCount() < 0)
		{
			// A negative count is rejected before any type check, because every
			// subtract-and-compare test below would pass for it. A count of 0 goes on to the type
			// checks.
			logger.error("checkCost playerId={} cost.getCount()={} KodLogEventId={}", playerNode.getPlayerId(), cost.getCount(), KodLogEventId);
			return false;
		}
		
		// The cost types split as in consumeCost: owned objects are checked by guid, items by held
		// amount, and special ids by attribute, while unknown types pass. On failure notEnoughCost
		// receives the failing cost's id and count, plus its guid for owned objects. The item
		// branch fills notEnoughCost itself, so its result is returned as is.
		int typeId = IDSeg.ToAssetType(cost.getId());
		switch(typeId)
		{
		case 3:
		case 4:
		case 50:
		case 87:
		{
			boolean result = checkCost_IDSeg_AvatarEquipSkill(playerNode, cost, cd, KodLogEventId);
			if(!result)
			{
				notEnoughCost.setId(cost.getId());
				notEnoughCost.setGuid(cost.getGuid());
				notEnoughCost.setCount(cost.getCount());
				return false;
			}
		}
		break;
		case 7:
			return checkCost_IDSeg_Item(playerNode, cost, cd, KodLogEventId, notEnoughCost);
		case 255:
		{
			boolean result = checkCost_IDSeg_Special(playerNode, cost, cd, KodLogEventId);
			if(!result)
			{
				notEnoughCost.setId(cost.getId());
				notEnoughCost.setCount(cost.getCount());
				return false;
			}
		}
		break;
		default:
			return true;
		}
		
		return true;
	}
	
	/**
	 * For owned objects the whole test is whether the manager of the matching type still holds an
	 * object with the cost's guid; the count plays no part. An id of any other type falls through
	 * to true.
	 */
	private static boolean checkCost_IDSeg_AvatarEquipSkill(PlayerNode playerNode, Cost cost, ConfigDatabase cd, int KodLogEventId)
	{
		int typeId = IDSeg.ToAssetType(cost.getId());
		
		if(3 == typeId)
		{
			Avatar avatar = AvatarMgr.getAvatar(cost.getGuid(), playerNode);
			if(avatar == null)
			{
				return false;
			}
		}
		
		if(4 == typeId)
		{
			Equipment equipment = EquipmentMgr.getEquipment(cost.getGuid(), playerNode);
			if(equipment == null)
			{
				return false;
			}
		}
		
		if(87 == typeId)
		{
			Dan dan = DanMgr.getDan(cost.getGuid(), playerNode);
			if(dan == null)
			{
				return false;
			}
		}
		
		if(50 == typeId)
		{
			Skill skill = SkillMgr.getSkill(cost.getGuid(), playerNode);
			if(skill == null)
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Tests each special id against the player's current value. Plain balances fail when the
	 * balance minus the count drops below zero: 50 held against a cost of 60 gives -10 and fails,
	 * while 60 held gives 0 and passes. Limited counters defer to their test methods instead.
	 * Unknown special ids pass.
	 */
	private static boolean checkCost_IDSeg_Special(PlayerNode playerNode, Cost cost, ConfigDatabase cd, int KodLogEventId)
	{
		switch(cost.getId())
		{
		case -16777215:
		{
			if(playerNode.getGamePlayer().getGameMoney() - cost.getCount() < 0)
			{
				return false;
			}
		}
		break;
		case -16777206:
		{
			if(playerNode.getGamePlayer().getSoul() - cost.getCount() < 0)
			{
				return false;
			}
		}
		break;
		case -16777214:
		{
			if(playerNode.getGamePlayer().getRealMoney() - cost.getCount() < 0)
			{
				return false;
			}
		}
		break;
		case -16777212:
		{
			// Stamina is tested with the negated count because consumeCost subtracts it; the test
			// also receives the config and the VIP level.
			if (false == playerNode.getGamePlayer().getStamina().testAddStamina(-cost.getCount(), cd, playerNode.getGamePlayer().getVipLevel()))
			{
				return false;
			}
		}
		break;
		case -16777210:
		{
			// World chat, challenge and the two buy counts are tested with the positive count,
			// matching doCost_IDSeg_Special, which adds the count to these counters.
			if ( false == playerNode.getPlayerInfo().getWorldChat().testAddWorldChatCount(cost.getCount()) )
			{
				return false;
			}
		}
		break;
		case -16777209:
		{
			if ( false == (playerNode.getGamePlayer().getArenaPlayerData().getGradePoint() - cost.getCount() >= 0) )
			{
				return false;
			}
		}
		break;
		case -16777208:
		{
			if ( false == playerNode.getGamePlayer().getArenaPlayerData().testAddChallengePoint(cost.getCount(), cd,  playerNode.getGamePlayer().getVipLevel()) )
			{
				return false;
			}
		}
		break;
		case -16777207:
		{
			if ( false == (playerNode.getGamePlayer().getBadge() - cost.getCount() >= 0) )
			{
				return false;
			}
		}
		break;
		case -16777199:
		{
			if ( false == (playerNode.getGamePlayer().getMedals() - cost.getCount() >= 0) )
			{
				return false;
			}
		}
		break;
		case -16777202:
		{
			if ( false == (playerNode.getGamePlayer().getIron() - cost.getCount() >= 0) )
			{
				return false;
			}
		}
		break;
		case -16777203:
		{
			if ( false == (playerNode.getGamePlayer().getSpirit() - cost.getCount() >= 0) )
			{
				return false;
			}
		}
		break;
		case -16777195:
		{
			if(playerNode.getGamePlayer().getWineSoul() - cost.getCount() < 0)
			{
				return false;
			}
		}
		break;
		case -16777204:
		{
			if ( false == (playerNode.getGamePlayer().getToken() - cost.getCount() >= 0) )
			{
				return false;
			}
		}
		break;
		case -16777193:
		{
			if ( false == (playerNode.getGamePlayer().getZentia() - cost.getCount() >= 0) )
			{
				return false;
			}
		}
		break;
		case -16777192:
		{
			if ( false == (playerNode.getGamePlayer().getGuildPlayer().getGuildMoney() - cost.getCount() >= 0) )
			{
				return false;
			}
		}
		break;
		case -16777190:
		{
			if ( false == (playerNode.getGamePlayer().getGuildPlayer().getGuildBossCount() - cost.getCount() >= 0) )
			{
				return false;
			}
		}
		break;
		
		case -16777200:
		{
			if(playerNode.getGamePlayer().getTrialStamp() - cost.getCount() < 0)
			{
				return false;
			}
		}
		break;
		
		case -16777194:
		{
			if(false == playerNode.getGamePlayer().getEnergy().testAddBuyEnergyCount(cost.getCount(), cd, playerNode.getGamePlayer().getVipLevel()))
			{
				return false;
			}
		}
		break;
		
		case -16777198:
		{
			if (false == playerNode.getGamePlayer().getStamina().testAddBuyStaminaCount(cost.getCount(), cd, playerNode.getGamePlayer().getVipLevel()))
			{
				return false;
			}
		}
		break;
		
		case -16777197:
		{
			PlayerInfo playerInfo = playerNode.getPlayerInfo();
			// A missing PlayerInfo fails the check before the answer count is read from it.
			if (playerInfo == null)
			{
				return false;
			}
			
			QinInfoAnswerCount qinInfoAnswerCount = playerInfo.getQinInfoAnswerCount();
			
			// The answer count is tested with the negated count, matching the subtraction in
			// doCost_IDSeg_Special.
			if(false == qinInfoAnswerCount.testAddAnswerCount(-cost.getCount(), cd))
			{
				return false;
			}
		}
		break;

        case -16777196:
        {
            // Energy, like stamina, is tested with the negated count because spending lowers it.
            if (false == playerNode.getGamePlayer().getEnergy().testAddEnergy(-cost.getCount(), cd))
            {
                return false;
            }
        }
        break;
        
		default:
			break;
		}
		
		return true;
	}
	
	private static boolean checkCost_IDSeg_Item(PlayerNode playerNode, Cost cost, ConfigDatabase cd, int KodLogEventId, Cost notEnoughCost)
	{
		// Compares the held amount of this item id with the cost count; 4 held against a cost of 5
		// fails and records id and count.
		if(playerNode.getPlayerInfo().getConsumableData().getConsumableAmount(cost.getId()) - cost.getCount() < 0)
		{
			notEnoughCost.setId(cost.getId());
			notEnoughCost.setCount(cost.getCount());
			return false;
		}
		
		return true;
	}
	
	/*
	 * @brief 检测玩家是否拥有足够消耗品
	 * @param playerNode
	 * @param costs
	 * @param cd
	 * @return 默认返回true
	 */
	public static boolean checkCosts(PlayerNode playerNode, List<Cost> costs, ConfigDatabase cd, int KodLogEventId, Cost notEnoughCost)
	{
		// A failure is first written into a scratch Cost and copied into the caller's object only
		// when a check fails, so notEnoughCost keeps its previous content on success. Checking
		// stops at the first failing cost, and an empty list returns true.
		Cost notEnoughCostTemp = new Cost();
		for(Cost cost : costs)
		{
			if(!checkCost(playerNode, cost, cd, KodLogEventId, notEnoughCostTemp))
			{
				notEnoughCost.copy(notEnoughCostTemp);
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Mirrors addReward_IDSeg_Special with the signs reversed, so most counters receive the
	 * negated count. goodId and count reach only addRealMoney. Statistics use the CONSUM_USED
	 * label and again skip the id handled by addRealMoney.
	 */
	private static void doCost_IDSeg_Special(PlayerNode playerNode, Cost cost, ConfigDatabase cd, int KodLogEventId, int goodId, int count)
	{
		BaseInfoConfig baseInfoConfig = BaseInfoConfigMgr.getInstance().getCfg();
		if(baseInfoConfig != null && baseInfoConfig.isStatisticsOpen() && cost.getId() != -16777214)
		{
			// 统计关闭的不必计算, 钻石不在此统计
			int allCostRMB = playerNode.getPlayerInfo().getPurchaseData().getAllCostRMB();
			DataManager.getInstance().onConsum(cost.getId(), cost.getCount(), 0,
					playerNode.getPlayerId(), playerNode.getGamePlayer().getChannelId(), playerNode.getGamePlayer().getLevel(), allCostRMB,
					BaseData.EventType.CONSUM_USED.getName());
		}

		switch(cost.getId())
		{
		case -16777215:
			PlayerAttributeMgr.addPlayerGameMoney(playerNode, -cost.getCount(), KodLogEventId );
			break;
			
		case -16777206:
			PlayerAttributeMgr.addSoul(playerNode, -cost.getCount(), KodLogEventId);
			break;
			
		case -16777214:
			// Only this id passes the caller's goodId and count on to PlayerAttributeMgr.
			PlayerAttributeMgr.addRealMoney(playerNode, -cost.getCount(), KodLogEventId, goodId, count);
			playerNode.getPlayerInfo().getAssisantData().getRealMoney().notifyObservers();
			break;
			
		case -16777195:
			PlayerAttributeMgr.addWineSoul(playerNode, -cost.getCount(), KodLogEventId);
			break;
			
		case -16777212:
			// Stamina spending refreshes the observer and the timer data, the same way a stamina
			// reward does.
			PlayerAttributeMgr.addStamina(playerNode, -cost.getCount(), cd, KodLogEventId);
			playerNode.getPlayerInfo().getAssisantData().getPlayerStamina().notifyObservers();
			playerNode.getPlayerInfo().getAssisantData().getTimerData().refreshStamina(playerNode.getGamePlayer().getStamina());
			break;
		case -16777196:
			PlayerAttributeMgr.addEnergy(playerNode, -cost.getCount(), cd, KodLogEventId);
			break;
		case -16777197:
			PlayerAttributeMgr.addQinInfoAnswerCount(playerNode, -cost.getCount(), cd, KodLogEventId);
			break;
		case -16777203:
			PlayerAttributeMgr.addPlayerSpirit(playerNode, -cost.getCount(), KodLogEventId);
			break;
		case -16777209:
			PlayerAttributeMgr.addPlayerGradePoint(playerNode, -cost.getCount(), KodLogEventId);
			break;
			
		case -16777210:
			// World chat, arena challenge and both buy counts move by the positive count here, the
			// reverse of the reward side.
			PlayerAttributeMgr.addPlayerWorldChatCount(playerNode, cost.getCount(), KodLogEventId);
			break;
			
		case -16777208:
			PlayerAttributeMgr.addPlayerArenaChallengeTimes(playerNode, cost.getCount(), KodLogEventId, cd);
			playerNode.getPlayerInfo().getAssisantData().getChallengeTimeChange().notifyObservers();
			break;
		case -16777202:
			PlayerAttributeMgr.addPlayerIron(playerNode, -cost.getCount(), KodLogEventId);
			break;
		case -16777199:
			PlayerAttributeMgr.addPlayerMedals(playerNode, -cost.getCount(), KodLogEventId);
			break;
		case -16777207:
			PlayerAttributeMgr.addPlayerBadge(playerNode, -cost.getCount(), KodLogEventId);
			break;
		case -16777200:
			PlayerAttributeMgr.addTrialStamp(playerNode, -cost.getCount(), KodLogEventId);
			break;
		case -16777204:
			PlayerAttributeMgr.addThreeToken(playerNode, -cost.getCount(), KodLogEventId);
			break;
		case -16777193:
			PlayerAttributeMgr.addZentia(playerNode, -cost.getCount(), KodLogEventId);
			playerNode.getPlayerInfo().getAssisantData().getZentia().notifyObservers();
			break;
		case -16777192:
			PlayerAttributeMgr.addGuildMoney(playerNode, -cost.getCount(), KodLogEventId);
			break;
		case -16777190:
			PlayerAttributeMgr.addGuildBossCount(playerNode, -cost.getCount(), KodLogEventId);
			break;
		case -16777194:
			PlayerAttributeMgr.addBuyEnergyCount(playerNode, cost.getCount(), cd, KodLogEventId);
			break;
		case -16777198:
			PlayerAttributeMgr.addBuyStaminaCount(playerNode, cost.getCount(), cd, KodLogEventId);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Removes one owned object by guid. The object is fetched before it is removed so its resource
	 * id and details are still at hand for the destroy logs and statistics. Each branch returns,
	 * so only one type is handled per call.
	 */
	private static void doCost_IDSeg_AvatarEquipSkill(PlayerNode playerNode, Cost cost, ConfigDatabase cd, int KodLogEventId)
	{
		int typeId = IDSeg.ToAssetType(cost.getId());
		
		// 武将
		if(3 == typeId)
		{
			Avatar avatar = AvatarMgr.getAvatar(cost.getGuid(), playerNode);
			
			AvatarMgr.removeAvatar(playerNode, cost.getGuid(), cd);

			KodLogUtil.avatar_Destory(playerNode, avatar, cd, KodLogEventId);
			BPUtil.removeItem(playerNode, 1, avatar.getResourceId(), KodLogEventId ,1);

			BaseInfoConfig baseInfoConfig = BaseInfoConfigMgr.getInstance().getCfg();
			if(baseInfoConfig != null && baseInfoConfig.isStatisticsOpen())
			{
				// 统计关闭的不必计算
				int allCostRMB = playerNode.getPlayerInfo().getPurchaseData().getAllCostRMB();
				DataManager.getInstance().onConsum(avatar.getResourceId(), 1, 0,
						playerNode.getPlayerId(), playerNode.getGamePlayer().getChannelId(), playerNode.getGamePlayer().getLevel(), allCostRMB,
						BaseData.EventType.CONSUM_USED.getName());
			}	
			
			return;
		}
		
		// 装备
		if(4 == typeId)
		{
			Equipment equipment = EquipmentMgr.getEquipment(cost.getGuid(), playerNode);
			
			EquipmentMgr.removeEquipment(playerNode, cost.getGuid(), cd);

			KodLogUtil.equip_destory(playerNode, equipment, cd, KodLogEventId);
			BPUtil.removeItem(playerNode, 2, equipment.getResourceId(), KodLogEventId ,1);

			BaseInfoConfig baseInfoConfig = BaseInfoConfigMgr.getInstance().getCfg();
			if(baseInfoConfig != null && baseInfoConfig.isStatisticsOpen())
			{
				// 统计关闭的不必计算
				int allCostRMB = playerNode.getPlayerInfo().getPurchaseData().getAllCostRMB();
				DataManager.getInstance().onConsum(equipment.getResourceId(), 1, 0,
						playerNode.getPlayerId(), playerNode.getGamePlayer().getChannelId(), playerNode.getGamePlayer().getLevel(), allCostRMB,
						BaseData.EventType.CONSUM_USED.getName());
			}	
			
			return;
		}
		
		// 丹药
		if(87 == typeId)
		{
			// Dans are removed with only a BPUtil log, without KodLogUtil or statistics.
			Dan dan = DanMgr.getDan(cost.getGuid(), playerNode);
			
			DanMgr.removeDan(playerNode, cost.getGuid(), cd);
			
			BPUtil.removeItem(playerNode, 2, dan.getResourceId(), KodLogEventId ,1);
			return;
		}
		
		// 技能
		if(50 == typeId)
		{
			Skill skill = SkillMgr.getSkill(cost.getGuid(), playerNode);
			
			SkillMgr.removeSkill(playerNode, cost.getGuid(), cd);

			KodLogUtil.skill_destory(playerNode, skill, cd, KodLogEventId);
			BPUtil.removeItem(playerNode, 2, skill.getResourceId(), KodLogEventId ,1);

			BaseInfoConfig baseInfoConfig = BaseInfoConfigMgr.getInstance().getCfg();
			if(baseInfoConfig != null && baseInfoConfig.isStatisticsOpen())
			{
				// 统计关闭的不必计算
				int allCostRMB = playerNode.getPlayerInfo().getPurchaseData().getAllCostRMB();
				DataManager.getInstance().onConsum(skill.getResourceId(), 1, 0,
						playerNode.getPlayerId(), playerNode.getGamePlayer().getChannelId(), playerNode.getGamePlayer().getLevel(), allCostRMB,
						BaseData.EventType.CONSUM_USED.getName());
			}				
			return;
		}
	}
	
	/*
	 * @brief 处理消耗品
	 * @param cost 如果count<0，将会当成有效的数值
	 */
	private static void consumeCost(PlayerNode playerNode, Cost cost, ConfigDatabase cd, int KodLogEventId, int goodId, int count)
	{
		// Dispatches one cost by asset type. Items subtract the count from consumable data, owned
		// objects are removed by guid, and special ids adjust attributes. Other asset types are
		// ignored.
		int typeId = IDSeg.ToAssetType(cost.getId());
		switch(typeId)
		{
		case 3:
		case 4:
		case 50:
		case 87:
			doCost_IDSeg_AvatarEquipSkill(playerNode, cost, cd, KodLogEventId);
			break;
		case 7:
		{
			int amount_old = playerNode.getPlayerInfo().getConsumableData().getConsumableAmount(cost.getId());
			ConsumableMgr.addConsumableAmount(playerNode, cost.getId(), -cost.getCount());
			int amount_new = playerNode.getPlayerInfo().getConsumableData().getConsumableAmount(cost.getId());
			// Logs and statistics are written only when the held amount differs before and after
			// the subtraction, but the observers below are notified either way.
			if(amount_new - amount_old != 0)
			{
				KodLogUtil.item(playerNode, KodLogEventId, cost.getId(), amount_old, amount_new);
				BPUtil.removeItem(playerNode, 3, cost.getId(), KodLogEventId, cost.getCount());

				BaseInfoConfig baseInfoConfig = BaseInfoConfigMgr.getInstance().getCfg();
				if(baseInfoConfig != null && baseInfoConfig.isStatisticsOpen())
				{
					// 统计关闭的不必计算
					int allCostRMB = playerNode.getPlayerInfo().getPurchaseData().getAllCostRMB();
					DataManager.getInstance().onConsum(cost.getId(), cost.getCount(), 0,
							playerNode.getPlayerId(), playerNode.getGamePlayer().getChannelId(), playerNode.getGamePlayer().getLevel(), allCostRMB,
							BaseData.EventType.CONSUM_USED.getName());
				}
			}
			
			// Observers follow the same item-type mapping as addReward, so gaining and spending an
			// item notify the same observers.
			int itemType = ItemConfig._Type.ToItemType(cost.getId());
			// 同时需要将红点系统加进来
			switch (itemType)
			{
			case 4:
			case 6:
			case 7:
				playerNode.getPlayerInfo().getAssisantData().getFragment().notifyObservers();
				break;
			case 3:
			case 5:
				playerNode.getPlayerInfo().getAssisantData().getGacha().notifyObservers();
				break;
			case 14:
				playerNode.getPlayerInfo().getAssisantData().getSecretKey().notifyObservers();
				break;
			case 21:
				playerNode.getPlayerInfo().getAssisantData().getBeast().notifyObservers();
				break;
			default:
				break;
			}
			
			if(cost.getId() == cd.get_GuildStageConfig().get_BaseInfos().get_ExploreCostId())
			{
				playerNode.getPlayerInfo().getAssisantData().getGuildStage().notifyObservers();
			}
			
		}
		break;
		case 255:
			doCost_IDSeg_Special(playerNode, cost, cd, KodLogEventId, goodId, count);
			break;
		default:
			break;
		}
	}
	
	/*
	 * @brief 处理消耗品
	 * @remark 不需要保证玩家拥有足够的消耗品, 如果消耗后消耗品<0, 那么将会当成正常数值
	 */
	public static void consumeCosts(PlayerNode playerNode, List<Cost> costs, ConfigDatabase cd, int KodLogEventId, int goodId, int count)
	{
		// Costs are applied in list order. goodId and count are passed unchanged to every cost,
		// but only the addRealMoney id uses them.
		for(Cost cost : costs)
		{
			consumeCost(playerNode, cost, cd, KodLogEventId, goodId, count);
		}
	}
	
	/*
	 * @brief 检测召唤奖励预览, 是否符合 消耗要求 配置
	 * @remark Package本地转换ItemEx -> Beast -> Cost之后, 不能符合条件
	 * @param costs Package本地转换ItemEx -> Beast -> Cost之后
	 */
	public static boolean isMeetCostRequirement(List<Cost> costs, List<ItemEx> itemExs, List<CostAsset> costAssets,
												ConfigDatabase cd, PlayerNode playerNode)
	{	
		// 复制
		HashMap<String, Integer> copyOfCosts = new HashMap<String, Integer>();
		// 检测重复并且加入
		if(!checkDuplicateAndPutIfAbsentCost(costs, copyOfCosts))
		{
			// A duplicate cost key fails the whole requirement at once.
			return false;
		}

		// The cost list must match the requirements exactly. Each ItemEx and then each CostAsset
		// removes the entries it satisfies from the map, and any entry left at the end fails the
		// check. Keys are the bare id for guid-less costs and id#guid for owned objects, so guid
		// entries are split on the first '#'.
		for(ItemEx itemExCfg : itemExs)
		{
			int amount = itemExCfg.get_count();
			int id = itemExCfg.get_id();
			
			// 如果是 武将 卡牌 技能 丹药 则需要检测 配置 和 突破等级
			if(ItemType.isAvatar(id) || ItemType.isEquipment(id) || ItemType.isSkill(id) || ItemType.isDan(id))
			{
				// Owned-object requirements take entries greedily in HashMap iteration order, one
				// per unit of count, skipping keys without a guid and keys with a different id.
				// Example: an ItemEx for id X with count 2 against costs X#g1 and X#g2, both owned
				// and in range, removes both and brings amount to 0; with only X#g1 the amount
				// stays 1 and the check fails.
				@SuppressWarnings("rawtypes")
				Iterator entrySetIterator = copyOfCosts.entrySet().iterator();
				while(amount > 0 && entrySetIterator.hasNext())
				{
					@SuppressWarnings("unchecked")
					Map.Entry<String, Integer> obj = (Map.Entry<String, Integer>)entrySetIterator.next(); 
					String[] idGuids = obj.getKey().split("#", 2);
					if(idGuids.length == 2)
					{
						int costId = Integer.parseInt(idGuids[0]);
						// The guid text from the key is turned back into a Guid for the manager
						// lookup.
						Guid guid = Guid.genNewGuid(idGuids[1]);
						
						if(costId != id)
						{
							continue;
						}
						
						// 武将 配置
						if(ItemType.isAvatar(id))
						{
							Avatar avatar = AvatarMgr.getAvatar(guid, playerNode);
							AvatarConfig.Avatar avatarConf = cd.get_AvatarConfig().GetAvatarById(costId);
							// An entry counts only if the config entry exists, the player still
							// owns the object, and its break-through level is inside the ItemEx
							// range. Otherwise it stays in the map for later requirements.
							if(avatarConf != null && avatar != null && isValidBreakThroughLevel(avatar.getBreakthoughtLevel(), itemExCfg))
							{
								// Removing through the iterator lets the loop continue without a
								// ConcurrentModificationException from the HashMap.
								entrySetIterator.remove();
								amount--;
							}
						}
						// 技能 配置
						else if(ItemType.isSkill(id))
						{
							Skill skill = SkillMgr.getSkill(guid, playerNode);
							SkillConfig.Skill skillConf = cd.get_SkillConfig().GetSkillById(costId);
							if(skillConf != null && skill != null && isValidBreakThroughLevel(skill.getBreakthoughtLevel(), itemExCfg))
							{
								entrySetIterator.remove();
								amount--;
							}
						}
						// 装备 配置
						else if(ItemType.isEquipment(id))
						{
							Equipment equip = EquipmentMgr.getEquipment(guid, playerNode);
							EquipmentConfig.Equipment equipmentConf = cd.get_EquipmentConfig().GetEquipmentById(costId);
							if(equipmentConf != null && equip != null && isValidBreakThroughLevel(equip.getBreakthoughtLevel(), itemExCfg))
							{
								entrySetIterator.remove();
								amount--;
							}
						}
						// 丹药 配置
						else if(ItemType.isDan(id))
						{
							Dan dan = DanMgr.getDan(guid, playerNode);
							DanConfig.Dan danConf = cd.get_DanConfig().GetDanById(costId);
							if(danConf != null && dan != null && isValidBreakThroughLevel(dan.getBreakthoughtLevel(), itemExCfg))
							{
								entrySetIterator.remove();
								amount--;
							}
						}
						else
						{
							return false;
						}
					}
				}
								
				// Any unit not covered by a matching owned entry fails the requirement.
				if(amount > 0)
				{
					return false;
				}
			}
			// 普通类型直接看数量
			else
			{
				// A plain item needs an entry keyed by the bare id whose count equals the required
				// amount exactly: a requirement of 10 matches a cost of 10, while 9 or 11 fails.
				// The Integer from the map is unboxed for the comparison.
				if(copyOfCosts.containsKey(String.valueOf(id)) && copyOfCosts.get(String.valueOf(id)) == amount)
				{
					copyOfCosts.remove(String.valueOf(id));
				}
				else
				{
					return false;
				}
			}
		}
		
		// CostAsset requirements match by category instead of id. The asset type must agree with
		// the object's kind, and the config quality level must equal the requirement's. A non-zero
		// subType must equal the avatar country type, equipment type or dan type, while 0 accepts
		// any. Skills are matched on quality and break-through level only.
		for(CostAsset costAssetCfg : costAssets)
		{
			int amount = costAssetCfg.get_count();
			int type = costAssetCfg.get_type();
			int subType = costAssetCfg.get_subType();
			int quality = costAssetCfg.get_qualityLevel();
			
			@SuppressWarnings("rawtypes")
			Iterator entrySetIterator = copyOfCosts.entrySet().iterator();
			// Entries already claimed by an ItemEx are gone, so each cost satisfies at most one
			// requirement. Bare-id keys split into one part and are never matched here.
			while(amount > 0 && entrySetIterator.hasNext())
			{
				@SuppressWarnings("unchecked")
				Map.Entry<String, Integer> obj = (Map.Entry<String, Integer>)entrySetIterator.next(); 
				String[] idGuids = obj.getKey().split("#", 2);
				if(idGuids.length == 2)
				{
					int id = Integer.parseInt(idGuids[0]);
					Guid guid = Guid.genNewGuid(idGuids[1]);
					
					// 武将 配置
					if(ItemType.isAvatar(id) && type == 3)
					{
						AvatarConfig.Avatar avatarConf = cd.get_AvatarConfig().GetAvatarById(id);
						Avatar avatar = AvatarMgr.getAvatar(guid, playerNode);
						if(avatarConf != null && avatar != null && avatarConf.get_qualityLevel() == quality 
								&& (avatarConf.get_countryType() == subType || subType == 0)
								&& isValidBreakThroughLevel(avatar.getBreakthoughtLevel(), costAssetCfg))
						{
							entrySetIterator.remove();
							amount--;
						}
					}
					// 技能 配置
					else if(ItemType.isSkill(id) && type == 50)
					{
						SkillConfig.Skill skillConf = cd.get_SkillConfig().GetSkillById(id);
						Skill skill = SkillMgr.getSkill(guid, playerNode);
						if(skillConf != null && skill != null && skillConf.get_qualityLevel() == quality
								&& isValidBreakThroughLevel(skill.getBreakthoughtLevel(), costAssetCfg))
						{
							entrySetIterator.remove();
							amount--;
						}
					}
					// 装备 配置
					else if(ItemType.isEquipment(id) && type == 4)
					{
						EquipmentConfig.Equipment equipmentConf = cd.get_EquipmentConfig().GetEquipmentById(id);
						Equipment equip = EquipmentMgr.getEquipment(guid, playerNode);
						if(equipmentConf != null && equip != null && equipmentConf.get_qualityLevel() == quality
								&& isValidBreakThroughLevel(equip.getBreakthoughtLevel(), costAssetCfg)
								&& (equipmentConf.get_type() == subType || subType == 0))
						{
							entrySetIterator.remove();
							amount--;
						}
					}
					// 丹药 配置
					else if(ItemType.isDan(id) && type == 87)
					{
						DanConfig.Dan danConf = cd.get_DanConfig().GetDanById(id);
						Dan dan = DanMgr.getDan(guid, playerNode);
						if(danConf != null && dan != null
								&& isValidBreakThroughLevel(dan.getBreakthoughtLevel(), costAssetCfg)
								&& (danConf.get_Type() == subType || subType == 0))
						{
							entrySetIterator.remove();
							amount--;
						}
					}
				}
			}
							
			// Too few qualifying owned objects for this CostAsset fails the requirement.
			if(amount > 0)
			{
				return false;
			}
		}

		// 检测是否需要的消耗品者都已经检测过, 如果都检测过那么复制出的消耗品数量为0
		if(copyOfCosts.size() != 0)
		{
			return false;
		}
		return true;
	}

	// 检测重复并且 消耗到 HashMap 中
	private static boolean checkDuplicateAndPutIfAbsentCost(List<Cost> costs, HashMap<String, Integer> hashMap)
	{
		// Costs with a null guid are keyed by the id alone; others are keyed by the id, '#' and
		// the guid's string form. Two costs with the same key, such as the same id twice without a
		// guid, return false. The value stored is the cost count, which the plain-item check
		// compares later.
		for (Cost cost : costs)
		{
			if (cost.getGuid() == null )
			{
				String key = String.valueOf(cost.getId());
				if (hashMap.containsKey(key))
				{
					return false;
				}
				hashMap.put(key, cost.getCount());
			}
			else
			{
				String key = String.valueOf(cost.getId()) + '#' + cost.getGuid().toString();
				if (hashMap.containsKey(key))
				{
					return false;
				}
				hashMap.put(key, cost.getCount());
			}
		}
		return true;
	}

	/**
	 * A range of -1 to -1 means no restriction. Otherwise the level must lie in the inclusive
	 * range: from 2 to 4 accepts 2, 3 and 4 and rejects 5. If only one bound is -1 the plain
	 * comparison still applies, so from -1 to 4 accepts levels from -1 up to 4.
	 */
	private static boolean isValidBreakThroughLevel(int breakThroughtLevel, ItemEx itemEx) 
	{
		if (itemEx.get_extensionBreakThroughLevelFrom() == -1 && itemEx.get_extensionBreakThroughLevelTo() == -1) 
		{
			return true;
		}

		if (itemEx.get_extensionBreakThroughLevelFrom() <= breakThroughtLevel && breakThroughtLevel <= itemEx.get_extensionBreakThroughLevelTo()) 
		{
			return true;
		}

		return false;
	}
	
	/**
	 * Applies the same rule as the ItemEx overload, using the CostAsset's own break-through
	 * bounds.
	 */
	private static boolean isValidBreakThroughLevel(int breakThroughLevel, CostAsset costAsset) 
	{
		if (costAsset.get_breakThroughLevelFrom() == -1 && costAsset.get_breakThroughLevelTo() == -1) 
		{
			return true;
		}
		
		if (costAsset.get_breakThroughLevelFrom() <= breakThroughLevel && breakThroughLevel <= costAsset.get_breakThroughLevelTo()) 
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Only log event ids 11000, 11001 and 11003 count as purchase events. Within this class the
	 * answer only picks between the CONSUM_PURCHASE and CONSUM_CREAT statistics labels on the
	 * reward side.
	 */
	public static boolean isConsumPurchaseEvent(int KodLogEventId)
	{
		if(KodLogEventId == 11000 || KodLogEventId == 11001 || KodLogEventId == 11003)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
