/*
 * Pairs a reward set id with the kind of counter that produced it, one of ALLPLAYER, SINGLEPLAYER
 * or SPECIALCOUNTER.
 */
package com.jalrevex.corgi.server.gameserver.goods.data.counter;

public class CounterRewardTpye
{
    private int rewardSetId;
    private int type;
    public static final int ALLPLAYER = 1;
    public static final int SINGLEPLAYER = 2;
    public static final int SPECIALCOUNTER = 3;

    public CounterRewardTpye(int rewardSetId, int type)
    {
	this.rewardSetId = rewardSetId;
	this.type = type;
    }

    public int getRewardSetId()
    {
	return rewardSetId;
    }

    public void setRewardSetId(int rewardSetId)
    {
	this.rewardSetId = rewardSetId;
    }

    public int getType()
    {
	return type;
    }

    public void setType(int type)
    {
	this.type = type;
    }
}
