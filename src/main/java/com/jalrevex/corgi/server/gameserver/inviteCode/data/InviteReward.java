/*
 * Holds one invite reward row for the client, built by InviteData.fillProtoBuf with the reward's
 * config index as sortIndex and a computed pick state. toProtobuf copies every field into a
 * CommonProtocols.InviteReward and calls toProtobuf on reward, so reward must not be null by then.
 * compareTo orders rows by pickState, then by sortIndex.
 */
package com.jalrevex.corgi.server.gameserver.inviteCode.data;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.gamedata.player.costandreward.Reward;

public class InviteReward implements Comparable<InviteReward>
{
    private int id = 0;
    private int requireCount = 0;
    private int requireLevel = 0;
    private Reward reward = null;
    private int sortIndex = 0;// 排序用
    /**
     * Values as set by InviteData.fillProtoBuf: 0 claimable, 1 not reached, 2 already picked.
     */
    private int pickState = 0;

    public InviteReward(int id, int requireCount, int requireLevel, Reward reward, int sortIndex, int pickState)
    {
        this.id = id;
        this.requireCount = requireCount;
        this.requireLevel = requireLevel;
        this.reward = reward;
        this.sortIndex = sortIndex;
        this.pickState = pickState;
    }

    public CommonProtocols.InviteReward toProtobuf()
    {
        CommonProtocols.InviteReward.Builder builder = CommonProtocols.InviteReward.newBuilder();
        builder.setId(this.id);
        builder.setRequireCount(this.requireCount);
        builder.setRequireLevel(this.requireLevel);
        builder.setSortIndex(this.sortIndex);
        builder.setPickState(this.pickState);
        builder.setReward(this.reward.toProtobuf());
        return builder.build();
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getRequireCount()
    {
        return requireCount;
    }

    public void setRequireCount(int requireCount)
    {
        this.requireCount = requireCount;
    }

    public int getRequireLevel()
    {
        return requireLevel;
    }

    public void setRequireLevel(int requireLevel)
    {
        this.requireLevel = requireLevel;
    }

    public Reward getReward()
    {
        return reward;
    }

    public void setReward(Reward reward)
    {
        this.reward = reward;
    }

    public int getSortIndex()
    {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex)
    {
        this.sortIndex = sortIndex;
    }

    public int getPickState()
    {
        return pickState;
    }

    public void setPickState(int pickState)
    {
        this.pickState = pickState;
    }

    /**
     * Example: (state 0, index 3) sorts before (state 1, index 0); within one state the lower
     * index comes first. fillProtoBuf gives every row a distinct index, so two rows never tie
     * there.
     */
    @Override
    public int compareTo(InviteReward o)
    {
        if (this.pickState == o.pickState)
        {
            if (this.sortIndex < o.sortIndex)
            {
                return -1;
            }
            else
            {
                return 1;
            }
        }

        if (this.pickState < o.pickState)
        {
            return -1;
        }
        else
        {
            return 1;
        }
    }
}
