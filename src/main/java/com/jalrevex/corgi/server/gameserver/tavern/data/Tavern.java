/*
 * Holds one tavern's per-player recruit state: the recruit count, accumulated cost, last free
 * recruit time and ten-recruit flag. Every field is copied one to one to and from the protobuf
 * record, and the Java field totoalCost maps to the protobuf field totalCost. The constructor
 * starts all numbers at zero and the flag at false.
 */
package com.jalrevex.corgi.server.gameserver.tavern.data;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;

/**
 * 酒馆数据：配置id及该酒馆的累计消耗等
 */
public class Tavern
{
    // 配置表中的酒馆ID
    private int tavernId;
    // 单次或者十次招募的次数
    private int alreadyTavernCount;
    // 累计消耗
    private int totoalCost;
    // 最后免费招募时间
    private long lastFreeTavernTime;
    // 是否已完成一次十次招募
    private boolean alreadyTenTavern;

    public Tavern(int tavernId)
    {
        this.tavernId = tavernId;
        // A zero time makes the free-recruit cooldown check in TavernMgr.getFreeTavernBuyId count
        // as already expired, so a new tavern offers a free recruit at once.
        lastFreeTavernTime = 0;
        alreadyTavernCount = 0;
        totoalCost = 0;
        alreadyTenTavern = false;
    }

    public void addTotalCost(int costNum)
    {
        // Plain int addition with no bounds check, so negative costs lower the total.
        this.totoalCost += costNum;
    }

    public void addAlreadyTavernCount()
    {
        // Counts each call regardless of whether the recruit was single or ten.
        this.alreadyTavernCount+=1;
    }

    public int getTavernId()
    {
        return tavernId;
    }

    public void setTavernId(int tavernId)
    {
        this.tavernId = tavernId;
    }

    public int getTotoalCost()
    {
        return totoalCost;
    }

    public void setTotoalCost(int totoalCost)
    {
        this.totoalCost = totoalCost;
    }


    public long getLastFreeTavernTime()
    {
        return lastFreeTavernTime;
    }

    public void setLastFreeTavernTime(long lastFreeTavernTime)
    {
        this.lastFreeTavernTime = lastFreeTavernTime;
    }

    public int getAlreadyTavernCount()
    {
        return alreadyTavernCount;
    }

    public void setAlreadyTavernCount(int alreadyTavernCount)
    {
        this.alreadyTavernCount = alreadyTavernCount;
    }

    public boolean isAlreadyTenTavern()
    {
        return alreadyTenTavern;
    }

    public void setAlreadyTenTavern(boolean alreadyTenTavern)
    {
        this.alreadyTenTavern = alreadyTenTavern;
    }



    public DBProtocolsForServer.Tavern toPorotBuf()
    {
        DBProtocolsForServer.Tavern.Builder builder = DBProtocolsForServer.Tavern.newBuilder();

        builder.setTavernId(tavernId);
        builder.setAlreadyTavernCount(alreadyTavernCount);
        builder.setLastFreeTavernTime(lastFreeTavernTime);
        builder.setTotalCost(totoalCost);
        builder.setAlreadyTenTavern(alreadyTenTavern);

        return builder.build();
    }

    /**
     * Overwrites every field, including tavernId, so the id passed to the constructor is replaced
     * by the saved one.
     */
    public void fromProtoBuf(DBProtocolsForServer.Tavern tavern)
    {
        tavernId = tavern.getTavernId();
        alreadyTavernCount = tavern.getAlreadyTavernCount();
        lastFreeTavernTime = tavern.getLastFreeTavernTime();
        totoalCost = tavern.getTotalCost();
        alreadyTenTavern = tavern.getAlreadyTenTavern();
    }
}
