package com.jalrevex.corgi.core;

import com.google.protobuf.MessageLite;
import com.jalrevex.corgi.protocol.Protocol;

import java.net.SocketAddress;

import org.jboss.netty.channel.Channel;

/**
 * Knows the protobuf type and the handler of each message id and hands received messages to
 * the handlers.
 */
public interface Controller
{
	/**
	 * Messages of this id are parsed with the parser of this prototype.
	 */
	public void registerMessageLite(int id, MessageLite messageLite);

	public MessageLite getMessageLite(int id);

	public void addHandler(int id, MessageHandlerFactory factory);

	// a message from a connection bound to no player and no known server
	public void sendUpstream(Channel channel, SocketAddress remoteAddress, Protocol message);

	public void sendUpstream(ClientNode sender, Protocol message);

	public void sendUpstream(ServerNode sender, Protocol message);
}
