/*
 * Tracks one counter's total count, activation count and priority. isNextCountActive tests whether
 * the coming increment would earn a new activation under the configured threshold, step and cap.
 * Callers then bump activeCount and count themselves, in that order.
 */
package com.jalrevex.corgi.server.gameserver.guild.data;

import ClientServerCommon.GuildConfig;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Counts events and decides when a count should activate. Priority is not written to the protobuf
 * form, so a counter restored from bytes has priority 0 until CounterGroup.fixedByConfig sets it.
 */
public class Counter
{
	private static Logger logger = LoggerFactory.getLogger(Counter.class);
	private int	counterId;		// 计数ID
	private int	count;			// 当前总的计数
	private int	activeCount;	// 当前激活次数
	private int	priotiry;

	/**
	 * Used before fromProtoBufDB fills the fields; id, counts and priority all start at 0.
	 */
	public Counter()
	{

	}

	public Counter(GuildConfig.Counter counterCfg)
	{
		this(counterCfg.get_CounterId(), counterCfg.get_Priority());
	}

	public Counter(int counterId, int priority)
	{
		this.counterId = counterId;
		this.priotiry = priority;
	}

	/**
	 * 判断当前计数的下一次计数是否能够激活成功
	 */
	public boolean isNextCountActive(GuildConfig.Counter counterCfg)
	{
		// 达到激活次数上限
		if(activeCount >= counterCfg.get_MaxActiveCount())
		{
			return false;
		}
		
		// Activations due are one at the threshold plus one for each full ActiveDelta beyond it.
		// With threshold 3, delta 2 and activeCount 1: count 3 gives next 4 and expected (4-3)/2+1
		// = 1, which is not above 1, so false; count 4 gives next 5 and expected 2, so true.
		// ActiveDelta must be nonzero once next reaches the threshold, or the division throws
		// ArithmeticException.
		int nextCount = count + 1;
		if(nextCount >= counterCfg.get_ActiveThreshold())
		{
			int expectActiveCount = (nextCount - counterCfg.get_ActiveThreshold()) / counterCfg.get_ActiveDelta() + 1;
			// 如果计算的激活次数比当前的激活次数大，那么说明可以激活
			if(expectActiveCount > activeCount)
			{
				return true;
			}
		}

		return false;
	}
	
	public void addCount()
	{
		count ++;
	}
	
	public void addActiveCount()
	{
		activeCount ++;
	}

	public int getCounterId()
	{
		return counterId;
	}

	public void setCounterId(int counterId)
	{
		this.counterId = counterId;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public int getActiveCount()
	{
		return activeCount;
	}

	public void setActiveCount(int activeCount)
	{
		this.activeCount = activeCount;
	}

	public int getPriotiry()
	{
		return priotiry;
	}

	public void setPriotiry(int priotiry)
	{
		this.priotiry = priotiry;
	}

	public DBProtocolsForServer.CounterDB toProtoBufDB()
	{
		DBProtocolsForServer.CounterDB.Builder builder = DBProtocolsForServer.CounterDB.newBuilder();

		builder.setCounterId(counterId);
		builder.setCount(count);
		builder.setActiveCount(activeCount);

		return builder.build();
	}

	public byte[] toBytes()
	{
		return this.toProtoBufDB().toByteArray();
	}

	public Counter fromProtoBufDB(DBProtocolsForServer.CounterDB proto)
	{
		if (proto != null)
		{
			this.counterId	= proto.getCounterId();
			this.count		= proto.getCount();
			this.activeCount= proto.getActiveCount();
		}
		return this;
	}

	public Counter fromBytes(byte[] bin)
	{
		// Null, empty or unparseable bytes leave proto null, and the parse error is logged.
		// fromProtoBufDB then returns this object unchanged.
		DBProtocolsForServer.CounterDB protoDb = null;

		if (bin != null && bin.length > 0)
		{
			try
			{
				protoDb = DBProtocolsForServer.CounterDB.parseFrom(bin);
			}
			catch (InvalidProtocolBufferException e)
			{
				logger.error("{}", ExceptionUtils.getStackTrace(e));
			}
		}

		return fromProtoBufDB(protoDb);
	}
}
