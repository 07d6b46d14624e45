/*
 * Holds one player's invite state: the id in inviteId, the ids of players this player invited, the
 * ids of invite rewards already picked, a picked flag and the first payment amount. Reward
 * eligibility is never stored but derived. calcLevelSum counts, for each required level in
 * InviteCodeConfig, the invitees in memory at or above that level. fillProtoBuf, canPickOne and
 * hasRewrdPick compare those counts with each reward's required count. refreshFromCfg drops picked
 * ids the config no longer has and saves through InviteMgr.
 */
package com.jalrevex.corgi.server.gameserver.inviteCode.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.InviteCodeConfig;

import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Reward;
import com.jalrevex.gamedata.player.costandreward.RewardGen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InviteData
{
    /**
     * A set, so adding the same invitee twice keeps one entry.
     */
    private Set<Integer> invitees = Collections.synchronizedSet(new HashSet<Integer>());
    /**
     * Ids of invite rewards already picked; a list, so contains scans it and duplicates are not
     * prevented here.
     */
    private List<Integer> invide_reward_status = new ArrayList<Integer>();
    private Integer inviteId = 0;
    private boolean picked_invite_reward = false;
    /**
     * Set by InviteMgr.firstMoneyShareToFirend to the amount of the first payment.
     */
    private int firstMoney = 0;

    public Set<Integer> getInvitees()
    {
        return invitees;
    }

    public void setInvitees(HashSet<Integer> invitees)
    {
        this.invitees = invitees;
    }

    public Integer getInviteId()
    {
        return inviteId;
    }

    public void setInviteId(Integer inviteId)
    {
        this.inviteId = inviteId;
    }

    public boolean isPicked_invite_reward()
    {
        return picked_invite_reward;
    }

    public void setPicked_invite_reward(boolean picked_invite_reward)
    {
        this.picked_invite_reward = picked_invite_reward;
    }

    public int getFirstMoney()
    {
        return firstMoney;
    }

    public void setFirstMoney(int firstMoney)
    {
        this.firstMoney = firstMoney;
    }

    public void addInvitee(int invPlayerId)
    {
        this.invitees.add(invPlayerId);
    }

    /**
     * Removal goes through the iterator so the list can shrink while being walked; the record is
     * saved every time, even when nothing was removed.
     */
    public void refreshFromCfg(int playerId, ConfigDatabase cd)
    {
        InviteCodeConfig cfg = cd.get_InviteCodeConfig();
        for (Iterator<Integer> iterator = this.invide_reward_status.iterator(); iterator.hasNext();)
        {
            int resourceId = (int)iterator.next();
            if (cfg.GetIniteRewardById(resourceId) == null)
            {
                iterator.remove();
            }
        }
        InviteMgr.replaceToInviteDB(playerId, this);
    }

    public List<Integer> getInvide_reward_status()
    {
        return invide_reward_status;
    }

    public void setInvide_reward_status(List<Integer> invide_reward_status)
    {
        this.invide_reward_status = invide_reward_status;
    }

    /**
     * State 2 means already picked and wins even when the count is met, 0 means claimable, 1 means
     * not reached. Example: a reward needing 3 invitees at level 30, with 4 such invitees in
     * memory and not yet picked, gets state 0.
     */
    public void fillProtoBuf(InviteCodeConfig cfg, int playerId,
        GameProtocolsForClient.GC_QueryInviteCodeInfoRes.Builder builder)
    {
        HashMap<Integer, Integer> levelSum = calcLevelSum(cfg);
        List<InviteReward> list = new ArrayList<InviteReward>();
        for (int i = 0; i < cfg.Get_InviteRewardsCount(); i++)
        {
            InviteCodeConfig.InviteReward inviteReward = cfg.Get_InviteRewardsByIndex(i);
            int resourceId = inviteReward.get_Id();
            int requireCount = inviteReward.get_RequireCount();
            int requireLevel = inviteReward.get_RequireLevel();
            Integer sum = levelSum.get(requireLevel);
            Reward reward = RewardGen.getRewardFromCfgRewardList(inviteReward.get_Rewards());
            int state = 1;
            if (this.invide_reward_status.contains(resourceId))
            {
                state = 2;
            }
            else if (requireCount <= sum)
            {
                state = 0;
            }

            InviteReward rewardEntry = new InviteReward(resourceId, requireCount, requireLevel, reward, i, state);
            list.add(rewardEntry);
        }

        // Sorting uses InviteReward.compareTo, so claimable rows come first, then unreached, then
        // picked, each group in config order.
        Collections.sort(list);
        for (InviteReward inviteReward : list)
        {
            builder.addInviteRewards(inviteReward.toProtobuf());
        }
    }
    /**
     * 计算等级对应的人数
     */
    public HashMap<Integer, Integer> calcLevelSum(InviteCodeConfig cfg)
    {
        // Every distinct required level is seeded with 0, so levels no invitee reaches still
        // appear in the map.
        HashMap<Integer, Integer> levelSum = new HashMap<Integer, Integer>();
        for (int i = 0; i < cfg.Get_InviteRewardsCount(); i++)
        {
            InviteCodeConfig.InviteReward tempCfg = cfg.GetInvitereward(i);
            if (false == levelSum.containsKey(tempCfg.get_RequireLevel()))
            {
                levelSum.put(tempCfg.get_RequireLevel(), 0);
            }
        }

        // Invitees whose PlayerNode is not in memory are skipped, so counts reflect loaded players
        // only; each invitee counts toward every level at or below its own, e.g. level 35 against
        // levels 10, 30 and 40 adds one to 10 and 30.
        for (final int tempPlayerId : this.invitees)
        {
            PlayerNode playerNode = ServerDataGS.playerManager.getMemoryPlayerNode(tempPlayerId);
            if (playerNode == null)
            {
                continue;
            }

            for (Map.Entry<Integer, Integer> kv : levelSum.entrySet())
            {
                int requireLevel = kv.getKey();
                if (playerNode.getGamePlayer().getLevel() >= requireLevel)
                {
                    kv.setValue(kv.getValue() + 1);
                }
            }
        }

        return levelSum;
    }

    public boolean isPickOne(int resourceId)
    {
        return this.invide_reward_status.contains(resourceId);
    }

    /**
     * Answers only whether the invitee count is met, not whether the reward was already picked;
     * requireLevel must be a level present in the config, since calcLevelSum has keys only from
     * there.
     */
    public boolean canPickOne(InviteCodeConfig inviteCodeCfg, int resourceId, InviteCodeConfig.InviteReward inviteRewardCfg,
        int playerId)
    {
        boolean ret = false;
        HashMap<Integer, Integer> levelSum = calcLevelSum(inviteCodeCfg);
        int requireLevel = inviteRewardCfg.get_RequireLevel();
        int requireCount = inviteRewardCfg.get_RequireCount();
        int mySum = levelSum.get(requireLevel);
        if (mySum >= requireCount)
        {
            ret = true;
        }
        return ret;
    }

    /**
     * Returns true at the first reward that is unpicked and met, and false when there is no
     * config; each canPickOne call recomputes the level counts over all invitees.
     */
    public boolean hasRewrdPick(int playerId, ConfigDatabase cd)
    {
        InviteCodeConfig inviteCodeCfg = cd.get_InviteCodeConfig();
        if (inviteCodeCfg != null)
        {
            for (int i = 0; i < inviteCodeCfg.Get_InviteRewardsCount(); i++)
            {
                InviteCodeConfig.InviteReward inviteReward = inviteCodeCfg.Get_InviteRewardsByIndex(i);
                if (this.invide_reward_status.contains(inviteReward.get_Id()) == false
                    && canPickOne(inviteCodeCfg, inviteReward.get_Id(), inviteReward, playerId))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
