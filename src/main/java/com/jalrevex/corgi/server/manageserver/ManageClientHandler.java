/*
 * Runs on a server that logs in to the manage server, and keeps the routing tables built from the
 * manage server's replies. handleServerMessage dispatches on message id: 86018 seeds caredServers
 * with a node per server ID in each area and then finishes or confirms the login, 86020 adds newly
 * reported nodes and attaches or clears their ServerInfo by status, and 86021 passes reload data
 * to a hook. The getDst* and getGameServers lookups read caredServers and protocol2ServerTypeMap,
 * so they return null or 0 until those messages have arrived. serverLogin sends the 86017 request,
 * and serverLoginConfirm sends the 86019 reply.
 */
package com.jalrevex.corgi.server.manageserver;

import com.jalrevex.corgi.core.ConnectionEvent;
import com.jalrevex.corgi.core.CorgiUID;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.core.Transmitter;
import com.jalrevex.corgi.gameconfiguration.AreaData;
import com.jalrevex.corgi.protocol.ManageProtocolsForServer;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.Protocols;
import com.jalrevex.corgi.server.common.BaseServerData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jboss.netty.channel.Channel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves the Transmitter.AvatarServer lookups from caredServers, which is filled only by incoming
 * manage-server messages.
 */
public class ManageClientHandler extends MessageHandler implements Transmitter.AvatarServer
{
	private static final Logger logger = LoggerFactory.getLogger(ManageClientHandler.class);

	private Transmitter transmitter;

	/**
	 * Used only by the three-argument serverLogin overload; the one-argument constructor makes
	 * both lists empty.
	 */
	private List<Integer> supportProtocols;
	private List<Integer> careProtocols;

	// 协议到服务器配置表
	private ConcurrentHashMap<Integer, Integer> protocol2ServerTypeMap;

	/**
	 * Maps areaID to server type (Protocols.type of a server ID) to nodes. A node is added with a
	 * null ServerInfo and gets one only when a sync reports that server with status 2.
	 */
	private ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, List<InternalServerNode>>> caredServers;

	/**
	 * Each implementation accepts servers of one type only, and getServer returns null when it
	 * holds none.
	 */
	protected interface ServersSuppportedSameProtocol
	{
		public boolean addServer(ServerInfo server);

		public ServerInfo getServer(CorgiUID clientUID);

		public void removeServer(ServerInfo server);

		public int getServerCount();
	}

	/**
	 * Pairs a server ID with its latest ServerInfo; the ServerInfo is null until a sync with
	 * status 2 and is set back to null by status 3.
	 */
	public class InternalServerNode
	{
		private int serverID;
		private ServerInfo serverInfo;

		public int getServerID()
		{
			return serverID;
		}

		protected void setServerID(int serverID)
		{
			this.serverID = serverID;
		}

		public ServerInfo getServerInfo()
		{
			return serverInfo;
		}

		protected void setServerInfo(ServerInfo serverInfo)
		{
			this.serverInfo = serverInfo;
		}

	}

	// 普通服务器列表, 轮询提供服务
	protected class NormalServersSuppportedSameProtocol implements ServersSuppportedSameProtocol
	{
		CopyOnWriteArrayList<ServerInfo> servers;
		/**
		 * Position of the last server returned; it is not reset when the list changes, and the
		 * modulo in getServer keeps it in range.
		 */
		int index;
		int serverType;

		protected NormalServersSuppportedSameProtocol()
		{
			super();
			this.servers = new CopyOnWriteArrayList<ServerInfo>();
			this.index = 0;
			this.serverType = 0;
		}

		@Override
		public boolean addServer(ServerInfo server)
		{
			// A serverType of 0 means no server has been added yet, so the first server fixes the
			// type and any later server of another type is refused with false.
			if (serverType == 0)
				serverType = server.getType();
			else if (serverType != server.getType())
				return false;

			// Also returns false if an equal ServerInfo is already in the list.
			return servers.addIfAbsent(server);
		}

		@Override
		public ServerInfo getServer(CorgiUID clientUID)
		{
			if (servers.size() > 0)
			{
				// The index is advanced before it is read. With 3 servers and index 0, successive
				// calls return elements 1, 2, 0, 1 and so on.
				index = (index + 1) % servers.size();
				return servers.get(index);
			}
			else
				return null;
		}

		@Override
		public void removeServer(ServerInfo server)
		{
			// Matches by ID rather than by equals, so a different ServerInfo object with the same
			// ID still removes the stored one.
			for (ServerInfo _server : servers)
			{
				if (_server.getId() == server.getId())
				{
					servers.remove(_server);
					break;
				}
			}
		}

		@Override
		public int getServerCount()
		{
			return servers.size();
		}
	}

