package com.jalrevex.corgi.server.authserver.cyaggregate;

import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

/**
 * The handler of one session id check with the CY aggregate platform, attached to its HTTP
 * connection by FutureComplete_Connect_Ex.
 */
public abstract class AbstractCyAggregate_CheckSessionId_HttpHandler extends SimpleChannelUpstreamHandler
{
}
