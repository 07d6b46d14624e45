/*
 * Keeps the registry of logged-in servers keyed by id and pushes SyncServers messages (0x00015004)
 * so each running server learns of the others it cares about. Every public method locks the
 * instance, so registration, area refresh and the two push methods never interleave. A server is
 * matched when its type, from Protocols.type on its id, is in the other's care list and the two
 * share at least one area. Apart from the server whose login triggered the push, only servers in
 * the normal state are listed or sent to.
 */
package com.jalrevex.corgi.server.manageserver;

import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.ManageProtocolsForServer;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.Protocols;
import com.jalrevex.gamedata.managerconfig.ManagerServerConfigMgr;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerSynchronizer
{
	private static final Logger logger = LoggerFactory.getLogger(ServerSynchronizer.class);

	// serverID, serverInfo
	private HashMap<Integer, ServerInfo> servers = new HashMap<Integer, ServerInfo>();

	public synchronized void addServer(ServerInfo serverInfo)
	{
		// Replaces any entry already stored under the same id.
		servers.put(serverInfo.getId(), serverInfo);
	}

	public synchronized ServerInfo getServer(int serverID)
	{
		return servers.get(serverID);
	}

	public synchronized boolean isEmpty()
	{
		return servers.isEmpty();
	}

	public synchronized void removeServer(int serverID)
	{
		servers.remove(serverID);
	}

	public synchronized Collection<ServerInfo> getServers()
	{
		// Returns the map's own values view, not a copy; refreshServers swaps in a new map, so a
		// view taken before that keeps showing the old map.
		return servers.values();
	}

	public synchronized HashMap<Integer, ServerInfo> getServersCopy()
	{
		// Shallow copy: a new map holding the same ServerInfo objects.
		HashMap<Integer, ServerInfo>temp = new HashMap<Integer, ServerInfo>();
		for (Map.Entry<Integer, ServerInfo> entry : servers.entrySet())
		{
			temp.put(entry.getKey(), entry.getValue());
		}
		return temp;
	}

	/**
	 * Recomputes each server's areas from the current area config: the list is cleared, then every
	 * area whose id list contains the server's id is added, so a server listed in areas 1 and 3
	 * ends with [1, 3]. The map is rebuilt keyed by each server's current id.
	 */
	public synchronized void refreshServers()
	{
		HashMap<Integer, ServerInfo>temp = new HashMap<Integer, ServerInfo>();

		for(ServerInfo serverInfoOld : servers.values())
		{
			serverInfoOld.getAreas().clear();

			for (Map.Entry<Integer, List<Integer>> entry : ManagerServerConfigMgr.getInstance().getServersByArea().entrySet())
			{
				boolean inThisArea = false;
				for (Integer _serverID : entry.getValue())
				{
					if (_serverID == serverInfoOld.getId())
					{
						inThisArea = true;
					}
				}
				if(inThisArea)
				{
					serverInfoOld.addArea(entry.getKey());
				}
			}
			temp.put(serverInfoOld.getId(), serverInfoOld);
		}

		servers = temp;
	}


	/**
	 * Gathers into one message the server itself and each running server of a cared-for type that
	 * shares an area with it; nothing is sent when no server qualifies.
	 */
	public synchronized void sendCareServersToThisServer( ServerNode serverNode, ServerInfo thisServer)
	{
		ManageProtocolsForServer.SyncServers.Builder builder = ManageProtocolsForServer.SyncServers.newBuilder();
		Protocol syncServersProtocol = new Protocol(0x00015004);

		for (ServerInfo server : servers.values())
		{
			// 仅将处于运行状态的服务器推荐给其它的服务器
			if (server.getStatus() != ServerInfo.SERVER_STATUS_NORMAL)
			{
				continue;
			}

			// 同时也把该服务器自身的信息推荐到该服务器上
			if (server.getId() == thisServer.getId())
			{
				builder.addServers(server.toProtocolServerInfo());
				continue;
			}

			// 将其所关注的服务器推荐给该服务器
			for (int careServerType : thisServer.getCareServers())
			{
				//  此处为严格的同区域校验
				if (careServerType == Protocols.type(server.getId()) && isInSameArea(thisServer, server))
				{
					builder.addServers(server.toProtocolServerInfo());
				}
			}
		}

		if (builder.getServersCount() > 0)
		{
			syncServersProtocol.setProtoBufMessage(builder.build());
			logger.info("sendCareServersToThisServer, serverId = {}", serverNode.getServerID());
			ServerDataMS.transmitter.sendToServer(serverNode, syncServersProtocol);
		}
	}


	/**
	 * True when any area of server1 is also an area of server2; a server with no areas matches
	 * nothing.
	 */
	private boolean isInSameArea(ServerInfo server1, ServerInfo server2)
	{
		List<Integer> server1Areas = server1.getAreas();
		for(int areaID : server1Areas)
		{
			if(server2.isInArea(areaID))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike the method above, each matching recipient gets its own message holding only
	 * thisServer, sent by that recipient's id; the self-skip compares object identity.
	 */
	public synchronized void sendThisServerToCareServers(ServerInfo thisServer)
	{
		ManageProtocolsForServer.SyncServers.Builder builder = null;
		Protocol syncServersProtocol = new Protocol(0x00015004);

		for (ServerInfo server : servers.values())
		{
			if (thisServer == server)
			{
				continue;
			}

			// 仅将处于运行状态的服务器推荐给其它的服务器
			if (server.getStatus() != ServerInfo.SERVER_STATUS_NORMAL)
			{
				continue;
			}

			// 将该服务器推荐给其它曾经关注它的服务器
			for (int careServerType : server.getCareServers())
			{
				if (careServerType == Protocols.type(thisServer.getId()) && isInSameArea(thisServer, server))
				{
					builder = ManageProtocolsForServer.SyncServers.newBuilder();
					builder.addServers(thisServer.toProtocolServerInfo());
					syncServersProtocol.setProtoBufMessage(builder.build());

					logger.info("sendThisServerToCareServers, serverId = {}", server.getId());
					ServerDataMS.transmitter.sendToServer(server.getId(), syncServersProtocol);
				}
			}
		}
	}
}