	// Game服务器列表, 按服务器ID存储
	protected class GameServers implements ServersSuppportedSameProtocol
	{
		ConcurrentHashMap<Integer, ServerInfo> servers;
		int index;
		int serverType;

		protected GameServers()
		{
			super();
			this.servers = new ConcurrentHashMap<Integer, ServerInfo>();
			this.index = 0;
			this.serverType = 0;
		}

		@Override
		public boolean addServer(ServerInfo server)
		{
			if (serverType == 0)
				serverType = server.getType();
			else if (serverType != server.getType())
				return false;

			// On a duplicate ID the first ServerInfo is kept and false is returned.
			return servers.putIfAbsent(server.getId(), server) == null;
		}

		@Override
		public ServerInfo getServer(CorgiUID clientUID)
		{
			// Takes a snapshot of the map values on each call, so the round-robin order follows
			// the map's iteration order at that moment.
			List<ServerInfo> list = new ArrayList<ServerInfo>(servers.values());
			if (list.size() > 0)
			{
				index = (index + 1) % list.size();
				return list.get(index);
			}
			else
				return null;
		}

		@Override
		public void removeServer(ServerInfo server)
		{
			servers.remove(server.getId());
		}

		@Override
		public int getServerCount()
		{
			return servers.size();
		}
	}

	// Interface服务器列表
	protected class InterfaceServers extends GameServers
	{
	}

	public ManageClientHandler(Transmitter transmitter)
	{
		// Both protocol lists start empty, so the short serverLogin overload then advertises no
		// protocols and no cared servers.
		this(transmitter, new LinkedList<Integer>(), new LinkedList<Integer>());
	}

	public ManageClientHandler(Transmitter transmitter, List<Integer> supportProtocols, List<Integer> careProtocols)
	{
		this.transmitter = transmitter;
		this.supportProtocols = supportProtocols;
		this.careProtocols = careProtocols;
		protocol2ServerTypeMap = new ConcurrentHashMap<Integer, Integer>();
		caredServers = new ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, List<InternalServerNode>>>();
	}

