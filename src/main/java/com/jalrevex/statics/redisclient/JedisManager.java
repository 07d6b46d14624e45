/*
 * Wraps Redis list commands for one address set by init, so a list can serve as a message queue
 * that is appended at the tail, measured, read by range and trimmed from the head. Each call
 * borrows a connection from the RedisInstance pool for that address and returns it in finally.
 * getListValue, delListValuesByIndex and deleteDB hand back a failed connection as broken instead.
 * Errors are logged as warnings and become default return values, not exceptions.
 */
package com.jalrevex.statics.redisclient;

import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

public class JedisManager {
	
	private static final Logger logger = LoggerFactory.getLogger(JedisManager.class);
	
	private String host = new String();
	private int port = 0;
	
	
	/**
	 * Only stores the address; no connection is made until the first command.
	 */
	public boolean init(String host, int port) {
		this.host = host;
		this.port = port;
		return true;
	}
	
	/**
	 * 向redis中添加消息
	 * @param key
	 * @param message
	 */
	public synchronized void setListValue(String key, String message) {
		synchronized (key) {
			if (key.equals("") || key == null) {
				return;
			}
			Jedis jedis = null;
			try {
				jedis = RedisInstance.getInstance().getJedis(host, port);
				//从尾部加入消息
				jedis.rpush(key, message);
			} catch (Exception e) {
				logger.warn(ExceptionUtils.getStackTrace(e));
			} finally {
				if (jedis != null) {
					RedisInstance.getInstance().returnResource(jedis, host, port);
				}
			}			
		}
	}
	
	/** 
	 * 获取redis队列大小
	 * @param key
	 * @return
	 */
	public long getlen(String key) {
		// Returns -1 for a null or empty key and 0 if the command fails, so 0 alone does not mean
		// the list is empty.
		if (key == null || key.equals("")) {
			return -1;
		}
		long length = 0;
		Jedis jedis = null;
		try {
			jedis = RedisInstance.getInstance().getJedis(host, port);
			//获取队列大小
			length = jedis.llen(key);
		} catch (Exception e) {
			logger.warn(ExceptionUtils.getStackTrace(e));
		} finally {
			if (jedis != null) {
				RedisInstance.getInstance().returnResource(jedis, host, port);
			}
		}
		return length;
	}
	
	/**
	 * 从redis中从head到tail取消息
	 * @param key
	 * @param head
	 * @param tail
	 * @return
	 */
	public List<String> getListValue(String key, long head, long tail) {
		synchronized (key) {
			if (key.equals("") || key == null) {
				return null;
			}
			List<String> value = null;
			Jedis jedis = null;
			try {
				jedis = RedisInstance.getInstance().getJedis(host, port);
				// The range is inclusive at both ends; e.g. head 0, tail 9 returns up to ten
				// messages, and tail -1 reads to the end. The result is null on failure.
				value = jedis.lrange(key, head, tail);
			} catch (Exception e) {
				// Nulling jedis keeps finally from also returning the broken connection to the
				// pool as good.
				if (null != jedis) {
					RedisInstance.getInstance().returnBreakResource(jedis, host, port);
					jedis = null;
				}
				logger.warn(ExceptionUtils.getStackTrace(e));
			} finally {
				if (jedis != null) {
					RedisInstance.getInstance().returnResource(jedis, host, port);
				}
			}
			return value;
		}
	}
	
	/**
	 * 从redis 中删除数据，从头到index全部删除
	 * @param key
	 * @param index
	 * @return
	 */
	public String delListValuesByIndex(String key, long index) {
		synchronized (key) {
			if (key == null || key.equals("")) {
				return "NO";
			}
			String value = null;
			Jedis jedis = null;
			try {
				jedis = RedisInstance.getInstance().getJedis(host, port);
				// Keeps elements index+1 to the end, so index 9 removes the same first ten that
				// getListValue(key, 0, 9) returns.
				value = jedis.ltrim(key, index+1, -1);
			} catch (Exception e) {
				if (null != jedis) {
					RedisInstance.getInstance().returnBreakResource(jedis, host, port);
					jedis = null;
				}
				logger.warn(ExceptionUtils.getStackTrace(e));
			} finally {
				if (jedis != null) {
					RedisInstance.getInstance().returnResource(jedis, host, port);
				}
			}
			return value;
		}
	}
	/**
	 * 删除DB 数据
	 * @return
	 */
	public synchronized boolean deleteDB() {
		Jedis jedis = null;
		try {
			jedis = RedisInstance.getInstance().getJedis(host, port);
			// Removes every key in the selected database, not only the queues.
			jedis.flushDB();
			return true;
		} catch (Exception e) {
			if (null != jedis) {
				RedisInstance.getInstance().returnBreakResource(jedis, host, port);
				jedis = null;
			}
			logger.warn(ExceptionUtils.getStackTrace(e));
		}
		finally {
			if (jedis != null) {
				RedisInstance.getInstance().returnResource(jedis, host, port);
			}
		}
		return false;
	}
			
}
