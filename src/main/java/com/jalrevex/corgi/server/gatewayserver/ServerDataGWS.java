/*
 * Process-wide singletons created at class load: the command registry and the client and GM HTTP
 * servers that Main starts.
 */
package com.jalrevex.corgi.server.gatewayserver;

public class ServerDataGWS
{
	public static CmdProcMgr cmdProMgr = new CmdProcMgr();
	public static GatewayHttpServer httpServer = new GatewayHttpServer();
	public static GatewayHttpServerForGM httpServerForGM = new GatewayHttpServerForGM();
}