	@Override
	public MessageHandler.HandlerAction handleServerMessage(ServerNode sender, Protocol message)
	{
		// Login response. Every area listed in it gets a fresh map, which replaces anything an
		// earlier message had stored for that area.
		if (message.getId() == 86018)
		{
			ManageProtocolsForServer.ServerLoginRes request = (ManageProtocolsForServer.ServerLoginRes) message
					.getProtoBufMessage();

			//	初始化areaID 到哪些服务器的映射数据
			for (ManageProtocolsForServer.AreaServerInfo areaServerInfo : request.getAreaServerInfosList())
			{
				ConcurrentHashMap<Integer, List<InternalServerNode>> areaServers = new ConcurrentHashMap<Integer, List<InternalServerNode>>();
				int areaID = areaServerInfo.getAreaID();
				caredServers.put(areaID, areaServers);
				for (Integer serverID : areaServerInfo.getServerIDsList())
				{
					// Server IDs are grouped by their type, so getDstServerByServerType can pick
					// among servers of one type.
					List<InternalServerNode> servers = areaServers.get(Protocols.type(serverID));
					if (servers == null)
					{
						servers = new ArrayList<InternalServerNode>();
						areaServers.put(Protocols.type(serverID), servers);
					}

					InternalServerNode tempServerNode = new InternalServerNode();
					tempServerNode.setServerID(serverID);
					// The ServerInfo stays null until an 86020 sync reports this server with
					// status 2.
					tempServerNode.setServerInfo(null);
					servers.add(tempServerNode);
				}
			}

			//本地服务器ID未设置时为首次登录，否则为重连接
			if (BaseServerData.transmitter.getLocalServerID() <= 0)
			{
				processServerLoginRes(sender, request.getResult(), request.getId(), request.getCfg(),
						request.getDbServerCfg(), request.getStreamObjectsList(), request.getClientObjectsList(),
						request.getAreaId(), request.getTimeZone());
			}
			else
			{
				logger.warn("server relogin localAddress={}, remoteAddress={}", sender.getChannel().getLocalAddress(),
						sender.getRemoteAddress());
				// On a relogin the stored ID is kept and only the confirm with status 2 is sent
				// back.
				serverLoginConfirm(sender.getServerID(), 2);
			}
		}
		else if (message.getId() == 86020)
		{
			ManageProtocolsForServer.SyncServers request = (ManageProtocolsForServer.SyncServers) message
					.getProtoBufMessage();

			// Collects every reported server for processServerSync, whatever its status.
			List<ServerInfo> servers = new LinkedList<ServerInfo>();
			//	关注的服务器重新建立数据结构来存储
			for (ManageProtocolsForServer.ServerInfo serverInfo : request.getServersList())
			{
				int serverID = serverInfo.getId();
				for (Integer area : serverInfo.getSupportAreasList())
				{
					//保证caredServers包含该area
					if (false == caredServers.containsKey(area))
					{
						ConcurrentHashMap<Integer, List<InternalServerNode>> areaServers = new ConcurrentHashMap<Integer, List<InternalServerNode>>();
						caredServers.put(area, areaServers);
					}

					ConcurrentHashMap<Integer, List<InternalServerNode>> areaServers = caredServers.get(area);

					List<InternalServerNode> serverNodes = areaServers.get(Protocols.type(serverID));
					if (serverNodes == null)
					{
						serverNodes = new ArrayList<InternalServerNode>();
						areaServers.put(Protocols.type(serverID), serverNodes);
					}

					boolean bFindSameServerID = false;
					for (InternalServerNode _tempServerNode : serverNodes)
					{
						if (_tempServerNode.getServerID() == serverID)
						{
							bFindSameServerID = true;
							break;
						}
					}

					if (!bFindSameServerID)
					{
						InternalServerNode tempServerNode = new InternalServerNode();
						tempServerNode.setServerID(serverID);
						tempServerNode.setServerInfo(null);
						serverNodes.add(tempServerNode);
					}
				}
			}

			// Second pass: it runs after the first pass, so the nodes it updates already exist. It
			// covers every area that holds a node with this ID.
			for (ManageProtocolsForServer.ServerInfo serverInfo : request.getServersList())
			{

				ServerInfo _serverInfo = new ServerInfo(serverInfo);
				servers.add(_serverInfo);

				// 初始化协议映射表
				for (Integer protocolType : serverInfo.getSupportProtocolTypesList())
					protocol2ServerTypeMap.put(protocolType, _serverInfo.getType());

				//更新 caredServers 数据
				for( Map.Entry<Integer, ConcurrentHashMap<Integer, List<InternalServerNode>>> entry : caredServers.entrySet() )
				{
					ConcurrentHashMap<Integer, List<InternalServerNode>> areaServers = entry.getValue();
					
					List<InternalServerNode> serverNodes = areaServers.get(_serverInfo.getType());
					if( serverNodes == null )
					{
						continue;
					}
					
					for( InternalServerNode tempServerNode : serverNodes )
					{
						if( tempServerNode.getServerID() == _serverInfo.getId() )
						{
							// Status 2 attaches the info, status 3 detaches it, and any other
							// status leaves the node's current ServerInfo unchanged.
							if( _serverInfo.getStatus() == 2 )
							{
								tempServerNode.setServerInfo( _serverInfo );
							}
							else if( _serverInfo.getStatus() == 3 )
							{
								tempServerNode.setServerInfo(null);
							}
						}
					}
				}

			}

			processServerSync(servers);
		}
		else if (message.getId() == 86021)
		{
			ManageProtocolsForServer.ReloadConfigReq request = (ManageProtocolsForServer.ReloadConfigReq) message
					.getProtoBufMessage();

			processReloadConfigRes(sender.getChannel(), request.getStreamObjectsList(), request.getClientObjectsList(), request.getIsNeedAddVersion(), request.getIsServerConfig());
		}

		// Returns TERMINAL for every message id, including ids that no branch handles.
		return HandlerAction.TERMINAL;
	}

	
	/**
	 * 服务器连接时的回调
	 * @param sender 发送消息的连接节点
	 * @param result 验证结果
	 * @param serverID 自己的服务器ID
	 * @param ServerConfig 服务器配置
	 * @param dbServerCfg DB服务器配置
	 * @param serverStreamObjects Stream数据
	 * @param clientsObjects Clients数据
	 * @param areaId 服务器区域ID
	 * @param tiemZone 服务器所在时区
	 */
	public void processServerLoginRes(ServerNode sender, int result, int serverID, String ServerConfig,
			String dbServerCfg, List<ManageProtocolsForServer.StreamObject> serverStreamObjects,
			List<ManageProtocolsForServer.StreamObject> clientsObjects, int areaId, int tiemZone)
	{
		logger.info("serverID = 0x{}", Integer.toHexString(serverID));

		// Only a result of 0 stores the assigned ID and sends the confirm; any other result is
		// only logged.
		if (result == 0)
		{
			transmitter.setLocalServerID(serverID);

			// The confirm goes to the server that sent the response, identified by the sender's
			// server ID.
			serverLoginConfirm(sender.getServerID(), 2);
		}
	}

	/**
	 * Empty here. It is called after caredServers and protocol2ServerTypeMap have been updated for
	 * the sync.
	 */
	public void processServerSync(List<ServerInfo> servers)
	{

	}

	public void processReloadConfigRes(Channel channel, List<ManageProtocolsForServer.StreamObject> serverStreamObjects,
			List<ManageProtocolsForServer.StreamObject> clientsObjects, boolean needAddVersion, boolean isServerConfig)
	{

	}
	
