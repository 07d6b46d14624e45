/*
 * Keeps one process-wide table that maps an address string to the ChannelFuture of a connection
 * opened to it. Callers reach it through getInstance(), and every instance method reads or writes
 * the same static map. Lookups by address and reverse lookups by Channel both go through this map.
 * A null or empty address is ignored by get, put and remove.
 */
package com.jalrevex.corgi.http.httpclient;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelPools
{
	private Logger logger = LoggerFactory.getLogger(ChannelPools.class);
	
	private  static final ChannelPools CHANNEL_POOLS = new ChannelPools();
	private ChannelPools(){
		
	}
	
	public static ChannelPools getInstance(){
		return CHANNEL_POOLS;
	}
	
	/**
	 * ConcurrentHashMap allows lookups and puts from several threads at once, but it throws
	 * NullPointerException on a null value, so put must not receive a null future.
	 */
	private static Map<String, ChannelFuture> mChannelPools = new ConcurrentHashMap<String, ChannelFuture>();

	public ChannelFuture getChannelFutrueByKey(String addr)
	{
		if(addr != null && !addr.equals(""))
		{
			ChannelFuture cf = mChannelPools.get(addr);
			return cf;
		}
		else
			return null;
	}
	/**
	 * Reverse lookup by linear scan over every entry; it returns the first address whose future
	 * wraps an equal channel, or null when none does.
	 */
	public String getAddr(Channel channel){
		for(Map.Entry<String, ChannelFuture> temp:mChannelPools.entrySet()){
			if(channel.equals(temp.getValue().channel()))
				return temp.getKey();
		}
		return null;
	}

	/**
	 * An existing entry under the same key is replaced.
	 */
	public void put(String key, ChannelFuture future)
	{
		if(key != null && !key.equals(""))
		{
			mChannelPools.put(key, future);
			logger.debug("put Channel Nodes");
		}
		else
		{
			return ;
		}
	}
	
	public synchronized void remove(String addr)
	{
		if(addr != null && !addr.equals(""))
		{
			if(mChannelPools.containsKey(addr))
			{
				mChannelPools.remove(addr);
				System.out.println("remove node");
			}
			else
				return;
		}
		else
			return ;
	}
	
	public int getConnectionSize(){
		return mChannelPools.size();
	}
}
