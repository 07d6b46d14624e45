/*
 * Holds one player's state for a points activity: the activity number it belongs to, a login
 * refresh time and a counter reset time, accumulated points, exchange records, a counter group and
 * a list of server reward level ids. The counter group is normally read through the getter that
 * takes the two configs. That getter lets the group fix and reset itself against config and then
 * stamps the reset time. The exchange list and the reward ids are turned into storage forms by the
 * two to-methods.
 */
package com.jalrevex.corgi.server.gameserver.zentia.data;

import ClientServerCommon.ZentiaConfig;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.zentia.data.struct.CounterGroup;
import com.jalrevex.corgi.server.gameserver.zentia.data.struct.ZentiaExchange;

import java.util.ArrayList;
import java.util.List;

public class ZentiaData
{
	/**
	 * Starts at -1, the same value ZentiaMgr uses when no activity is running.
	 */
	private int activityNum = -1;
	private long lastRefreshTime;//上次登录刷新时间
	private long counterLastResetTime;//上次次数刷新时间
	private int totalZentiaPoint;
	private List<ZentiaExchange> zentiaExchanges = new ArrayList<ZentiaExchange>();
	private CounterGroup counterGroup = new CounterGroup();
	private List<Integer> serverRewardLevelIds = new ArrayList<Integer>();//服务器资源奖励的rewardLevelId
	
	/**
	 * Wipes points, exchanges, counters and reward ids but leaves activityNum and both timestamps
	 * as they are, so the caller still has to update those when moving to a new activity.
	 */
	public void clearCounterAndZentiaPoint()
	{
		this.totalZentiaPoint = 0;
		this.zentiaExchanges.clear();
		this.counterGroup = new CounterGroup();
		this.serverRewardLevelIds.clear();
	}
	
	/**
	 * Linear scan that returns the first record matching both exchangeId and index, or null if
	 * none matches; a later duplicate is never returned.
	 */
	public ZentiaExchange checkAndGetZentiaExchange(int exchangeId, int index)
	{
		for(ZentiaExchange tmp : zentiaExchanges)
		{
			if(tmp.getExchangeId() == exchangeId && tmp.getIndex() == index)
			{
				return tmp;
			}
		}
		return null;
	}
		
	public int getActivityNum()
	{
		return activityNum;
	}

	public void setActivityNum(int activityNum)
	{
		this.activityNum = activityNum;
	}

	public long getLastRefreshTime()
	{
		return lastRefreshTime;
	}

	public void setLastRefreshTime(long lastRefreshTime)
	{
		this.lastRefreshTime = lastRefreshTime;
	}

	public long getCounterLastResetTime()
	{
		return counterLastResetTime;
	}

	public void setCounterLastResetTime(long counterLastResetTime)
	{
		this.counterLastResetTime = counterLastResetTime;
	}

	public int getTotalZentiaPoint()
	{
		return totalZentiaPoint;
	}

	public void setTotalZentiaPoint(int totalZentiaPoint)
	{
		this.totalZentiaPoint = totalZentiaPoint;
	}
	
	/**
	 * 增加totalZentiaPoint并返回增加后的值
	 */
	public int addTotalZentiaPoint(int changeZentiaPoint)
	{
		this.totalZentiaPoint += changeZentiaPoint;
		return this.totalZentiaPoint;
	}

	public List<ZentiaExchange> getZentiaExchanges()
	{
		return zentiaExchanges;
	}

	public void setZentiaExchanges(List<ZentiaExchange> zentiaExchanges)
	{
		this.zentiaExchanges = zentiaExchanges;
	}
	
	/**
	 * Passes this object in so the counter group can read and adjust it while resetting from the
	 * configs. counterLastResetTime is then set to now on every call, even when nothing was reset.
	 */
	public CounterGroup getCounterGroup(ZentiaConfig zentiaCfg, ZentiaConfig.ZentiaActivity zActivityCfg)
	{
		//检查并reset
		this.counterGroup.fixAndResetByConfig(this,zentiaCfg,zActivityCfg);
		setCounterLastResetTime(System.currentTimeMillis());
		return counterGroup;
	}

	public CounterGroup getCounterGroup()
	{
		return counterGroup;
	}

	public void setCounterGroup(CounterGroup counterGroup)
	{
		this.counterGroup = counterGroup;
	}
	
	public List<Integer> getServerRewardLevelIds()
	{
		return serverRewardLevelIds;
	}

	public void setServerRewardLevelIds(List<Integer> serverRewardLevelIds)
	{
		this.serverRewardLevelIds = serverRewardLevelIds;
	}

	/**
	 * 将ZentiaExchangeInfos转换成数据库格式
	 */
	public DBProtocolsForServer.ZentiaExchangeDB toZentiaExchangeDBBuffer()
	{
		DBProtocolsForServer.ZentiaExchangeDB.Builder builder = DBProtocolsForServer.ZentiaExchangeDB.newBuilder();
		// Keeps list order; an empty list produces a message with no exchange infos.
		for(int i =0;i<zentiaExchanges.size();i++)
		{
			builder.addZentiaExchangeInfos(zentiaExchanges.get(i).toDBProtoBuf());
		}
		return builder.build();
	}
	
	/**
	 * Joins the ids with the two characters backslash and pipe, so [3, 7] gives 3\|7 and an empty
	 * list gives an empty string.
	 */
	public String toServerRewardIdString()
	{
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<serverRewardLevelIds.size();i++)
		{
			sb.append(serverRewardLevelIds.get(i));
			if(i != serverRewardLevelIds.size() - 1)
			{
				sb.append("\\|");
			}
		}
		return sb.toString();
	}
}
