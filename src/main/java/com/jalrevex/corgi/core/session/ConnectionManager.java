package com.jalrevex.corgi.core.session;

import com.jalrevex.corgi.core.net.Connection;
import com.jalrevex.corgi.core.net.handler.AbstractMessageInitializer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the message initializer and the clients' virtual connections by role id.
 */
public class ConnectionManager
{
	private static final ConnectionManager instance = new ConnectionManager();

	private volatile AbstractMessageInitializer msgInitializer;
	private final Map<Integer, Connection> clientVirtualConnections = new ConcurrentHashMap<>();

	private ConnectionManager()
	{
	}

	public static ConnectionManager getInstance()
	{
		return instance;
	}

	/**
	 * Null until the network layer sets it, as in tests.
	 */
	public AbstractMessageInitializer getMsgInitializer()
	{
		return msgInitializer;
	}

	public void setMsgInitializer(AbstractMessageInitializer msgInitializer)
	{
		this.msgInitializer = msgInitializer;
	}

	public Connection getClientVirtualConnection(int roleId)
	{
		return clientVirtualConnections.get(roleId);
	}

	public void addClientVirtualConnection(int roleId, Connection connection)
	{
		clientVirtualConnections.put(roleId, connection);
	}
}
