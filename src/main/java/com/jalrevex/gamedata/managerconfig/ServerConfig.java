/*
 * Value object for one server: its id, its name and the raw XML text of its config element. Only
 * the config text can change after construction, through setServerConfig.
 */
package com.jalrevex.gamedata.managerconfig;

public class ServerConfig 
{
	private int serverID = 0;
	private String serverName = null;
	private String serverConfig = null;

	public ServerConfig(int serverID, String serverName, String serverConfig) 
	{
		this.serverID = serverID;
		this.serverName = serverName;
		this.serverConfig = serverConfig;
	}
	
	public String getName()
	{
		return serverName;
	}
	
	public int getServerID()
	{
		return serverID;
	}

	/**
	 * The text is a complete XML element, which callers such as ManagerServerConfigMgr parse on
	 * demand.
	 */
	public String getServerConfig() 
	{
		return serverConfig;
	}
	
	public void setServerConfig(String serverConfig) {
		this.serverConfig = serverConfig;
	}
}
