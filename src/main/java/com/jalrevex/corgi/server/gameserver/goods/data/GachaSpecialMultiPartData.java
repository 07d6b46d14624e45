/*
 * Keeps a player's multi-part special recruit state per recruit id and decides the bonus reward of
 * a draw. Each draw first bumps the draw count of every stage of that recruit, then
 * specialRandomReward checks the stages from highest priority down and lets at most one fire.
 * Loading also adds a fresh zeroed stage for every configured recruit and priority missing from
 * the save.
 */
package com.jalrevex.corgi.server.gameserver.goods.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.ItemConfig;
import ClientServerCommon.Reward;

import com.jalrevex.common.ValueRandomer;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 招募多阶段特殊招募数据
 * 
 */
public class GachaSpecialMultiPartData
{

	private HashMap<Integer, GachaSpecialMultiPart> specialMultiPartData = new HashMap<Integer, GachaSpecialMultiPart>();

	public HashMap<Integer, GachaSpecialMultiPart> getSpecialMultiPartData()
	{
		return specialMultiPartData;
	}

	public void setSpecialMultiPartData(HashMap<Integer, GachaSpecialMultiPart> specialMultiPartData)
	{
		this.specialMultiPartData = specialMultiPartData;
	}

	/**
	 * Recruit ids with no entry are ignored, not created; entries normally come from fromProtoBuf,
	 * which adds one for each configured recruit.
	 */
	public void addGachaSpecialMultiPart(int gachaId)
	{
		// update multiPartData
		if (this.specialMultiPartData.containsKey(gachaId))
		{
			GachaSpecialMultiPart specialMultiPart = this.specialMultiPartData.get(gachaId);
			for (Map.Entry<Integer, GachaMultiPart> entry : specialMultiPart.getMultiParts().entrySet())
			{
				entry.getValue().addTotalOpenTimes();
			}
		}
	}

	/**
	 * Returns null when no stage fires, so callers must treat null as no special reward.
	 */
	public Reward specialRandomReward(int gachaId,ConfigDatabase cd)
	{
		Reward rewardConfig = null;
		if (this.specialMultiPartData.containsKey(gachaId))
		{
			GachaSpecialMultiPart specialMultiPart = this.specialMultiPartData.get(gachaId);
			for (Map.Entry<Integer, GachaMultiPart> entry : specialMultiPart.getMultiParts().entrySet())
			{							
				GachaMultiPart multiPart = entry.getValue();
				ItemConfig.MultipartSpecialRecruit specialRecruitCfg = cd.get_ItemConfig().GetMultipartSpecialRecruitByIdAndPriority(gachaId, multiPart.getPriority());
				// Saved stages whose priority is no longer configured stay in the map but are
				// skipped here.
				if(specialRecruitCfg == null)
				{
					continue;
				}
				
				if(multiPart.getActivityTimes() >= specialRecruitCfg.get_closeActiveTime())
				{
					continue;
				}
				
				if(multiPart.getTotalOpenTimes() < specialRecruitCfg.get_activeNum())
				{
					continue;
				}
				
				// Refresh runs before the draw so a fully collected group is cleared and the draw
				// again has candidates.
				multiPart.refresh(cd, gachaId, multiPart.getPriority());
				if(multiPart.getCanActivityTimes() <= 0)
				{
					continue;
				}
				
				// Counted before the draw, so the firing is used up even if the draw returns
				// nothing.
				multiPart.addActivityTimes();

				if (specialRecruitCfg.get_isResetRandom())
				{
					// A fresh empty set means nothing is excluded, and the result is not recorded
					// below.
					rewardConfig = randomRewardGroup(specialRecruitCfg.get_rewardGroupId(),cd, new HashSet<String>());
				}
				else
				{
					rewardConfig = randomRewardGroup(specialRecruitCfg.get_rewardGroupId(), cd, multiPart.getAlreadyGetCards());
				}
					
				if (rewardConfig != null && !specialRecruitCfg.get_isResetRandom())
				{
					multiPart.getAlreadyGetCards().add(GachaMultiPart.genRewardMessage(rewardConfig));
				}
				// Stops after the first stage that fires, so lower priorities wait for a later
				// draw.
				break;
			}
		}

		return rewardConfig;
	}

