/*
 * Gives the base connection handler the fixed identity of this server process: its own server
 * type, the one protocol value it supports, the one server type it cares about, and a name read
 * from CommonServerConfig. It also holds the manage-client handler that Main creates, and hands it
 * out through getLoginResHandler. The open and close callbacks only forward to the base class.
 */
package com.jalrevex.corgi.server.gameserver;

import com.jalrevex.corgi.core.ConnectionEvent;
import com.jalrevex.corgi.server.SimpleConnectionHandler;
import com.jalrevex.corgi.server.common.CommonServerConfig;
import com.jalrevex.corgi.server.manageserver.ManageClientHandler;

import java.util.LinkedList;
import java.util.List;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameServerConnectionHandler extends SimpleConnectionHandler
{
	private static final Logger logger = LoggerFactory.getLogger(GameServerConnectionHandler.class);	
	
	/**
	 * Set once by the constructor. Main passes the same GameServerManageClientHandler instance to
	 * GameServer.initialize as well.
	 */
	private ManageClientHandler loginResHandler;
	
	GameServerConnectionHandler(ManageClientHandler loginResHandler)
	{
		
		this.loginResHandler = loginResHandler;
	}

	@Override
	public ManageClientHandler getLoginResHandler()
	{
		return loginResHandler;
	}
	/**
	 * 其他的server所支持的协议
	 */
	@Override
	public List<Integer> getSupportProtocols()
	{
		// A new list is built on each call, so a caller that changes the returned list does not
		// affect later calls.
		List<Integer> supportProtocols = new LinkedList<Integer>();
		supportProtocols.add(196608);
		return supportProtocols;
	}
	
	/**
	 * 当前server所关注的其他服务器的类型
	 */
	@Override
	public List<Integer> getCareServers()
	{
		List<Integer> careProtocols = new LinkedList<Integer>();
		// Like getSupportProtocols, this returns a fresh one-element list on every call.
		careProtocols.add(131072);
		return careProtocols;
	}
	
	@Override
	public int getLocalServerType()
	{
		// This is the same value as the only entry in getSupportProtocols.
		// GameServerManageClientHandler.processServerSync compares against it to skip servers of
		// this same type.
		return 196608;
	}
	
	@Override
	public String getServerName()
	{
		return CommonServerConfig.getInstance().getServerName();
	}
	
	@Override
	public void connectionClose(ChannelHandlerContext ctx, ConnectionEvent e) throws Exception
	{
		// Nothing is added to the base behaviour; the override only passes the call on.
		super.connectionClose(ctx, e);
	}
	
	@Override
	public void connectionOpen(ChannelHandlerContext ctx, ConnectionEvent e) throws Exception
	{
		super.connectionOpen(ctx, e);
	}


}
