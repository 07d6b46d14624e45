/*
 * Holds one registered server's record on the managing side: its id, name, login status, the
 * protocol types it supports, the server types it cares about, its areas, and the addresses it
 * uses for server and client traffic. It can be filled from a protocol ServerInfo message or field
 * by field, and toProtocolServerInfo turns it back into such a message for sync pushes. The list
 * getters hand out the stored lists themselves, so area changes made through getAreas or addArea
 * land on this object.
 */
package com.jalrevex.corgi.server.manageserver;

import com.jalrevex.corgi.protocol.ManageProtocolsForServer;
import com.jalrevex.corgi.protocol.Protocols;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 服务器信息.
 */

public class ServerInfo
{
	//	服务器状态
	public static final int SERVER_STATUS_LOGINING			= 1;    //	登录中
	public static final int SERVER_STATUS_NORMAL			= 2;    //	正常
	public static final int SERVER_STATUS_CLOSED			= 3;    //	被关闭
	//	配置重载状态
	public static final int SERVER_VERSION_RELOADING		= 1;
	public static final int SERVER_VERSION_RELOAD_SUCCESS	= 2;
	public static final int SERVER_VERSION_RELOAD_FAILED	= 3;

	// 服务器ID
	private int id;
	// 服务器名称
	private String name;
	// 服务器状态
	private int status;

	// 服务器所支持的协议.
	private List<Integer> supportProtocols = new LinkedList<>();
	// 服务器所关注的其他服务器.
	private List<Integer> careServers = new LinkedList<>();

	/**
	 * Area ids this server belongs to; isInArea tests membership here, and ServerSynchronizer
	 * clears and refills this list from the area config.
	 */
	private List<Integer> areas = new ArrayList<>();
	// 用于与其它服务器交互
	private String ipForServer = null;
	private int portForServer = 0;
	// 用于与客户端交互
	private String ipForClient = null;
	private int portForClient = 0;

	/**
	 * Meant to hold one of the SERVER_VERSION_* values; it starts at 0, which matches none of
	 * them, and it is neither read from nor written to the protocol message.
	 */
	private int versionState = 0;

	public ServerInfo()
	{
	}

	public int getVersionState()
	{
		return versionState;
	}

	public void setVersionState(int versionState)
	{
		this.versionState = versionState;
	}

	/**
	 * Copies the wire fields; careServers stays the empty default and versionState stays 0, since
	 * the message carries neither, and the area and protocol lists are kept as the message returns
	 * them.
	 */
	public ServerInfo(ManageProtocolsForServer.ServerInfo serverInfo)
	{
		id = serverInfo.getId();
		name = serverInfo.getServerName();
		status = serverInfo.getStatus();
		areas = serverInfo.getSupportAreasList();
		supportProtocols = serverInfo.getSupportProtocolTypesList();
		ipForServer = serverInfo.getIpForServer();
		portForServer = serverInfo.getPortForServer();
		ipForClient = serverInfo.getIpForClient();
		portForClient = serverInfo.getPortForClient();
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setId(int type, int id)
	{
		// Combines type and id by bitwise OR, so the two must not share set bits: type 0x00020000
		// with id 7 gives 0x00020007, and getType then hands that combined id to Protocols.type.
		this.id = (type | id);
	}

	public int getType()
	{
		return Protocols.type(id);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public List<Integer> getSupportProtocols()
	{
		return supportProtocols;
	}

	public List<Integer> getCareServers()
	{
		return careServers;
	}

	public void setSupportProtocols(List<Integer> supportProtocols)
	{
		this.supportProtocols = supportProtocols;
	}

	public void setCareServers(List<Integer> careServers)
	{
		this.careServers = careServers;
	}

	public ManageProtocolsForServer.ServerInfo toProtocolServerInfo()
	{
		ManageProtocolsForServer.ServerInfo.Builder builder
			= ManageProtocolsForServer.ServerInfo.newBuilder();
		builder.setId(id);
		builder.setServerName(name);
		builder.setStatus(status);

		// Protocol types and areas are appended one by one in list order; careServers and
		// versionState are never part of the message.
		for (Integer protocolID : supportProtocols)
		{
			builder.addSupportProtocolTypes(protocolID);
		}

		for (Integer area : areas)
		{
			builder.addSupportAreas(area);
		}

		// An IP that was never set stays null and is left out of the message, while both ports are
		// always written, as 0 when unset.
		if (null != ipForServer)
		{
			builder.setIpForServer(ipForServer);
		}
		builder.setPortForServer(portForServer);

		if (null != ipForClient)
		{
			builder.setIpForClient(ipForClient);
		}
		builder.setPortForClient(portForClient);

		return builder.build();
	}

	public String getIPForServer()
	{
		return ipForServer;
	}

	public void setIPForServer(String ipForServer)
	{
		this.ipForServer = ipForServer;
	}

	public int getPortForServer()
	{
		return portForServer;
	}

	public void setPortForServer(int portForServer)
	{
		this.portForServer = portForServer;
	}

	public String getIpForClient()
	{
		return ipForClient;
	}

	public void setIpForClient(String ipForClient)
	{
		this.ipForClient = ipForClient;
	}

	public int getPortForClient()
	{
		return portForClient;
	}

	public void setPortForClient(int portForClient)
	{
		this.portForClient = portForClient;
	}

	public boolean isInArea(int areaID)
	{
		return areas.contains(areaID);
	}

	/**
	 * Appends without checking for duplicates; refreshServers clears the list first, so repeated
	 * area passes do not pile up entries.
	 */
	public void addArea(int areaID)
	{
		areas.add(areaID);
	}

	public List<Integer> getAreas()
	{
		return areas;
	}
}