	/**
	 * Weights each reward of the group by its possibility, leaving out any whose key is already in
	 * alreadyGetCards, then draws one from the remaining candidates.
	 */
	public static Reward randomRewardGroup(int rewardGroupId, ConfigDatabase cd, HashSet<String> alreadyGetCards)
	{
		ItemConfig.RewardGroup rewardGroup = cd.get_ItemConfig().GetRewardGroupById(rewardGroupId);
		ValueRandomer valueRandomer = new ValueRandomer();
		int count = rewardGroup.Get_rewardsCount();
		for (int i = 0; i < count; i++)
		{
			Reward rewardConfig = rewardGroup.Get_rewardsByIndex(i);
			String rewardMessage = GachaMultiPart.genRewardMessage(rewardConfig);
			if (alreadyGetCards.contains(rewardMessage))
			{
				continue;
			}

			valueRandomer.addValue(rewardConfig.get_possibility(), rewardConfig);
		}

		valueRandomer.SetTotalValue();
		return (Reward) valueRandomer.RandomData();
	}

	/**
	 * Saved recruits are loaded first so that the config pass below only fills gaps and never
	 * resets saved counters.
	 */
	public void fromProtoBuf(DBProtocolsForServer.GachaSpecialMultiPartData specialMultiPartData, ConfigDatabase cd)
	{
		for (DBProtocolsForServer.GachaSpecialMultiPart specialMultiPartProto : specialMultiPartData.getSpecialMultiPartsList())
		{
			int gachaId = specialMultiPartProto.getGachaId();
			GachaSpecialMultiPart specialMultiPart = new GachaSpecialMultiPart(gachaId);
			specialMultiPart.fromProtoBuf(specialMultiPartProto);
			this.specialMultiPartData.put(gachaId, specialMultiPart);
		}

		// 更新新配置数据
		ItemConfig itemConfig = cd.get_ItemConfig();
		int count = itemConfig.Get_specialRecruitsCount();
		for(int i = 0; i < count; ++i)
		{
			ItemConfig.MultipartSpecialRecruit specialRecruitCfg = itemConfig.Get_specialRecruitsByIndex(i);
			// A recruit already present gets only its missing priorities, each starting with all
			// counters at zero.
			if (this.specialMultiPartData.containsKey(specialRecruitCfg.get_recruitId()))
			{
				GachaSpecialMultiPart temp = this.specialMultiPartData.get(specialRecruitCfg.get_recruitId());
				if(!temp.getMultiParts().containsKey(specialRecruitCfg.get_priority()))
				{
					GachaMultiPart multiPart = new GachaMultiPart();
					multiPart.setPriority(specialRecruitCfg.get_priority());
					temp.getMultiParts().put(specialRecruitCfg.get_priority(), multiPart);
				}
			}
			else // size 为 0的加过来 跟size>0的区分开来
			{
				GachaMultiPart multiPart = new GachaMultiPart();
				multiPart.setPriority(specialRecruitCfg.get_priority());
				GachaSpecialMultiPart temp = new GachaSpecialMultiPart(specialRecruitCfg.get_recruitId());
				temp.getMultiParts().put(multiPart.getPriority(), multiPart);
				this.specialMultiPartData.put(specialRecruitCfg.get_recruitId(), temp);
			}
		}
	}

	public DBProtocolsForServer.GachaSpecialMultiPartData toPorotBuf()
	{
		DBProtocolsForServer.GachaSpecialMultiPartData.Builder builder = DBProtocolsForServer.GachaSpecialMultiPartData.newBuilder();
		// HashMap order is unspecified, so recruits are saved in no fixed order.
		for(Map.Entry<Integer, GachaSpecialMultiPart> entry : this.specialMultiPartData.entrySet())
		{
			builder.addSpecialMultiParts(entry.getValue().toProtoBuf());
		}
		
		return builder.build();
	}
}
