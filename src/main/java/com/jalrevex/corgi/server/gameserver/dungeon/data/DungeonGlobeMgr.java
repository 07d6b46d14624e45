/*
 * Decodes hex text into bytes and keeps them in one shared map, keyed by file name.
 */
package com.jalrevex.corgi.server.gameserver.dungeon.data;

import com.jalrevex.gamedata.xml.IXmlLoader;

import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Element;

/**
 * The recorded battles sent by the manage server as .bytes files (hex text), kept decoded by file
 * name.
 */
public class DungeonGlobeMgr implements IXmlLoader
{
	private static final DungeonGlobeMgr instance = new DungeonGlobeMgr();

	private ConcurrentHashMap<String, byte[]> battles = new ConcurrentHashMap<String, byte[]>();

	public static DungeonGlobeMgr getInstance()
	{
		return instance;
	}

	// 不是xml文件
	@Override
	public boolean reload(Element root)
	{
		return false;
	}

	@Override
	public boolean reloadFromMemory(String key, String value)
	{
		// Each byte is two hex digits, high digit first: '1f' gives 31. An odd length or a non-hex
		// character returns false and leaves any earlier entry for the key unchanged.
		String hex = value.trim();
		if (hex.length() % 2 != 0)
			return false;
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0)
				return false;
			bytes[i] = (byte) (high * 16 + low);
		}
		battles.put(key, bytes);
		return true;
	}
}
