// Stand-in for com.jalrevex.zookeeper.config.ServerInfo of the maker's zookeeper config library (outside library):
// the running server's entry, of which the callers read the id.
package com.jalrevex.zookeeper.config;

public class ServerInfo
{
	private final int id;

	public ServerInfo(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}
}
