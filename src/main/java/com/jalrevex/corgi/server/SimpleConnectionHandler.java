/*
 * Connection interceptor that ignores the raw channel-state events and logs the logical connection
 * open and close events with both socket addresses and the remote server ID in hex. On open, when
 * Protocols.type of the remote ID equals 65536 and a login handler is available, it calls
 * serverLogin with this server's type, name, supported protocols and servers of interest. All of
 * these come from overridable getters whose defaults return null, 0 or an empty string, so with
 * the defaults the login call never happens.
 */
package com.jalrevex.corgi.server;

import com.jalrevex.corgi.core.ConnectionEvent;
import com.jalrevex.corgi.core.ConnectionHandler;
import com.jalrevex.corgi.protocol.Protocols;
import com.jalrevex.corgi.server.manageserver.ManageClientHandler;

import java.util.List;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ChildChannelStateEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ConnectionHandler 用以拦截连接事件
 */
public class SimpleConnectionHandler extends ConnectionHandler
{
	private static final Logger logger = LoggerFactory.getLogger(SimpleConnectionHandler.class);

	/**
	 * Empty overrides: these channel-state events are ignored here, and only connectionOpen and
	 * connectionClose do anything.
	 */
	@Override
    public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception
	{
	}
	@Override
    public void channelBound(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception
	{
	}
    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
    }
    @Override
    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
    }
    @Override
    public void channelUnbound(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
    }
    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
    }
    @Override
    public void childChannelOpen(ChannelHandlerContext ctx, ChildChannelStateEvent e) throws Exception {
    }
    @Override
    public void childChannelClosed(ChannelHandlerContext ctx, ChildChannelStateEvent e) throws Exception {
    }

    @Override
	public void connectionOpen(ChannelHandlerContext ctx, ConnectionEvent e) throws Exception
    {
    	// The remote server ID is printed in hex via Integer.toHexString.
    	logger.warn("localAddr=" + ctx.getChannel().getLocalAddress() + " connected remoteAddr=" + ctx.getChannel().getRemoteAddress()+", remoteServerID = "+Integer.toHexString(e.getRemoteServerID()));
        // The null check on getLoginResHandler means a subclass must override it to enable the
        // login call.
        if(65536==Protocols.type(e.getRemoteServerID()) && getLoginResHandler() != null)
        {
            getLoginResHandler().serverLogin(e, getLocalServerType(), getServerName(), getSupportProtocols(), getCareServers());
        }

    }

    @Override
	public void connectionClose(ChannelHandlerContext ctx, ConnectionEvent e) throws Exception 
            {
    	logger.warn("localAddr=" + ctx.getChannel().getLocalAddress() + " disconnected remoteAddr=" + ctx.getChannel().getRemoteAddress()+", remoteServerID = "+Integer.toHexString(e.getRemoteServerID()));
            }

    /**
     * Overridable identity getters; their values feed only the serverLogin call in connectionOpen.
     */
    public ManageClientHandler getLoginResHandler() {return null;}
	public List<Integer> getSupportProtocols(){return null;};
	public List<Integer> getCareServers(){return null;};
	public int          getLocalServerType(){return 0;};
	public String       getServerName(){return "";};
}
