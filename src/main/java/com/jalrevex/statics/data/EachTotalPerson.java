/*
 * Counts activity for one tracked subject: a running frequency, plus three histograms keyed by
 * money band, level band and channel id. Each counter is an AtomicInteger held in a
 * ConcurrentHashMap, and the add methods use computeIfAbsent followed by incrementAndGet, so
 * concurrent increments of one key are not lost. getCompoString turns any histogram into a
 * "key:count&key:count" text for storage. initClear resets the frequency and the money and level
 * histograms, but it leaves the channel histogram untouched.
 */
package com.jalrevex.statics.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 每一个的类型对应一个总的人信息
 */
public class EachTotalPerson {
    private AtomicInteger frequency = new AtomicInteger(0);// 总人次

    /**
     * Keyed by the band from getStageOfTWMoney, which ranges from 0 to 10.
     */
    private ConcurrentHashMap<Integer, AtomicInteger> vipPerson = new ConcurrentHashMap<Integer, AtomicInteger>();
    /**
     * Keyed by level / 10.
     */
    private ConcurrentHashMap<Integer, AtomicInteger> levelPerson = new ConcurrentHashMap<Integer, AtomicInteger>();
    private ConcurrentHashMap<Integer, AtomicInteger> channelPerson = new ConcurrentHashMap<Integer, AtomicInteger>();

    /**
     * 获取等级总人数
     * @return
     */
    public String getLevelPersons() {
        return getCompoString(levelPerson);
    }

    /**
     * 获取VIP数据
     * @return
     */
    public String getVipPersons() {

        return getCompoString(vipPerson);
    }

    /**
     * 获取渠道总人数
     * @return
     */
    public String getChannelPersons() {
        return getCompoString(channelPerson);
    }

    public void setFrequency(int num) {
        this.frequency.set(num);
    }

    /**
     * Replaces the map reference, so later adds go into the caller's map and are shared with it.
     */
    public void setVipPerson(ConcurrentHashMap<Integer, AtomicInteger> vipPerson) {
        this.vipPerson = vipPerson;
    }

    public void setLevelPerson(ConcurrentHashMap<Integer, AtomicInteger> levelPerson) {
        this.levelPerson = levelPerson;
    }

    public void setChannelPerson(ConcurrentHashMap<Integer, AtomicInteger> channelPerson) {
        this.channelPerson = channelPerson;
    }

    /**
     * Entries follow ConcurrentHashMap iteration order, not sorted order. For example, {0:3, 2:1}
     * becomes "0:3&2:1&" and then loses its trailing "&".
     */
    public String getCompoString(ConcurrentHashMap<Integer, AtomicInteger> data) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, AtomicInteger> vipData : data.entrySet()) {
            sb.append(vipData.getKey());
            sb.append(":");
            sb.append(vipData.getValue().intValue());
            sb.append("&");
        }

        // An empty histogram gives an empty string rather than a stray separator.
        if (sb.length() <= 0)
        {
            return "";
        }
        return sb.substring(0, sb.length() - 1);
    }

    public void addChannelPerson(int channelId)
    {
        channelPerson.computeIfAbsent(channelId, k -> new AtomicInteger()).incrementAndGet();
    }
    
    /** 按等级分段(每10级一段)增加人数
     * @param level
     */
    public int addLevelPerson(int level) {
    	// Integer division puts levels 0 to 9 in stage 0, and 37 in stage 3. Because it truncates
    	// toward zero, -5 also lands in 0 and -15 in -1.
    	int stage = level / 10;
        // Returns the stage's new count.
        return levelPerson.computeIfAbsent(stage, k -> new AtomicInteger()).incrementAndGet();
    }

    /**
     * 按支付金额分段增加VIP人数
     * 
     * @param money
     */
    public void addVipPersonEachArea(int money) {
        int stage = getStageOfTWMoney(money);
        vipPerson.computeIfAbsent(stage, k -> new AtomicInteger()).incrementAndGet();

    }

    @Deprecated
    private int getStageOfMoney(int primaryCashPrice) {
        int stage = -1;
        if (primaryCashPrice == 0) {
        	stage = 0;
        } else if (primaryCashPrice > 1 && primaryCashPrice <= 30) {
        	stage = 1;
        } else if (primaryCashPrice > 30 && primaryCashPrice <= 100) {
        	stage = 2;
        } else if (primaryCashPrice > 100 && primaryCashPrice <= 500) {
        	stage = 3;
        } else if (primaryCashPrice > 500 && primaryCashPrice <= 1000) {
        	stage = 4;
        } else if (primaryCashPrice > 1000 && primaryCashPrice <= 2000) {
        	stage = 5;
        } else if (primaryCashPrice > 2000 && primaryCashPrice <= 5000) {
        	stage = 6;
        } else if (primaryCashPrice > 5000 && primaryCashPrice <= 10000) {
        	stage = 7;
        } else if (primaryCashPrice > 10000 && primaryCashPrice <= 20000) {
        	stage = 8;
        } else if (primaryCashPrice > 20000) {
        	stage = 9;
        }

        return stage;

    }
    
    /**
     * 台湾区服的金额计算
     * @param primaryCashPrice
     * @return
     */
    private int getStageOfTWMoney(int primaryCashPrice) {
    	
    	// Upper bounds are exclusive: 399 gives 0, 400 gives 1, 1499 gives 1, and anything from
    	// 150000 up gives 10. Negative amounts give 0.
    	if(primaryCashPrice < 400) {
    		return 0;
    	}else if(primaryCashPrice < 1500) {
    		return 1;
    	}else if(primaryCashPrice < 5000) {
    		return 2;
    	}else if(primaryCashPrice < 10000) {
    		return 3;
    	}else if(primaryCashPrice < 15000) {
    		return 4;
    	}else if(primaryCashPrice < 25000) {
    		return 5;
    	}else if(primaryCashPrice < 40000) {
    		return 6;
    	}else if(primaryCashPrice < 70000) {
    		return 7;
    	}else if(primaryCashPrice < 100000) {
    		return 8;
    	}else if(primaryCashPrice < 150000) {
    		return 9;
    	}
    	
    	return 10;
    }

    /**
     * Returns the total after this increment.
     */
    public int addFrequency() {
        return frequency.incrementAndGet();
    }

    public int getFrequency() {
        return frequency.intValue();
    }

    /**
     * channelPerson is not cleared here, so channel counts carry over past a reset.
     */
    public void initClear()
    {
        frequency.set(0);
        vipPerson.clear();
        levelPerson.clear();
    }

}
