/*
 * Holds one avatar's state in a friend campaign battle: its guid, resource id, remaining HP and
 * battle position, plus a copy method and a clamped HP read.
 */
package com.jalrevex.corgi.server.gameserver.friendcampaign.data.struct;

import com.jalrevex.common.Guid;

public class FriendAvatar
{
    private Guid   guid;
    private int    resourceId;
    /**
     * New avatars start at 1, and the loaders overwrite it with the stored HP.
     */
    private double leftHP = 1;
    private int    battlePosition;

    /**
     * Copies field by field, and the copy shares the same Guid reference.
     */
    public FriendAvatar getCopyAvatar()
    {
        FriendAvatar temp = new FriendAvatar();
        temp.setGuid(this.getGuid());
        temp.setResourceId(this.getResourceId());
        temp.setLeftHP(this.getLeftHP());
        temp.setBattlePosition(this.getBattlePosition());

        return temp;
    }

    /**
     * Raises any positive HP below 0.01 to 0.01, so a positive value is never reported below that.
     * For example, 0.004 gives 0.01, while 0 and 0.5 come back unchanged.
     */
    public double getFixHp()
    {
        double temp = getLeftHP();
        if (temp > 0 && temp < 0.01)
        {
            temp = 0.01;
        }
        return temp;
    }
    
    public Guid getGuid()
    {
        return guid;
    }
    
    public void setGuid(Guid guid)
    {
        this.guid = guid;
    }
    
    public int getResourceId()
    {
        return resourceId;
    }
    
    public void setResourceId(int resourceId)
    {
        this.resourceId = resourceId;
    }
    
    public double getLeftHP()
    {
        return leftHP;
    }
    
    public void setLeftHP(double leftHP)
    {
        this.leftHP = leftHP;
    }
    
    public int getBattlePosition()
    {
        return battlePosition;
    }
    
    public void setBattlePosition(int battlePosition)
    {
        this.battlePosition = battlePosition;
    }
}
