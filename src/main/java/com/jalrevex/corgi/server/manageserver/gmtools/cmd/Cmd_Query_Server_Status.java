/*
 * Reports the server list for the GM tool. The list starts with a synthetic entry for the manager
 * server itself, built from ManagerAddressConfigMgr's IP and port, and is followed by each server
 * that serverSynchronizer.getServers returns. Everything is serialized under "servers" with code
 * 1.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.common.ManagerAddressConfigMgr;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.corgi.server.manageserver.ServerInfo;

import java.util.ArrayList;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmd_Query_Server_Status extends CmdProc
{
	private static final Logger	logger	= LoggerFactory.getLogger(Cmd_Query_Server_Status.class);

	public Cmd_Query_Server_Status(boolean needLog)
	{
		super.needLog = needLog;
	}

	public Pair<Integer, String> proc(Context ctx) throws Exception
	{
		logger.info("Rev Cmd_Query_Server_Status");
		JSONObject jsonObject = new JSONObject();

		ArrayList<ServerInfo> serverInfos = new ArrayList<ServerInfo>();

		// The manager entry always comes first and uses a fixed id, area 0 and a fixed status, not
		// state read from the synchronizer.
		ServerInfo manager = new ServerInfo();
		manager.setId(65536);
		manager.setName("Manager Server");
		manager.addArea(0);
		manager.setIpForClient(ManagerAddressConfigMgr.getInstance().getManagerServerIP());
		manager.setPortForClient(ManagerAddressConfigMgr.getInstance().getManagerServerPort());
		manager.setStatus(2);
		serverInfos.add(manager);
		// If getServers returns nothing, the list holds only the manager entry.
		for (ServerInfo serverInfo : ServerDataMS.serverSynchronizer.getServers())
			serverInfos.add(serverInfo);

		jsonObject.element("servers", serverInfos);
		return new Pair<>(1, jsonObject.toString());
	}

}
