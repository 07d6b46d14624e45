/*
 * Holds the extra-recruit progress of one player, keyed by recruit id. addCostAndMergeReward adds
 * a spend to every priority of a recruit, then grants at most one reward set for the highest
 * eligible priority. fromProtoBuf restores the saved parts and then adds an empty part for every
 * configured recruit and priority that is missing, so new config entries start counting from load.
 * toPorotBuf writes every recruit back.
 */
package com.jalrevex.corgi.server.gameserver.tavern.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.TavernConfig;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.gamedata.player.costandreward.Reward;
import com.jalrevex.gamedata.player.costandreward.RewardGen;

import java.util.HashMap;
import java.util.Map;

public class SpecialExtraPartData
{
	// recruitId - extraPart
	private HashMap<Integer, SpecialExtraPart> specialExtraParts;

	public SpecialExtraPartData()
	{
		specialExtraParts = new HashMap<>();
	}

	public HashMap<Integer, SpecialExtraPart> getSpecialExtraPartData()
	{
		return specialExtraParts;
	}

	public void setSpecialExtraPartData(HashMap<Integer, SpecialExtraPart> specialExtraPartData)
	{
		this.specialExtraParts = specialExtraPartData;
	}

	/**
	 * A recruit id without an entry gets no cost and no reward. The reward argument is changed in
	 * place.
	 */
	public void addCostAndMergeReward(int recruitId, int cost, ConfigDatabase cd, Reward reward)
	{
		// 给所有的活动额外增加花费
		if (specialExtraParts.containsKey(recruitId))
		{
			SpecialExtraPart specialExtraPart = specialExtraParts.get(recruitId);
			for (Map.Entry<Integer, ExtraPart> entry : specialExtraPart.getExtraParts().entrySet())
			{
				entry.getValue().addTotalCost(cost);
			}
		}
		// 取优先级最高的那一个活动进行检测是否可以激活
		if (specialExtraParts.containsKey(recruitId))
		{
			SpecialExtraPart specialExtraPart = specialExtraParts.get(recruitId);
			// Relies on the descending priority order of the map, so the first eligible priority
			// wins.
			for (Map.Entry<Integer, ExtraPart> entry : specialExtraPart.getExtraParts().entrySet())
			{
				ExtraPart extraPart = entry.getValue();
				TavernConfig.MultipartExtraRecruit extraRecruitCfg = cd.get_TavernConfig().GetMultipartExtraRecruitByIdAndPriority(recruitId, extraPart.getPriority());
				// Priorities without a config entry, or already at their activation cap, are
				// passed over.
				if (extraRecruitCfg != null && extraPart.getActivityTimes() < extraRecruitCfg.get_CloseActiveTime())
				{
					// This check uses >=, but refresh uses a strict >. So with ActiveCostNum 100
					// and totalCost exactly 100, this passes, canActivityTimes comes out 0, and no
					// reward is given.
					if (extraPart.getTotalCost() >= extraRecruitCfg.get_ActiveCostNum())
					{
						extraPart.refresh(cd, recruitId, extraPart.getPriority());
						if (extraPart.getCanActivityTimes() > 0)
						{
							extraPart.addActivityTimes();
							reward.megerReward(RewardGen.getRewardFromRewardSetId(extraRecruitCfg.get_RewardSetId(), cd));
							// Only one activation is granted per call, even when canActivityTimes
							// is above 1. The surplus stays available to later calls, because
							// refresh subtracts the updated activityTimes. For example, if
							// priorities 2 and 1 are both eligible, only 2 is rewarded now; the
							// cost is already counted toward 1.
							break;
						}
					}
				}
			}
		}

	}

	public void fromProtoBuf(DBProtocolsForServer.SpecialExtraPartData specialExtraPartData, ConfigDatabase cd)
	{
		for (DBProtocolsForServer.SpecialExtraPart specialExtraPartProto : specialExtraPartData.getSpecialExtraPartList())
		{
			int recruitId = specialExtraPartProto.getRecruitId();
			SpecialExtraPart specialExtraPart = new SpecialExtraPart(recruitId);
			specialExtraPart.fromProtoBuf(specialExtraPartProto);
			// A saved recruit id that appears twice replaces the earlier entry.
			specialExtraParts.put(recruitId, specialExtraPart);
		}

		TavernConfig tavernConfig = cd.get_TavernConfig();
		int count = tavernConfig.Get_ExtraRecruitsCount();
		// Backfills from config: every configured recruit and priority gets an ExtraPart with zero
		// cost and zero activations if the save lacked it. Saved parts for priorities no longer in
		// config are kept.
		for (int i = 0; i < count; ++i)
		{
			TavernConfig.MultipartExtraRecruit extraRecruitCfg = tavernConfig.Get_ExtraRecruitsByIndex(i);
			if (specialExtraParts.containsKey(extraRecruitCfg.get_RecruitId()))
			{
				SpecialExtraPart temp = specialExtraParts.get(extraRecruitCfg.get_RecruitId());
				if (!temp.getExtraParts().containsKey(extraRecruitCfg.get_Priority()))
				{
					ExtraPart extraPart = new ExtraPart();
					extraPart.setPriority(extraRecruitCfg.get_Priority());
					temp.getExtraParts().put(extraRecruitCfg.get_Priority(), extraPart);
				}
			} else
			{
				ExtraPart extraPart = new ExtraPart();
				extraPart.setPriority(extraRecruitCfg.get_Priority());
				SpecialExtraPart temp = new SpecialExtraPart(extraRecruitCfg.get_RecruitId());
				temp.getExtraParts().put(extraPart.getPriority(), extraPart);
				specialExtraParts.put(extraRecruitCfg.get_RecruitId(), temp);
			}
		}
	}

	/**
	 * Recruits come out in HashMap order, which is not fixed; within one recruit, priorities are
	 * written in descending order.
	 */
	public DBProtocolsForServer.SpecialExtraPartData toPorotBuf()
	{
		DBProtocolsForServer.SpecialExtraPartData.Builder builder = DBProtocolsForServer.SpecialExtraPartData.newBuilder();
		for (Map.Entry<Integer, SpecialExtraPart> entry : specialExtraParts.entrySet())
		{
			builder.addSpecialExtraPart(entry.getValue().toProtoBuf());
		}

		return builder.build();
	}

}
