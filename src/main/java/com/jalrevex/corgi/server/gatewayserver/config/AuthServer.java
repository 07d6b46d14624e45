package com.jalrevex.corgi.server.gatewayserver.config;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * An auth server entry of the gateway config. Each new entry gets its own memoryId, by which
 * Cmd_Modify_AuthServer finds the entry to update; a bean built from GM parameters takes the
 * memoryId it is given.
 */
public class AuthServer implements AuthResult
{
	private static AtomicInteger nextMemoryId = new AtomicInteger(0);

	private String name;
	private String ip;
	private int port;
	private String state;
	private String desc;
	private int memoryId = nextMemoryId.incrementAndGet();

	@Override
	public String getAuthName()
	{
		return name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getIp()
	{
		return ip;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	@Override
	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	@Override
	public String getDesc()
	{
		return desc;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public int getMemoryId()
	{
		return memoryId;
	}

	public void setMemoryId(int memoryId)
	{
		this.memoryId = memoryId;
	}
}
