/*
 * Keeps one JedisPool per "host:port" address in a static map and creates it on first request.
 * Each pool has at most 100 connections, up to 20 idle and a 1000 ms borrow wait. Connections go
 * back to the pool for the same address, either as good or as broken.
 */
package com.jalrevex.statics.redisclient;

import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisInstance {
	private static ConcurrentHashMap<String, JedisPool> pools = new ConcurrentHashMap<String, JedisPool>();
	private static final RedisInstance instance = new RedisInstance();
	
	/**
	 * 返回单例
	 * @return
	 */
	public static RedisInstance getInstance() {
		return instance;
	}
	/**
	 * 返回Jedis
	 * @param host
	 * @param port
	 * @return
	 */
	public synchronized Jedis getJedis(String host, int port) {
		String key = host + ":" + port;
        if (!pools.containsKey(key)) {
            JedisPoolConfig config = new JedisPoolConfig();
            config.setMaxIdle(20);
            config.setMaxTotal(100);
            config.setMaxWaitMillis(1000);
            JedisPool pool = new JedisPool(config, host, port);
            pools.put(key, pool);
            Jedis jedis = pool.getResource();
            return jedis;
        } else {
            JedisPool pool = pools.get(key);
            Jedis jedis = pool.getResource();
            return jedis;
        }
	}
	/**
	 * 返回损坏的Jedis资源
	 * @param jedis
	 * @param host
	 * @param port
	 */
	public void returnBreakResource(Jedis jedis,String host, int port){
		if(jedis != null){
			String key = host + ":" + port;
			JedisPool pool = pools.get(key);
			// A connection whose address has no pool is ignored.
			if(pool == null){return;}
			pool.returnBrokenResource(jedis);
		}
	}
	/**
	 * 返回Jedis资源
	 * @param jedis
	 * @param host
	 * @param port
	 */
	public void returnResource(Jedis jedis,String host, int port){
		if(jedis != null){
			String key = host + ":" + port;
			JedisPool pool = pools.get(key);
			// As above, nothing happens if no pool exists for this address.
			if(pool == null){return;}
			pool.returnResource(jedis);
		}
	}
}
