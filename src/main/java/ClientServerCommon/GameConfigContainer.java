package ClientServerCommon;

import java.util.HashMap;

/**
 * Holds the client config files (name -> XML text) until CfgDB.initialize builds a ConfigDatabase
 * from them. The names are AppPath.PATH_conf_client + file name.
 */
public class GameConfigContainer
{
	private static final GameConfigContainer instance = new GameConfigContainer();

	private final HashMap<String, String> files = new HashMap<String, String>();

	public static GameConfigContainer Instance()
	{
		return instance;
	}

	public synchronized void Add(String name, String content)
	{
		files.put(name, content);
	}

	public synchronized void Clear()
	{
		files.clear();
	}

	synchronized String Get(String name)
	{
		return files.get(name);
	}
}
