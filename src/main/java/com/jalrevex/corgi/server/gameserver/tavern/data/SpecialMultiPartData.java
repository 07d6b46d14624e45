/*
 * Tracks a player's special multi-part recruit progress for each recruit id. Spend is added to
 * every part of a group. When a part's spend and activation count satisfy its config, that part's
 * reward is filled in and a card is drawn from its card group. Loading merges the saved groups
 * with the tavern config. It creates empty parts for any recruit id and priority that the config
 * lists but the save lacks, so every configured entry later finds a part. toPorotBuf writes every
 * group back in the map's iteration order.
 */
package com.jalrevex.corgi.server.gameserver.tavern.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.TavernConfig;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class SpecialMultiPartData
{
    private HashMap<Integer, SpecialMultiPart> specialMultiPartData = new HashMap<Integer, SpecialMultiPart>();

    public HashMap<Integer, SpecialMultiPart> getSpecialMultiPartData()
    {
        return specialMultiPartData;
    }

    public void setSpecialMultiPartData(HashMap<Integer, SpecialMultiPart> specialMultiPartData)
    {
        this.specialMultiPartData = specialMultiPartData;
    }

    /**
     * Adds the same cost to each part of the group. An unknown recruit id is ignored, and no group
     * is created for it.
     */
    public void addSpecialMultiPartCost(int recruitId, int cost)
    {
        if (specialMultiPartData.containsKey(recruitId) == true)
        {
            SpecialMultiPart specialMultiPart = specialMultiPartData.get(recruitId);

            for(Map.Entry<Integer, MultiPart> entry : specialMultiPart.getMultiParts().entrySet())
            {
                MultiPart multiPart = entry.getValue();

                multiPart.addTotalCost(cost);
            }
        }
    }

    /**
     * Walks the group's parts from the highest priority down and returns the first card won. It
     * returns null when the id is unknown, no part qualifies, or the chosen card group yields no
     * card.
     */
    public TavernConfig.Card specialRandomCardGroup(int recruitId, ConfigDatabase cd, Reward reward)
    {
        TavernConfig.Card card = null;

        if (specialMultiPartData.containsKey(recruitId) == true)
        {
            SpecialMultiPart specialMultiPart = specialMultiPartData.get(recruitId);

            for(Map.Entry<Integer, MultiPart> entry : specialMultiPart.getMultiParts().entrySet())
            {
                MultiPart multiPart = entry.getValue();

                TavernConfig.MultipartSpecialRecruit specialRecruitCfg = cd.get_TavernConfig().GetMultipartSpecialRecruitByIdAndPriority(recruitId, multiPart.getPriority());

                // A part with no config row for this id and priority is skipped but stays in the
                // map.
                if (specialRecruitCfg == null)
                    continue;

                // A part qualifies only while its activation count is below the close limit and
                // its accumulated cost has reached the activation threshold. With limit 3 and
                // threshold 100, a count of 2 with cost 120 qualifies, but a count of 3 does not.
                if (multiPart.getActivityTimes() < specialRecruitCfg.get_CloseActiveTime() && multiPart.getTotalCost() >= specialRecruitCfg.get_ActiveCostNum())
                {
                    // refresh runs before getCanActivityTimes is read. If the count is still 0,
                    // the loop moves on to the next lower priority.
                    multiPart.refresh(cd, recruitId, multiPart.getPriority());

                    if (multiPart.getCanActivityTimes() > 0)
                    {
                        multiPart.addActivityTimes();

                        // The reward is filled in before the card is drawn, so it is set even when
                        // the draw returns null.
                        reward.fromClientServerCommon(specialRecruitCfg.get_Reward());

                        // With reset-random, the empty exclusion set lets any card in the group be
                        // drawn again. Otherwise, cards this part already drew are excluded.
                        if (specialRecruitCfg.get_IsResetRandom() == true)
                            card = TavernData.randomCardGroup(specialRecruitCfg.get_CardGroupId(), cd, new HashSet<String>());
                        else
                            card = TavernData.randomCardGroup(specialRecruitCfg.get_CardGroupId(), cd,  multiPart.getAlreadyGetCards());

                        // Only non-reset parts record the drawn card, so the exclusion set grows
                        // only where it is read.
                        if (card != null && specialRecruitCfg.get_IsResetRandom() == false)
                        {
                            multiPart.getAlreadyGetCards().add(MultiPart.genCardMessage(card));
                        }

                        // Returning here means at most one part activates per call, even if lower
                        // priorities also qualify.
                        return card;
                    }
                }
            }
        }

        return card;
    }

    /**
     * A saved group replaces any entry with the same recruit id. After that, each config row is
     * checked so that every configured id and priority ends up with a part.
     */
    public void fromProtoBuf(DBProtocolsForServer.SpecialMultiPartData specialMultiPartData, ConfigDatabase cd)
    {
        for (DBProtocolsForServer.SpecialMultiPart specialMultiPartProto : specialMultiPartData.getSpecialMultiPartsList())
        {
            int recruitId = specialMultiPartProto.getRecruitId();
            SpecialMultiPart specialMultiPart = new SpecialMultiPart(recruitId);

            specialMultiPart.fromProtoBuf(specialMultiPartProto);
            this.specialMultiPartData.put(recruitId, specialMultiPart);
        }

        TavernConfig tavernConfig = cd.get_TavernConfig();

        int count = tavernConfig.Get_SpecialRecruitsCount();

        for (int i = 0; i < count; i++)
        {
            TavernConfig.MultipartSpecialRecruit specialRecruitCfg = tavernConfig.Get_SpecialRecruitsByIndex(i);

            // 查找招募id
            if (this.specialMultiPartData.containsKey(specialRecruitCfg.get_RecruitId()) == true)
            {
                SpecialMultiPart temp = this.specialMultiPartData.get(specialRecruitCfg.get_RecruitId());

                // 查找优先级
                if (temp.getMultiParts().containsKey(specialRecruitCfg.get_Priority()) == false)
                {
                    MultiPart multiPart = new MultiPart();

                    multiPart.setPriority(specialRecruitCfg.get_Priority());

                    temp.getMultiParts().put(specialRecruitCfg.get_Priority(), multiPart);
                }
            }
            else
            {
                // A recruit id absent from the save gets a new group holding only this priority.
                // Later config rows with the same id take the branch above and add their own
                // priorities.
                MultiPart multiPart = new MultiPart();

                multiPart.setPriority(specialRecruitCfg.get_Priority());

                SpecialMultiPart temp = new SpecialMultiPart(specialRecruitCfg.get_RecruitId());

                temp.getMultiParts().put(multiPart.getPriority(), multiPart);

                this.specialMultiPartData.put(specialRecruitCfg.get_RecruitId(), temp);
            }
        }
    }

    public DBProtocolsForServer.SpecialMultiPartData toPorotBuf()
    {
        DBProtocolsForServer.SpecialMultiPartData.Builder builder = DBProtocolsForServer.SpecialMultiPartData.newBuilder();

        for (Map.Entry<Integer, SpecialMultiPart> entry : specialMultiPartData.entrySet())
            builder.addSpecialMultiParts(entry.getValue().toProtoBuf());

        return builder.build();
    }


}
