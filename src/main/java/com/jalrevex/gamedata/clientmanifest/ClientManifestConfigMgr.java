/*
 * Keeps one manifest manager per device type, Android as 1 and iPhone as 2, each created when the
 * class loads. reloadFromMemory accepts only the two manifest file keys and hands the XML to
 * xmlConfig.loadFromMemory. reload reads the root's attributes into a new ClientManifest that
 * replaces the one held.
 */
package com.jalrevex.gamedata.clientmanifest;

import com.jalrevex.corgi.gameconfiguration.AppPath;
import com.jalrevex.gamedata.xml.IXmlLoader;
import com.jalrevex.gamedata.xml.xmlConfig;

import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Element;

public class ClientManifestConfigMgr implements IXmlLoader {

	public static final int andriod =1;
	public static final int iphone = 2;
	
	private ClientManifest clientManifest = new ClientManifest();
	
	private int deviceType;
	
	private static ConcurrentHashMap<Integer,ClientManifestConfigMgr> clientManifestConfigMgrs
		= new ConcurrentHashMap<Integer, ClientManifestConfigMgr>();

	static {
		clientManifestConfigMgrs.put(andriod, new ClientManifestConfigMgr(andriod));
		clientManifestConfigMgrs.put(iphone, new ClientManifestConfigMgr(iphone));
	}

	private  ClientManifestConfigMgr(int deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Returns null for any type other than 1 or 2.
	 */
	public static ClientManifestConfigMgr getInstance(int type){
		return clientManifestConfigMgrs.get(type);
	}

	@Override
	public boolean reload(Element root) 
	{
		ClientManifest clientManifest = new ClientManifest();
		
		// A missing or non-numeric size attribute makes Integer.parseInt throw before anything is
		// set, so the previous manifest stays in place.
		int gameConfigSize = Integer.parseInt(root.attributeValue("GameConfigSize"));
		int gameConfigUncompressedSize = Integer.parseInt(root.attributeValue("GameConfigUncompressedSize"));
		String gameConfigName = root.attributeValue("GameConfigName");
		
		clientManifest.setGameConfigName(gameConfigName);
		clientManifest.setGameConfigSize(gameConfigSize);
		clientManifest.setGameConfigUncompressedSize(gameConfigUncompressedSize);
		// The map entry for deviceType is this same instance, so this call replaces this manager's
		// own manifest.
		clientManifestConfigMgrs.get(deviceType).setClientManifest(clientManifest);
		return true;
	}

	public ClientManifest getClientManifest() 
	{
		ClientManifest temp = clientManifest;
		return temp;
	}

	public void setClientManifest(ClientManifest clientManifest)
	{
		this.clientManifest = clientManifest;
	}

	@Override
	public boolean reloadFromMemory(String key, String value) {
		// Either key loads into this manager, whichever device it serves; any other key is ignored
		// and returns false.
		if( key.equals(AppPath.file_ClientManifest_Android))
		{
			xmlConfig.loadFromMemory(value, this);
			return true;
		}else if( key.equals(AppPath.file_ClientManifest_iPhone))
		{
			xmlConfig.loadFromMemory(value, this);
			return true;
		}
		return false;
	}

}
