/*
 * Holds one game area's settings as read from configuration: its ids, name, status, start time and
 * the set of channel ids it serves.
 */
package com.jalrevex.gamedata.area;

import java.util.HashSet;

public class Area
{
	private int areaId;
	
	private String areaName;

	private int status;

	/**
	 * 客户端显示的区id
	 */
	private int clientShowAreaId;
	
	/**
	 * 充值对应的区id
	 */
	private int purchaseAreaId;
	
	/**
	 * 合服后去到的新区id
	 */
	private int mergeAreaId;

	/**
	 * 区的渠道id，逗号相隔 1, 2, 3, 4
	 */
	private HashSet<Integer> channelIds;

	/**
	 * 开服时间
	 */
	private long areaStartTime;

	/**
	 * Null until setChannelIds has been called.
	 */
	public HashSet<Integer> getChannelIds()
	{
		return channelIds;
	}
	
	public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public int getPurchaseAreaId() {
        return purchaseAreaId;
    }

    public void setPurchaseAreaId(int purchaseAreaId) {
        this.purchaseAreaId = purchaseAreaId;
    }

    public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getClientShowAreaId() {
		return clientShowAreaId;
	}
	
	public int getMergeAreaId() {
        return mergeAreaId;
    }

    public void setMergeAreaId(int mergeAreaId) {
        this.mergeAreaId = mergeAreaId;
    }

    public void setClientShowAreaId(int clientShowAreaId) {
		this.clientShowAreaId = clientShowAreaId;
	}
	
	
	/**
	 * Parses a comma-separated list into a new set; null or blank text gives an empty set, and
	 * repeated ids collapse, so "1,2,2" gives {1,2}.
	 */
	public void setChannelIds(String channelIds) {
		HashSet<Integer> set = new HashSet<Integer>();
		if(channelIds != null && !channelIds.trim().equals("")){
			String[] tempchannelIds = channelIds.split(",");
			for(int i = 0; i < tempchannelIds.length; i++){
				// Parts are not trimmed, so "1, 2" makes parseInt throw NumberFormatException on "
				// 2".
				set.add(Integer.parseInt(tempchannelIds[i]));
			}
		}
		this.channelIds = set;
	}

	public long getAreaStartTime()
	{
		return areaStartTime;
	}

	public void setAreaStartTime(long areaStartTime)
	{
		this.areaStartTime = areaStartTime;
	}
}
