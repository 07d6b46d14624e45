package com.jalrevex.corgi.core;

import com.google.protobuf.MessageLite;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.Protocols;
import com.jalrevex.corgi.server.manageserver.ManageClientHandler;
import com.jalrevex.corgi.server.manageserver.ServerInfo;

import java.net.SocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFutureListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends messages to channels, to the servers known by server id and to the clients bound to a
 * player. A known server or bound player is the attachment of its channel.
 */
public class Transmitter
{
	private static final Logger logger = LoggerFactory.getLogger(Transmitter.class);

	/**
	 * Knows which servers of a type serve an area; the transmitter asks it where a message goes.
	 */
	public interface AvatarServer
	{
		public int getDstServerByProtocolID(int playerID, int protoType);

		public int getDstServerByServerType(int playerID, int serverType);

		public List<ManageClientHandler.InternalServerNode> getDstServersByServerType(int areaID, int serverType);

		public List<ServerInfo> getGameServers(int areaId);
	}

	private volatile int				localServerID;
	private AvatarServer				avatarServer;
	// serverID, node
	private Map<Integer, ServerNode>	serverNodes	= new ConcurrentHashMap<Integer, ServerNode>();
	// playerID, node
	private Map<Integer, ClientNode>	clientNodes	= new ConcurrentHashMap<Integer, ClientNode>();

	public int getLocalServerID()
	{
		return localServerID;
	}

	public void setLocalServerID(int localServerID)
	{
		this.localServerID = localServerID;
	}

	public void setAvatarServer(AvatarServer avatarServer)
	{
		this.avatarServer = avatarServer;
	}

	/**
	 * From now on messages of this channel come from the server serverID and sendToServer(serverID)
	 * goes to this channel.
	 */
	public void addServerNode(int serverID, Channel channel, SocketAddress remoteAddress)
	{
		ServerNode node = new ServerNode(serverID, channel, remoteAddress);
		channel.setAttachment(node);
		serverNodes.put(serverID, node);
	}

	/**
	 * Binds the channel to the player of clientUID: its messages go to handleClientMessage and
	 * sendToClient(playerID) goes to this channel.
	 */
	public void addClientNode(CorgiUID clientUID, Channel channel)
	{
		ClientNode node = new ClientNode(clientUID, channel);
		channel.setAttachment(node);
		clientNodes.put(clientUID.getPlayerID(), node);
	}

	// the channel is closed; a newer node of the same server or player stays
	void removeNode(Channel channel)
	{
		Object node = channel.getAttachment();
		if (node instanceof ServerNode)
			serverNodes.remove(((ServerNode) node).getServerID(), node);
		else if (node instanceof ClientNode)
			clientNodes.remove(((ClientNode) node).getClientUID().getPlayerID(), node);
	}

	public void send(Channel channel, Protocol message)
	{
		if (channel == null || !channel.isConnected())
		{
			logger.warn("message {} not sent, channel {} is not connected", message.getId(), channel);
			return;
		}

		channel.write(message);
	}

	public void send(Channel channel, int id, MessageLite message)
	{
		Protocol protocol = new Protocol(id);
		protocol.setProtoBufMessage(message);
		send(channel, protocol);
	}

	// the connection is closed once the message is written
	public void sendAndClose(Channel channel, int id, MessageLite message)
	{
		Protocol protocol = new Protocol(id);
		protocol.setProtoBufMessage(message);
		if (channel != null && channel.isConnected())
			channel.write(protocol).addListener(ChannelFutureListener.CLOSE);
	}

	public void sendToClient(ClientNode clientNode, Protocol message)
	{
		send(clientNode.getChannel(), message);
	}

	public void sendToClient(ClientNode clientNode, int id, MessageLite message)
	{
		send(clientNode.getChannel(), id, message);
	}

	// a player without a bound connection gets nothing
	public void sendToClient(int playerID, Protocol message)
	{
		ClientNode node = clientNodes.get(playerID);
		if (node != null)
			sendToClient(node, message);
	}

	// every bound client of this server
	public void sendToClients(int areaId, Protocol message)
	{
		for (ClientNode node : clientNodes.values())
			sendToClient(node, message);
	}

	public void sendToServer(ServerNode serverNode, Protocol message)
	{
		send(serverNode.getChannel(), message);
	}

	public void sendToServer(ServerNode serverNode, int id, MessageLite message)
	{
		send(serverNode.getChannel(), id, message);
	}

	public void sendToServer(int serverID, Protocol message)
	{
		ServerNode node = serverNodes.get(serverID);
		if (node == null)
		{
			logger.warn("message {} not sent, server 0x{} is not connected", message.getId(), Integer.toHexString(serverID));
			return;
		}

		sendToServer(node, message);
	}

	// every connected server of this type
	public void sendToServers(int serverType, Protocol message)
	{
		for (ServerNode node : serverNodes.values())
		{
			if (Protocols.type(node.getServerID()) == serverType)
				sendToServer(node, message);
		}
	}

	/**
	 * To the servers of this type that serve the area, as the avatar server knows them.
	 */
	public void sendToServerForManager(int serverType, Protocol message, int areaId)
	{
		List<ManageClientHandler.InternalServerNode> nodes = avatarServer == null ? null : avatarServer.getDstServersByServerType(areaId, serverType);
		if (nodes == null)
		{
			logger.warn("message {} not sent, no server of type 0x{} in area {}", message.getId(), Integer.toHexString(serverType), areaId);
			return;
		}

		for (ManageClientHandler.InternalServerNode node : nodes)
			sendToServer(node.getServerID(), message);
	}
}
