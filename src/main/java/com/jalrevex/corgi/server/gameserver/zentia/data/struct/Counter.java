/*
 * Tracks one counter's accumulated refreshes and granted activations, and decides from its config
 * whether another activation is due. canActive applies the activity-day check and then a threshold
 * formula to the two tallies. The increment methods advance those tallies, and reset zeroes them
 * while keeping the id. fromDBBuffer and toDBBuffer copy all three fields to and from the
 * ZentiaCounterDB message.
 */
package com.jalrevex.corgi.server.gameserver.zentia.data.struct;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.ZentiaConfig;

import com.jalrevex.corgi.protocol.DBProtocolsForServer.ZentiaCounterGroupDB.ZentiaCounterDB;
import com.jalrevex.corgi.server.gameserver.zentia.util.ZentiaActivityUtil;
import com.jalrevex.corgi.server.gameserver.zentia.util.ZentiaUtil;

public class Counter
{
    private int id;
    private int refreshTimes;
    private int activateTimes;
    
    /**
     * Used by fromDBBuffer, which then sets every field; both tallies start at zero.
     */
    public Counter()
    {
    	
    }
    
    public Counter(int id)
    {
        this.id = id;
    }
    
    public void reset()
    {
        this.refreshTimes = 0;
        this.activateTimes = 0;
    }
    
    public boolean canActive(ZentiaConfig.Counter counterCfg, ConfigDatabase cd)
    {
    	int day = ZentiaActivityUtil.getDayAftarActivityOpen(cd);
    	
    	if (!ZentiaUtil.isCounterActivityDayRight(counterCfg, day))
    		return false;
    	
        // No activation is earned until refreshTimes reaches NeedRefreshTimes.
        if (this.refreshTimes < counterCfg.get_NeedRefreshTimes())
            return false;
        
        // The first activation is earned at NeedRefreshTimes, then one more per ThresholdNum
        // refreshes; integer division floors. For example, NeedRefreshTimes=3, ThresholdNum=2 and
        // refreshTimes=7 give (7-3)/2+1=3 earned. ThresholdNum must be nonzero or the division
        // throws ArithmeticException.
        int canActivateTimes = (this.refreshTimes - counterCfg.get_NeedRefreshTimes()) / counterCfg.get_ThresholdNum() + 1;
        
        // True only while granted activations are below the CloseActivatedTimes cap and fewer than
        // those earned; with 3 earned and 2 granted it returns true.
        if (this.activateTimes < counterCfg.get_CloseActivatedTimes())
            return canActivateTimes > this.activateTimes;
        else 
            return false;
    }
    
    public void addRefreshTimes()
    {
        ++this.refreshTimes;
    }
    
    public void addActivateTimes()
    {
        ++this.activateTimes;
    }
    
    public int getId()
    {
        return id;
    }
    
    public void setId(int id)
    {
        this.id = id;
    }
    
    public int getRefreshTimes()
    {
        return refreshTimes;
    }
    
    public void setRefreshTimes(int refreshTimes)
    {
        this.refreshTimes = refreshTimes;
    }
    
    public int getActivateTimes()
    {
        return activateTimes;
    }
    
    public void setActivateTimes(int activateTimes)
    {
        this.activateTimes = activateTimes;
    }
    
    public static Counter fromDBBuffer(ZentiaCounterDB zentiaCounterDB)
    {
    	Counter counter = new Counter();
    	counter.setId(zentiaCounterDB.getId());
    	counter.setRefreshTimes(zentiaCounterDB.getRefreshTimes());
    	counter.setActivateTimes(zentiaCounterDB.getActivateTimes());
    	return counter;
    }
    
    public ZentiaCounterDB toDBBuffer()
    {
    	ZentiaCounterDB.Builder builder = ZentiaCounterDB.newBuilder();
    	builder.setId(this.id);
    	builder.setRefreshTimes(this.getRefreshTimes());
    	builder.setActivateTimes(this.getActivateTimes());
    	return builder.build();
    }
}