	/**
	 * Builds and sends an 86017 login request on the connection's channel. The id field carries
	 * serverType, and a null careServers list adds no cared servers.
	 */
	public void serverLogin(ConnectionEvent ce, int serverType, String serverName, List<Integer> supportProtocols,
			List<Integer> careServers)
	{
		ManageProtocolsForServer.ServerLoginReq.Builder builder = ManageProtocolsForServer.ServerLoginReq.newBuilder();
		Protocol serverLoginReqProtocol = new Protocol(86017);

		// build protocol
		builder.setId(serverType);
		builder.setServerName(serverName);
		for (Integer protocolID : supportProtocols)
			builder.addSupportProtocolTypes(protocolID);
		if (null != careServers)
		{
			for (Integer server : careServers)
			{
				builder.addCareServers(server);
			}
		}

		serverLoginReqProtocol.setProtoBufMessage(builder.build());
		transmitter.send(ce.getChannel(), serverLoginReqProtocol);
	}

	public void serverLogin(ConnectionEvent ce, int serverType, String serverName)
	{
		serverLogin(ce, serverType, serverName, supportProtocols, careProtocols);
	}

	/**
	 * Sends an 86019 message that carries only the status, addressed by server ID through the
	 * transmitter.
	 */
	public void serverLoginConfirm(int manageServerId, int status)
	{
		ManageProtocolsForServer.ServerLoginConfirm.Builder builder = ManageProtocolsForServer.ServerLoginConfirm
				.newBuilder();
		Protocol serverLoginConfirmProtocol = new Protocol(86019);

		// build protocol
		builder.setStatus(status);

		serverLoginConfirmProtocol.setProtoBufMessage(builder.build());
		transmitter.sendToServer(manageServerId, serverLoginConfirmProtocol);
	}

	@Override
	public List<InternalServerNode> getDstServersByServerType( int areaID, int serverType )
	{
		// Returns null both when the area is unknown and when the area has no servers of that
		// type.
		ConcurrentHashMap<Integer, List<InternalServerNode>> areaServers = caredServers.get(areaID);
		if( areaServers == null )	//本区域不存在
		{
			return null;
		}
		
		List<InternalServerNode> servers = areaServers.get(serverType);
		return servers;
	}
	
	@Override
	public int getDstServerByServerType( int playerID, int serverType )
	{
		// An unset area ID is only logged; the lookup below still runs with it and usually yields
		// 0.
		if( AreaData.getAreaId() == -1 )
		{
			logger.error( "getDstServerByServerType error : bad AreaData.areaId" );
		}
		
		ConcurrentHashMap<Integer, List<InternalServerNode>> areaServers = caredServers.get(AreaData.getAreaId());
		if( areaServers == null )
		{
			return 0;
		}

		List<InternalServerNode> servers = areaServers.get(serverType);
		if( servers == null || servers.size() == 0 )
		{
			return 0;
		}

		// Picks a node by playerID modulo the node count, so a player maps to the same node while
		// the count holds. For example, playerID 12 with 5 nodes gives index 2. If that node has
		// no ServerInfo the result is 0, and no other node is tried.
		int index = playerID % servers.size();
		ServerInfo serverInfo = servers.get(index).getServerInfo();
		if( null == serverInfo )
		{
			return 0;
		}

		return serverInfo.getId();
	}

	@Override
	public int getDstServerByProtocolID(int playerID, int protoType)
	{
		// The incoming id is reduced with Protocols.type before the lookup. The result is 0 when
		// no sync has mapped that protocol type to a server type.
		Integer serverType = protocol2ServerTypeMap.get(Protocols.type( protoType ));

		if (serverType == null)
			return 0;

		return getDstServerByServerType(playerID, serverType);
	}

	@Override
	public List<ServerInfo> getGameServers( int areaId )
	{
		ConcurrentHashMap<Integer, List<InternalServerNode>> areaServers = caredServers.get(areaId);
		if( areaServers == null )
		{
			return null;
		}

		// Returns one entry per node of type 196608 in list order; an entry is null for a node not
		// yet reported with status 2.
		List<InternalServerNode> serverNodes = areaServers.get(196608);
		if( serverNodes == null || serverNodes.size() == 0 )
		{
			return null;
		}

		List<ServerInfo> interfaceServerInfos = new ArrayList<ServerInfo>();
		for( InternalServerNode iServerNode : serverNodes )
		{
			interfaceServerInfos.add(iServerNode.serverInfo);
		}

		return interfaceServerInfos;
	}

	public int getDestinationServer(CorgiUID clientUID, int protocolID)
	{
		// Routes by the client's player ID, so a client keeps reaching the same server as long as
		// the node lists do not change.
		return getDstServerByProtocolID(clientUID.getPlayerID(), protocolID);
	}
}
