/*
 * Hands out integer ids for AppVersion and Channel objects. Each app version gets its sequence
 * number shifted left 16 bits, and its channels count up from that value. For example, the first
 * app version gets 65536 and its channels get 65537, 65538 and so on.
 */
package com.jalrevex.corgi.server.gatewayserver.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MemoryIdMgr
{
	private Map<Integer, Integer> memoryIdMap = new ConcurrentHashMap<>();

	/**
	 * Static and never reset, so reloads keep raising app version ids.
	 */
	private static AtomicInteger appVersion = new AtomicInteger(0);

	private static MemoryIdMgr instance = new MemoryIdMgr();

	private MemoryIdMgr()
	{

	}

	public static MemoryIdMgr getInstance()
	{
		return instance;
	}

	public int genAppVersionId()
	{
		int v = appVersion.incrementAndGet();
		int newV = v << 16;
		memoryIdMap.put(newV, newV);
		return newV;
	}

	public int genChannelId(int appVersionMemoryId)
	{
		// An id not produced by genAppVersionId gets channel id 0.
		if (!memoryIdMap.containsKey(appVersionMemoryId))
		{
			return 0;
		}

		// merge atomically adds 1 to the stored counter and returns the new value.
		int channelId = memoryIdMap.merge(appVersionMemoryId, 1, Integer::sum);

		return channelId;
	}

}
