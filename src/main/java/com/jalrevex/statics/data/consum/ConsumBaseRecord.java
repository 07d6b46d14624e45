/*
 * Holds one item's totals within one area: a summed quantity, plus an EachTotalPerson that owns
 * the frequency and histograms, with each add delegated to it.
 */
package com.jalrevex.statics.data.consum;

import com.jalrevex.statics.data.EachTotalPerson;

/**
 * 每一个消费物品的信息统计
 * 
 *
 */
public class ConsumBaseRecord {
    private int totalNumber = 0;
    private EachTotalPerson personData = new EachTotalPerson();

    /**
     * Synchronized because += on an int is not atomic. The plain getter and setter are not
     * synchronized.
     */
    public synchronized void addTotalNumByArea(int value) {
        totalNumber += value;
    }

    public void addFrequency() {
        personData.addFrequency();
    }

    public EachTotalPerson getPersonData() {
        return personData;
    }

    public void addVipPersonEachArea(int money) {
        personData.addVipPersonEachArea(money);
    }

    public void addLevelPerson(int level) {
        personData.addLevelPerson(level);
    }

    public void addChannelPerson(int channelId) {
        personData.addChannelPerson(channelId);
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

}
