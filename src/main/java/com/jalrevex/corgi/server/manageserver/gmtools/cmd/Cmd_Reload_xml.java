/*
 * Reloads configuration on the manager server and pushes it to other servers. It reloads the
 * manager and DB-server config managers, then loads all XML and client config through ConfigMgr,
 * returning code 0 if either load fails. It then re-initialises area and common config and marks
 * each known server's version state as 1. The server-config and client-config streams are packed
 * into one ReloadConfigReq, which is sent once to server type 131072 and once per area to each
 * server of type 196608. Returns code 2 on success.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.protocol.ManageProtocolsForServer;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.common.DBServerConfigMgr;
import com.jalrevex.corgi.server.manageserver.ConfigMgr;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.corgi.server.manageserver.ServerInfo;
import com.jalrevex.gamedata.area.AreaConfigMgr;
import com.jalrevex.gamedata.commonconfig.CommonConfigMgr;
import com.jalrevex.gamedata.managerconfig.ManagerServerConfigMgr;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmd_Reload_xml extends CmdProc
{
	private static final Logger	logger	= LoggerFactory.getLogger(Cmd_Reload_xml.class);

	public Cmd_Reload_xml(boolean needLog)
	{
		super.needLog = needLog;
	}

	public Pair<Integer, String> proc(Context ctx) throws Exception
	{
		logger.info("web RELOAD_XML, kickPlayer :{}", ctx.paramList.get("KICKEDPLAYER"));
		int protocol = 86021;
		ManageProtocolsForServer.ReloadConfigReq.Builder builder = ManageProtocolsForServer.ReloadConfigReq.newBuilder();
		Protocol reloadConfigReqProtocol = new Protocol(protocol);

		// 是否踢玩家下线
		if (ctx.paramList.get("KICKEDPLAYER") != null)
			builder.setIsNeedAddVersion(Boolean.valueOf(ctx.paramList.get("KICKEDPLAYER")));
		else
			builder.setIsNeedAddVersion(false);

		// ISSERVERCONFIG defaults to true when absent. Boolean.valueOf is true only for "true" in
		// any letter case, so any other value gives false.
		if (ctx.paramList.get("ISSERVERCONFIG") != null)
			builder.setIsServerConfig(Boolean.valueOf(ctx.paramList.get("ISSERVERCONFIG")));
		else
			builder.setIsServerConfig(true);

		ManagerServerConfigMgr.getInstance().reload();
		DBServerConfigMgr.getInstance().reload();

		// A failed load returns before any version state changes or sends, but the manager and
		// DB-server config managers have already been reloaded by then.
		if (!ConfigMgr.getInstance().loadAllXml())
		{
			return new Pair<>(0, "reload xml config error.");
		}
		if (!ConfigMgr.reloadClientConfig())
		{
			return new Pair<>(0, "reload client config error.");
		}
		ConfigMgr configMgr = ConfigMgr.getInstance();
		AreaConfigMgr.getInstance().init();
		logger.warn("reload XML whitelist : {}", AreaConfigMgr.getInstance().getWhiteIpRanges());
		CommonConfigMgr.getInstance().init();

		// Version states are set on the synchronizer's ServerInfo objects before the request is
		// sent.
		for (ServerInfo serverInfoOld : ServerDataMS.serverSynchronizer.getServers())
		{
			serverInfoOld.setVersionState(1);
		}
		// Each entry of the config map under key 1 becomes a stream object named by its key with
		// the map value as buffer. HashMap iteration gives no fixed order.
		for (Map.Entry<String, String> entry : ((HashMap<String, String>) (configMgr.getAllServerConfigs().get(1))).entrySet())
		{
			String fileName = entry.getKey();
			ManageProtocolsForServer.StreamObject.Builder tmp = ManageProtocolsForServer.StreamObject.newBuilder();
			tmp.setName(fileName);
			tmp.setStreamBuffer(entry.getValue());

			builder.addStreamObjects(tmp.build());
		}

		// Entries under key 2 go into the client objects list instead, in the same name/buffer
		// form.
		for (Map.Entry<String, String> entry : ((HashMap<String, String>) (configMgr.getAllServerConfigs().get(2))).entrySet())
		{
			ManageProtocolsForServer.StreamObject.Builder tmp = ManageProtocolsForServer.StreamObject.newBuilder();
			tmp.setName(entry.getKey());
			tmp.setStreamBuffer(entry.getValue());

			builder.addClientObjects(tmp.build());
		}

		reloadConfigReqProtocol.setProtoBufMessage(builder.build());
		// The same built protocol object is reused for this send and for every per-area send
		// below.
		ServerDataMS.transmitter.sendToServers(131072, reloadConfigReqProtocol);

		for (Map.Entry<Integer, ServerInfo> entry : ServerDataMS.serverSynchronizer.getServersCopy().entrySet())
		{
			if (entry.getValue().getType() == 196608)
			{
				// One send is made per listed area, so a matching server with three areas receives
				// the request three times.
				for (Integer areaId : entry.getValue().getAreas())
				{
					ServerDataMS.transmitter.sendToServerForManager(196608, reloadConfigReqProtocol, areaId);
				}
			}
		}

		return new Pair<>(2, "Success");
	}

}
