/*
 * Singleton registry of config loaders by file name. register fills it, and loadFromMeomry finds
 * the loader for a name, passes the content to its reloadFromMemory and returns that result. The
 * concurrent map lets registration and dispatch run on different threads.
 */
package com.jalrevex.corgi.server.common;

import com.jalrevex.gamedata.xml.IXmlLoader;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands a config file that came from the manage server to the loader registered for its name.
 */
public class StreamLoaderDispatchMgr
{
	private static final Logger logger = LoggerFactory.getLogger(StreamLoaderDispatchMgr.class);

	private static final StreamLoaderDispatchMgr instance = new StreamLoaderDispatchMgr();

	private final ConcurrentHashMap<String, IXmlLoader> loaders = new ConcurrentHashMap<String, IXmlLoader>();

	public static StreamLoaderDispatchMgr getInstance()
	{
		return instance;
	}

	public void register(String name, IXmlLoader loader)
	{
		// Registering a name again replaces the earlier loader.
		loaders.put(name, loader);
	}

	// 没有注册的文件返回false
	public boolean loadFromMeomry(String name, String content)
	{
		IXmlLoader loader = loaders.get(name);
		if (loader == null)
		{
			logger.warn("no loader for {}", name);
			return false;
		}
		return loader.reloadFromMemory(name, content);
	}
}
