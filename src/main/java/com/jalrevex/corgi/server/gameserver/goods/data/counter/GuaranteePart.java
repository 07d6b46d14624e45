/*
 * Tracks one guarantee part: a running total count, how many activations were already given, and
 * how many more may be given now. Only priority, totalCount and alreadyActiveCount pass through
 * the protobuf form. canActiveCount is not stored, so refresh has to recompute it from the config
 * after loading.
 */
package com.jalrevex.corgi.server.gameserver.goods.data.counter;

import ClientServerCommon.AllPlayerGiftCounterConfig;
import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;

public class GuaranteePart
{
    private int priority;
    private int totalCount;
    private int alreadyActiveCount;
    private int canActiveCount;

    /**
     * Past the first ActiveNum counts, every ThresholdNum counts earn one activation, less those
     * already given; e.g. ActiveNum 10, ThresholdNum 5, totalCount 23 and 1 given yield (23-10)/5
     * - 1 = 1. The result is 0 when the part is closed, when totalCount does not exceed ActiveNum,
     * or when CloseActiveTime activations were already given; a ThresholdNum of 0 throws
     * ArithmeticException.
     */
    public void refresh(ConfigDatabase cd, AllPlayerGiftCounterConfig.SpecialGuaranteePartCounter specialCounterCfg)
    {
        canActiveCount = 0;
        if (specialCounterCfg.get_IsOpen() && totalCount > specialCounterCfg.get_ActiveNum()
                && alreadyActiveCount < specialCounterCfg.get_CloseActiveTime())
        {
            canActiveCount = (totalCount - specialCounterCfg.get_ActiveNum()) / specialCounterCfg.get_ThresholdNum();
            canActiveCount -= alreadyActiveCount;
        }
    }

    public int getCanActiveCount()
    {
        return this.canActiveCount;
    }

    public void setCanActiveCount(int canActiveCount)
    {
        this.canActiveCount = canActiveCount;
    }

    public int getAlreadyActiveCount()
    {
        return this.alreadyActiveCount;
    }

    public void setAlreadyActiveCount(int alreadyActiveCount)
    {
        this.alreadyActiveCount = alreadyActiveCount;
    }

    public void addTotalCount()
    {
        this.totalCount++;
    }

    public void addAlreadyActiveCount()
    {
        this.alreadyActiveCount++;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public int getTotalCount()
    {
        return totalCount;
    }

    public void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }

    public DBProtocolsForServer.GuaranteePart toProtoBuf()
    {
        DBProtocolsForServer.GuaranteePart.Builder builder = DBProtocolsForServer.GuaranteePart.newBuilder();
        builder.setPriority(priority);
        builder.setTotalCount(totalCount);
        builder.setAlreadyActiveCount(alreadyActiveCount);
        return builder.build();
    }

    public void fromProtoBuf(DBProtocolsForServer.GuaranteePart guaranteePart)
    {
        this.priority = guaranteePart.getPriority();
        this.totalCount = guaranteePart.getTotalCount();
        this.alreadyActiveCount = guaranteePart.getAlreadyActiveCount();
    }
}
