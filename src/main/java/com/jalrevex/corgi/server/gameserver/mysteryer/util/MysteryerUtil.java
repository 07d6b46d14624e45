/*
 * Runs a player's mystery shop: it moves the player to a new activity, runs timed and paid
 * refreshes, and rolls the goods on offer. activityChange is called first; it removes items left
 * from past activities, rebuilds the refresh counters and runs an opening refresh. systemRefresh
 * and playerRefresh then pick a refresh config and call refresh. refresh rolls a quality, then a
 * good, for each quality-weight entry and mixes in counter-driven card-pack goods. All state is
 * kept in the player's MysteryerData and saved through MysteryerMgr.updateDB after each change.
 */
package com.jalrevex.corgi.server.gameserver.mysteryer.util;

import ClientServerCommon.AvatarConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.EquipmentConfig;
import ClientServerCommon.Goods;
import ClientServerCommon.IDSeg;
import ClientServerCommon.IllustrationConfig;
import ClientServerCommon.MysteryerConfig;
import ClientServerCommon.SkillConfig;

import com.jalrevex.common.Guid;
import com.jalrevex.common.ValueRandomer;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.dbclient.KodLogUtil;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.avatar.data.AvatarMgr;
import com.jalrevex.corgi.server.gameserver.illustration.data.IllustrationData;
import com.jalrevex.corgi.server.gameserver.mysteryer.data.MysteryerData;
import com.jalrevex.corgi.server.gameserver.mysteryer.data.MysteryerMgr;
import com.jalrevex.corgi.server.gameserver.mysteryer.data.struct.CounterGroup;
import com.jalrevex.corgi.server.gameserver.mysteryer.data.struct.Good;
import com.jalrevex.corgi.server.gameserver.partner.data.PartnerData;
import com.jalrevex.corgi.server.gameserver.position.data.Location;
import com.jalrevex.corgi.server.gameserver.position.data.Position;
import com.jalrevex.corgi.server.gameserver.position.data.PositionData;
import com.jalrevex.gamedata.player.PlayerDB;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MysteryerUtil
{
	private static final Logger logger = LoggerFactory.getLogger(MysteryerUtil.class);
	
	/**
	 * Brings the player's mystery data in line with the activity config. The two main branches
	 * test isActivityOpen separately, so a call either moves the player into a newly opened
	 * activity or clears items from activities that have ended.
	 */
	public static void activityChange(PlayerNode playerNode, ConfigDatabase cd, boolean isNotifyClient)
	{
		MysteryerData myData = playerNode.getPlayerInfo().getMysteryerData();
		//不在活动中
		if(!MysteryerActivityUtil.isActivityOpen(cd) && MysteryerActivityUtil.getLastActivityNum(cd) == -1)
		{
			return;
		}
		
		//有活动, 且活动版本改变
		if(MysteryerActivityUtil.isActivityOpen(cd) && MysteryerActivityUtil.isActivityChange(playerNode, cd))
		{
			MysteryerConfig mysteryerCfg = cd.get_MysteryerConfig();
			//删除上一次活动物品, 重设刷新次数
			int i = myData.getLastDeleteActivityNum();
			MysteryerConfig.MysteryActivity lastDeleteActivityCfg = null;
			int latestActivityNum = MysteryerActivityUtil.getActivityNum(cd);
			MysteryerConfig.MysteryActivity latestActivityCfg = mysteryerCfg.GetMysteryActivityByNum(latestActivityNum);
			
			//这里基本不会出现
			if(latestActivityCfg == null)
			{
				logger.error(" ___Get latestActivityCfg == null,latestActivityNum: " + latestActivityNum);
				return;
			}
			
			while (++i < latestActivityNum)
			{
				lastDeleteActivityCfg = mysteryerCfg.GetMysteryActivityByNum(i);
				myData.setLastDeleteActivityNum(i);
				if(lastDeleteActivityCfg != null && lastDeleteActivityCfg.get_IsDelItem())
				{
					deleteItem(playerNode, lastDeleteActivityCfg.get_ItemId(), isNotifyClient);
				}
			}
			
			// Counters from the previous activity are dropped and one group is built for each
			// refresh config of the new activity, keyed by its refresh id.
			myData.clearAllCounterGroup();
			for (int j = 0; j < latestActivityCfg.Get_RefreshsCount(); j++)
			{
				MysteryerConfig.Refresh tmpCfg = latestActivityCfg.Get_RefreshsByIndex(j);
				CounterGroup counterGroup = new CounterGroup(tmpCfg.get_RefreshId());
				counterGroup.fixByConfig(tmpCfg);
				myData.addCounterGroup(tmpCfg.get_RefreshId(), counterGroup);
			}
			
			//活动的首次刷新
			int refreshType = latestActivityCfg.get_FirstRefreshType();
			// The opening refresh uses the config looked up with 1 as the first argument, as
			// systemRefresh does, not the 2 used for player refreshes.
			MysteryerConfig.Refresh refreshCfg = latestActivityCfg.GetRefreshByTypes(1, refreshType);
			//这里基本不会出现
			if(refreshCfg == null)
			{
				logger.error(" ___Get refreshCfg == null,refreshType: " + refreshType);
				// Returning here skips recording the refresh time and activity number and skips
				// the DB save, while the counters and deletions above have already been applied in
				// memory.
				return;
			}
			refresh(playerNode, cd, refreshCfg, refreshType);
			
			//记录这次刷新活动的时间
			myData.setLastRefreshTime(System.currentTimeMillis());
			//设置此次刷新的活动id
			myData.setActivityNum(latestActivityNum);
			
			MysteryerMgr.updateDB(playerNode);
		}
		
		//没有活动
		if(!MysteryerActivityUtil.isActivityOpen(cd))
		{
			// The loop below runs up to and including the last activity number. For example, with
			// lastDeleteActivityNum 5 and last activity 6, only activity 6 is processed and 6 is
			// then stored, so a later call finds nothing left to do.
			if(myData.getLastDeleteActivityNum() < MysteryerActivityUtil.getLastActivityNum(cd))
			{
				//删除的上次活动物品
				MysteryerConfig mysteryerCfg = cd.get_MysteryerConfig();
				int i = myData.getLastDeleteActivityNum();
				MysteryerConfig.MysteryActivity lastDeleteActivityCfg = null;
				int lastActivityNum = MysteryerActivityUtil.getLastActivityNum(cd);
				while (++i <= lastActivityNum)
				{
					lastDeleteActivityCfg = mysteryerCfg.GetMysteryActivityByNum(i);
					if(lastDeleteActivityCfg != null && lastDeleteActivityCfg.get_IsDelItem())
					{
						deleteItem(playerNode, lastDeleteActivityCfg.get_ItemId(), isNotifyClient);
					}
				}
				myData.setLastDeleteActivityNum(MysteryerActivityUtil.getLastActivityNum(cd));
				
				MysteryerMgr.updateDB(playerNode);
			}
		}
	}
		
	/**
	 * Handles only the one item id it checks. It zeroes the wine-soul balance, writes it to the DB
	 * and optionally pushes the new count to the client. It then logs the spend as a negative
	 * change against the new balance of 0.
	 */
	private static void deleteItem(PlayerNode playerNode, int itemId, boolean isNotifyClient)
	{
		if(itemId == -16777195)
		{
			if(playerNode.getGamePlayer().getWineSoul() > 0)
			{
				// The balance is read before it is zeroed, so the logs receive the amount removed.
				int change = playerNode.getGamePlayer().getWineSoul();
				playerNode.getGamePlayer().setWineSoul(0);
				PlayerDB.updateWineSoul(playerNode.getPlayerId(), playerNode.getGamePlayer().getWineSoul());
				if(isNotifyClient)
					sendSyncMysteryer(playerNode.getPlayerId(), playerNode.getGamePlayer().getWineSoul());
				BPUtil.moneyCost(playerNode, 17002, -change, playerNode.getGamePlayer().getWineSoul(), 12);
				KodLogUtil.special_id_change(playerNode, 17002, -16777195, playerNode.getGamePlayer().getWineSoul(), change);
			}
		}
	}
	
	/**
	 * Builds one refresh entry for refresh type 1 and one for type 2, in that order, each holding
	 * the cost and the remaining paid refreshes.
	 */
	public static List<CommonProtocols.MysteryerRefresh> getRefreshInfoProtos(PlayerNode playerNode, ConfigDatabase cd)
	{
		MysteryerConfig mysteryerCfg = cd.get_MysteryerConfig();
		MysteryerData myData = playerNode.getPlayerInfo().getMysteryerData();
		
		List<CommonProtocols.MysteryerRefresh> refreshs = new ArrayList<>();
		
		CommonProtocols.MysteryerRefresh avatarRefresh = genMysteryerRefresh(1, mysteryerCfg, myData, cd);
		if(avatarRefresh != null)
		{
			refreshs.add(avatarRefresh);
		}
		
		CommonProtocols.MysteryerRefresh equipRefresh = genMysteryerRefresh(2, mysteryerCfg, myData, cd);
		if(equipRefresh != null)
		{
			refreshs.add(equipRefresh);
		}
		
		return refreshs;
	}
	
	private static CommonProtocols.MysteryerRefresh genMysteryerRefresh(int refreshType, MysteryerConfig mysteryerCfg,  MysteryerData myData, ConfigDatabase cd)
	{
		MysteryerConfig.Refresh refresh = getPlayerRefreshConfigByType(mysteryerCfg, refreshType, cd);
		// Remaining times come from the counter group linked to the player-refresh config, so the
		// count shown matches what playerRefresh uses.
		int times = myData.getCounterGroupByRefreshCfg(refresh).getRemainTimesForActive(refresh);
		
		CommonProtocols.MysteryerRefresh.Builder builder = CommonProtocols.MysteryerRefresh.newBuilder();
		builder.setType(refreshType);
		builder.setCost((new Cost(refresh.get_Cost().get_id(), refresh.get_Cost().get_count())).toProtobuf());
		builder.setRemainTimes(times);
		
		return builder.build();
	}
	
	/**
	 * Looks up the current activity and returns its config for this type with 1st argument 2, the
	 * same lookup playerRefresh makes. The current activity's config must exist, because its
	 * result is used without a null check.
	 */
	public static MysteryerConfig.Refresh getPlayerRefreshConfigByType(MysteryerConfig mysteryerCfg, int type, ConfigDatabase cd)
	{
		int actitityNum = MysteryerActivityUtil.getActivityNum(cd);
		MysteryerConfig.MysteryActivity mysteryActivityCfg = mysteryerCfg.GetMysteryActivityByNum(actitityNum);
		return mysteryActivityCfg.GetRefreshByTypes(2, type);
	}
	
	
	/**
	 * Maps both times to the next scheduled refresh point. If now and the last refresh fall before
	 * different points, a boundary has passed since the last refresh and a refresh is due.
	 */
	private static boolean isNeedRefersh(long lastRefreshTime, ConfigDatabase cd)
	{
		long nextRefreshTime = MysteryerActivityUtil.getNextRefreshTime(System.currentTimeMillis(), cd);
		long time = MysteryerActivityUtil.getNextRefreshTime(lastRefreshTime, cd);
		
		if(nextRefreshTime != time)
		{
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * Returns true only when a scheduled boundary has passed and a refresh config for the next
	 * refresh index exists. The refresh type comes from that index's RefreshInfo entry, not from
	 * the caller.
	 */
	public static boolean systemRefresh(PlayerNode playerNode, ConfigDatabase cd)
	{
		MysteryerConfig mysteryerCfg = cd.get_MysteryerConfig();
		MysteryerData myData = playerNode.getPlayerInfo().getMysteryerData();
		if(isNeedRefersh(myData.getLastRefreshTime(), cd))
		{
			int actitityNum = MysteryerActivityUtil.getActivityNum(cd);
			MysteryerConfig.MysteryActivity mysteryActivityCfg = mysteryerCfg.GetMysteryActivityByNum(actitityNum);
			int refreshIndex = MysteryerActivityUtil.getNextRefreshIndex(System.currentTimeMillis(), cd);
			MysteryerConfig.RefreshInfo refreshInfoCfg = mysteryerCfg.GetRefreshInfoByIndex(refreshIndex);
			if(null == refreshInfoCfg)
			{
				logger.error("________Mysteryer Get refreshIndex Error ,Hava No Match Config,  Get refreshIndex: " + refreshIndex);
				return false;
			}
			
			MysteryerConfig.Refresh refreshCfg = mysteryActivityCfg.GetRefreshByTypes(1, refreshInfoCfg.get_RefreshType());
			// The time is stored before refresh runs, so the next isNeedRefersh call compares
			// against this refresh window.
			myData.setLastRefreshTime(System.currentTimeMillis());
			refresh(playerNode, cd, refreshCfg, refreshInfoCfg.get_RefreshType());
			MysteryerMgr.updateDB(playerNode);
			return true;
		}
		
		//即使不系统刷新 上次刷新时间也需要更改
		myData.setLastRefreshTime(System.currentTimeMillis());
		return false;
	}
	
	//玩家主动刷新
	public static void playerRefresh(PlayerNode playerNode, ConfigDatabase cd, int refreshType)
	{
		MysteryerConfig mysteryerCfg = cd.get_MysteryerConfig();
		
		int actitityNum = MysteryerActivityUtil.getActivityNum(cd);
		MysteryerConfig.MysteryActivity mysteryActivityCfg = mysteryerCfg.GetMysteryActivityByNum(actitityNum);
		MysteryerConfig.Refresh refreshCfg = mysteryActivityCfg.GetRefreshByTypes(2, refreshType);

		refresh(playerNode, cd, refreshCfg, refreshType);
		
		MysteryerMgr.updateDB(playerNode);
		return;
	}
	
	/**
	 * Rolls one base good per quality-weight entry of this refresh type. Goods from activated
	 * counters take priority and are placed first, then random base goods fill the rest. The
	 * shuffled result is stored as the player's goods, and the unmixed base list is returned.
	 */
	private static List<Good> refresh(PlayerNode playerNode, ConfigDatabase cd, MysteryerConfig.Refresh refreshCfg, int refreshType)
	{
		MysteryerConfig mysteryerCfg = cd.get_MysteryerConfig();
		MysteryerData myData = playerNode.getPlayerInfo().getMysteryerData();
		IllustrationConfig IllustrationCfg = cd.get_IllustrationConfig();
		IllustrationData illData = playerNode.getPlayerInfo().getIllustrationData();
		
		
		//每个品质权重配置独立随机一次
		List<Integer> cardIds = illData.getCardIds();
		
		List<MysteryerConfig.QualityWeightInfo> qualityWeightInfoCfgs = getQualityWeightInfoCfgsByRefreshType(mysteryerCfg, refreshType);
		
		// Goods whose card is on the main lineup or its bench get their weight multiplied by this
		// level-based factor. The result is truncated, so weight 7 with factor 1.5 becomes 10.
		MysteryerConfig.WeightIncrease weightIncrease = mysteryerCfg.GetWeightIncreaseByLevel(playerNode.getGamePlayer().getLevel());
		double increase = weightIncrease.get_Increase();
		
		List<Good> baseGoods = new ArrayList<>();
		for (int i = 0; i < qualityWeightInfoCfgs.size(); i++)
		{
			MysteryerConfig.QualityWeightInfo qualityWeightInfo = qualityWeightInfoCfgs.get(i);
			
			int quality = getQuality(cd, qualityWeightInfo, cardIds);
			
			int goodId = -1;
			if(quality != -1)
			{
				ValueRandomer random1 = new ValueRandomer();
				for (int j = 0; j < mysteryerCfg.Get_GoodsSetCount(); j++)
				{
					Goods good = mysteryerCfg.Get_GoodsSetByIndex(j);
					int fragmentId = good.get_reward().get_id();
					IllustrationConfig.Illustration IllustrationConfig1 = IllustrationCfg.GetIllustrationByFragmentId(fragmentId);
					if(IllustrationConfig1 == null)
					{
						continue;
					}
					
					int recourseId = IllustrationConfig1.get_Id();
					
					// A good is a candidate only when its quality and type match and its fragment
					// maps to a card the player owns in the illustration data.
					if(good.get_quality() ==  quality && good.get_type() == refreshType && isInIllustration(playerNode, recourseId))
					{
						if(isOnPosition(playerNode, recourseId))
						{
							random1.addValue((int)(good.get_weight() * increase), good.get_goodsId());
						}
						else
						{
							random1.addValue(good.get_weight(), good.get_goodsId());
						}
					}
					
				}
				
				
				random1.SetTotalValue();
				
				goodId = (int)(random1.RandomData());
			}
			
			// When no quality can be rolled, or the good roll yields -1, the default card pack for
			// the refresh type supplies the good instead.
			if(quality == -1 || goodId == -1)
			{
				goodId = getDefaultGoodId(mysteryerCfg, refreshType);
			}
			baseGoods.add(new Good(goodId));
		}
		
		
		
		
		
		//最终是否换物品 由次数决定
		List<Good> finalGoods = new ArrayList<>();
		CounterGroup counterGroup = myData.getCounterGroupByRefreshCfg(refreshCfg);
		//如果counterGroup有效, 做次数计算, 随机
		if(null != counterGroup && !counterGroup.isEmpty())
		{
			// The refresh count goes up before the active counters are read, so a counter that
			// triggers on the Nth refresh fires on this refresh.
			counterGroup.addRefreshTimes();
			List<MysteryerConfig.Counter> counterCfgs = counterGroup.getActivedCounters(refreshCfg);
			
			//如果有次数满足条件, 随机结果
			if(counterCfgs.size() > 0)
			{
				for (int i = 0; i < counterCfgs.size(); i++)
				{
					MysteryerConfig.Counter counterCfg = counterCfgs.get(i);
					MysteryerConfig.CardPack cardPackCfg = mysteryerCfg.GetCardPackById(counterCfg.get_CardPackId());
					int goodId  = randomGoodsId(cardPackCfg);
					finalGoods.add(new Good(goodId));
				}
			}
		}
		
		//如果有物品需要替换掉
		if(baseGoods.size() > finalGoods.size())
		{
			int needCount = baseGoods.size() - finalGoods.size();
			List<Integer> replaceIndexs = randomReplaceIndexs(baseGoods.size(), needCount);
			
			//一定相等
			if(needCount == replaceIndexs.size())
			{
				for (int i = 0; i < replaceIndexs.size(); i++)
				{
					Good tmpGood = baseGoods.get(replaceIndexs.get(i));
					finalGoods.add(tmpGood);
				}
			}
			
		}
		//重新排列
		Collections.shuffle(finalGoods);
		
		for (int i = 0; i < finalGoods.size(); i++)
		{
			
		}
		

		//设置玩家结果
		myData.setGoods(finalGoods);
		
		return baseGoods;
	}
	
	/**
	 * Type 1 uses the default avatar card pack and type 2 the default equipment pack. Any other
	 * type, or a missing pack, returns -1.
	 */
	private static int getDefaultGoodId(MysteryerConfig mysteryerCfg, int refreshType)
	{
		MysteryerConfig.CardPack cardPackCfg = null;
		if(refreshType == 1)
		{
			cardPackCfg = mysteryerCfg.GetCardPackById(mysteryerCfg.get_DefaultAvatarCardPackId());
		}
		else if(refreshType == 2)
		{
			cardPackCfg = mysteryerCfg.GetCardPackById(mysteryerCfg.get_DefaultEquipCardPackId());
		}
		if(cardPackCfg != null)
		{
			return randomGoodsId(cardPackCfg);
		}
		
		return -1;
	}
	
	//替换返回的list, 长度和需要数量一样
	private static List<Integer> randomReplaceIndexs(int totalCount, int needCount)
	{
		List<Integer> results = new ArrayList<>();
		ValueRandomer random = new ValueRandomer();
		
		for(int i = 0; i < totalCount ; i ++)
		{
			random.addValue(1.0f, i);
		}

		for(int i = 0; i < needCount; i ++)
		{
			random.SetTotalValue();
			int idx = random.Random();
			int index = (int)(random.GetData(idx));
			results.add(index);
			random.removeValue(idx);
		}

		return results;
	}
	
	/**
	 * Picks a goods id from the card pack, with each entry's chance in proportion to its weight.
	 * For example, weights 3 and 1 give the first id a 75% chance.
	 */
	private static int randomGoodsId(MysteryerConfig.CardPack cardPackConfig)
	{
		ValueRandomer random = new ValueRandomer();
		for (int i = 0; i < cardPackConfig.Get_GoodsWeightsCount(); i++)
		{
			random.addValue(cardPackConfig.Get_GoodsWeightsByIndex(i).get_Weight(), cardPackConfig.Get_GoodsWeightsByIndex(i).get_GoodsId());
		}
		

		random.SetTotalValue();
		return (int)(random.RandomData());
		
	}
	
	private static boolean isInIllustration(PlayerNode playerNode, int recourseId)
	{
		IllustrationData illData = playerNode.getPlayerInfo().getIllustrationData();
		return illData.getCardIds().contains(recourseId);
	
	}
	
	/**
	 * Checks only the master position: first the slots placed on it, then the bench partners
	 * stored for that position id, whose avatars are looked up by guid.
	 */
	private static boolean isOnPosition(PlayerNode playerNode, int recourseId)
	{
		PositionData positionData = playerNode.getPlayerInfo().getPositionData();
		int masterPositionId = positionData.getMasterPositionId();
		Position position = positionData.getPositions().get(masterPositionId);
	
		if(position == null)
		{
			return false;
		}
		
		//检测上阵
		for (Map.Entry<Guid, Location> entry : position.getLocations().entrySet())
		{
			Location location = entry.getValue();
			if(location.getResourceId() == recourseId)
			{
				return true;
			}
			
		}
		//检测替补
		PartnerData partnerData = playerNode.getPlayerInfo().getPartnerData();
		HashMap<Integer, Guid> partnerId_Guid = partnerData.getPartners(masterPositionId);
		if(null != partnerId_Guid)
		{
			for (Map.Entry<Integer, Guid> entry : partnerId_Guid.entrySet())
			{
				Avatar avatar = AvatarMgr.getAvatar(entry.getValue(), playerNode);
				if(null != avatar && avatar.getResourceId() == recourseId)
				{
					return true;
				}
			}	
		}
		
		return false;
	}

	/**
	 * Each quality with a positive weight goes into the draw once, at its configured weight, but
	 * only if an owned card of the matching asset type has that quality and its fragment is a shop
	 * good with weight above 0. The break stops after the first such card. For example, qualities
	 * weighted 70 and 30 that both qualify give 70% and 30%.
	 */
	private static int getQuality( ConfigDatabase cd, MysteryerConfig.QualityWeightInfo qualityWeightInfo, List<Integer> cardIds)
	{
		MysteryerConfig mysteryerCfg = cd.get_MysteryerConfig();
		IllustrationConfig IllustrationCfg = cd.get_IllustrationConfig();
		
		ValueRandomer random = new ValueRandomer();
		boolean hasResult = false;     //是否能随到东西, 如果所有品质都不满足, 说明物品库里没有物品,  随机为空
		for (int j = 0; j < qualityWeightInfo.Get_QualityWeightsCount(); j++)
		{
			MysteryerConfig.QualityWeight qualityWeight = qualityWeightInfo.Get_QualityWeightsByIndex(j);
			int quality = qualityWeight.get_Quality();
			int weight = qualityWeight.get_Weight();
			
			//权重为0 的不参加随机
			if(weight > 0)
			{
				for ( int cardId : cardIds)
				{
					//object 和 id类型一致
					if(!checkRecourseIdType(cardId, qualityWeightInfo.get_RefreshType()))
					{
						continue;
					}
					
					if(getQualityByRecourseId(cd, cardId) == quality)
					{
						IllustrationConfig.Illustration IllustrationConfig1 = IllustrationCfg.GetIllustrationById(cardId);
						if(IllustrationConfig1 == null)
						{
							continue;
						}
						int fragmentId = IllustrationConfig1.get_FragmentId();
						Goods good = mysteryerCfg.GetGoodsByRewardId(fragmentId);
						
						if(null != good && good.get_weight() > 0)
						{
							random.addValue(weight, quality);
							hasResult = true;
							break;
						}
					}
				}
			}
		}
		
		random.SetTotalValue();

		if(hasResult)
		{
			return (int)(random.RandomData());
		}
		
		//没有可随机的品质, 返回-1
		return -1;
	}

	/**
	 * Refresh type 1 accepts asset type 3, and type 2 accepts asset types 4 and 50. Every other
	 * combination is rejected.
	 */
	private static boolean checkRecourseIdType(int recourseId, int refreshType)
	{
		int typeId = IDSeg.ToAssetType(recourseId);
		if(typeId == 3 && refreshType == 1)
		{
			return true;
		}
		else if((typeId == 4 || typeId == 50) && refreshType == 2)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Reads the quality level from the avatar, equipment or skill config, chosen by asset type.
	 * Returns -1 for other types or unknown ids, and -1 matches no configured quality.
	 */
	private static int getQualityByRecourseId(ConfigDatabase cd, int recourseId)
	{
		int typeId = IDSeg.ToAssetType(recourseId);
		if(typeId == 3)
		{
			AvatarConfig avatarCfg = cd.get_AvatarConfig();
			AvatarConfig.Avatar avatarConfig = avatarCfg.GetAvatarById(recourseId);
			if(avatarConfig != null)
			{
				return avatarConfig.get_qualityLevel();
			}
		}
		else if(typeId == 4)
		{
			EquipmentConfig equipCfg = cd.get_EquipmentConfig();
			EquipmentConfig.Equipment equipConfig = equipCfg.GetEquipmentById(recourseId);
			if(equipConfig != null)
			{
				return equipConfig.get_qualityLevel();
			}
		}
		else if(typeId == 50)
		{
			SkillConfig skillCfg = cd.get_SkillConfig();
			SkillConfig.Skill skillConfig = skillCfg.GetSkillById(recourseId);
			if(skillConfig != null)
			{
				return skillConfig.get_qualityLevel();
			}
		}	
		return -1;
	}
	
	/**
	 * Keeps config order, and the length of this list sets how many base goods refresh rolls.
	 */
	private static List<MysteryerConfig.QualityWeightInfo> getQualityWeightInfoCfgsByRefreshType(MysteryerConfig mysteryerCfg, int refreshType)
	{
		List<MysteryerConfig.QualityWeightInfo> list = new ArrayList<>();
		for (int i = 0; i < mysteryerCfg.Get_QualityWeightInfosCount(); i++)
		{
			MysteryerConfig.QualityWeightInfo qualityWeightInfoCfg = mysteryerCfg.Get_QualityWeightInfosByIndex(i);
			if(qualityWeightInfoCfg.get_RefreshType() == refreshType)
			{
				list.add(qualityWeightInfoCfg);
			}
		}
		return list;
	}
	
	/**
	 * Sends the given count to one player's client in a sync message with a fixed protocol id.
	 */
	public static void sendSyncMysteryer(Integer playerId, int count)
	{
		GameProtocolsForClient.GC_SyncMysteryerRes.Builder builder = GameProtocolsForClient.GC_SyncMysteryerRes.newBuilder();
		builder.setCount(count);
		Protocol protocol = new Protocol(196901);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(playerId, protocol);
	}
}
