/*
 * Handles a server's registration request, message 0x00015001. It reloads both configuration
 * managers and looks the server up by name. If the name is found, it fills a ServerInfo with
 * addresses from the XML config and the config's server id, registers it with the transmitter and
 * the synchronizer, and replies with configs, areas and stream objects. An unknown name gets
 * result 0x00015002 straight on the channel. The record stays in the logging-in state, so other
 * servers only learn of it once ServerLoginConfirmHandler marks it normal.
 */
package com.jalrevex.corgi.server.manageserver;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.protocol.ManageProtocolsForServer;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.DBServerConfigMgr;
import com.jalrevex.corgi.server.common.ServerConfigParser;
import com.jalrevex.gamedata.managerconfig.ManagerServerConfigMgr;
import com.jalrevex.gamedata.managerconfig.ServerConfig;

import java.net.SocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.dom4j.DocumentException;
import org.jboss.netty.channel.Channel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务器注册请求处理器.
 */
public class ServerLoginHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(ServerLoginHandler.class);

	@Override
	public HandlerAction handleMessage(Channel channel, SocketAddress remoteAddress, Protocol message)
	{
		if (message.getId() == 0x00015001)
		{
			logger.info("receive ServerLoginHandler, remoteAddress = {}", remoteAddress.toString());

			ManageProtocolsForServer.ServerLoginReq request = (ManageProtocolsForServer.ServerLoginReq) message.getProtoBufMessage();
			ManageProtocolsForServer.ServerLoginRes.Builder builder = ManageProtocolsForServer.ServerLoginRes.newBuilder();
			Protocol serverLoginResProtocol = new Protocol(0x00015002);

			logger.error("Server login ServerName = {}", request.getServerName());
			//  记录服务器信息
			ServerInfo serverInfo = new ServerInfo();
			serverInfo.setName(request.getServerName());
			serverInfo.setStatus(ServerInfo.SERVER_STATUS_LOGINING);
			serverInfo.setSupportProtocols(request.getSupportProtocolTypesList());
			serverInfo.setCareServers(request.getCareServersList());

			// 更新配置内容
			ManagerServerConfigMgr.getInstance().reload();
			DBServerConfigMgr.getInstance().reload();

			ManagerServerConfigMgr managerServerMgr = ManagerServerConfigMgr.getInstance();

			ServerConfig serverConfig = managerServerMgr.getServer(request.getServerName());

			// Runs after the reload so that the areas of servers already registered are recomputed
			// from the fresh area config before the new one joins.
			ServerDataMS.serverSynchronizer.refreshServers();

			if (null != serverConfig)
			{
				ServerConfigParser parser = null;
				try
				{
					parser = new ServerConfigParser(serverConfig.getServerConfig());
				}
				catch (DocumentException ex)
				{
					logger.error("create ServerConfigParser failed, cfg: \n{}\n{}",
						serverConfig.getServerConfig(), ExceptionUtils.getStackTrace(ex));
					// A config that fails to parse ends handling with no reply and nothing
					// registered.
					return HandlerAction.TERMINAL;
				}

				// Each address key is optional; an absent key leaves the ServerInfo default of
				// null or 0.
				if (parser.isExist("IPForServer"))
				{
					serverInfo.setIPForServer(parser.parseStr("IPForServer"));
				}

				if (parser.isExist("PortForServer"))
				{
					serverInfo.setPortForServer(parser.parseInt("PortForServer"));
				}

				if (parser.isExist("IPForClient"))
				{
					serverInfo.setIpForClient(parser.parseStr("IPForClient"));
				}

				if (parser.isExist("PortForClient"))
				{
					serverInfo.setPortForClient(parser.parseInt("PortForClient"));
				}

				// The id must be set before setServersInSameArea, which matches the area lists
				// against getId; otherwise the default id 0 would be compared.
				serverInfo.setId(serverConfig.getServerID());
				setServersInSameArea(builder, serverInfo);

				// 注册服务器；
				ServerDataMS.transmitter.addServerNode(serverInfo.getId(), channel, remoteAddress);
				ServerDataMS.serverSynchronizer.addServer(serverInfo);

				builder.setDbServerCfg(DBServerConfigMgr.getInstance().asXML());
				builder.setId(serverInfo.getId());
				builder.setCfg(serverConfig.getServerConfig());
				builder.setResult(0x00015001);
				builder.setTimeZone(managerServerMgr.getTimeZone());

				// Every entry of the config map under key 1 becomes a named StreamObject in the
				// reply; key 2 is read only for the client objects below.
				for (Map.Entry<String, String> entry : ConfigMgr.getInstance().getAllServerConfigs().get(1).entrySet())
				{
					String fileName = entry.getKey();
					ManageProtocolsForServer.StreamObject.Builder tmp = ManageProtocolsForServer.StreamObject.newBuilder();
					tmp.setName(fileName);
					tmp.setStreamBuffer(entry.getValue());
					builder.addStreamObjects(tmp.build());
				}

				// Only a request whose id equals 196608 also gets its area id and the key-2
				// entries as client objects.
				if (request.getId() == 196608)
				{
					int areaId = managerServerMgr.getAreaIdByServerId(serverConfig.getServerID());
					builder.setAreaId(areaId);
					for (Map.Entry<String, String> entry : ConfigMgr.getInstance().getAllServerConfigs().get(2).entrySet())
					{
						ManageProtocolsForServer.StreamObject.Builder tmp = ManageProtocolsForServer.StreamObject.newBuilder();
						tmp.setName(entry.getKey());
						tmp.setStreamBuffer(entry.getValue());
						builder.addClientObjects(tmp.build());
					}
				}

				serverLoginResProtocol.setProtoBufMessage(builder.build());
				// Sent by the id registered above, unlike the failure reply, which goes straight
				// to the channel because no node is registered for an unknown name.
				ServerDataMS.transmitter.sendToServer(serverInfo.getId(), serverLoginResProtocol);
			}
			else
			{
				builder.setResult(0x00015002);
				serverLoginResProtocol.setProtoBufMessage(builder.build());
				ServerDataMS.transmitter.send(channel, 0x00015002, builder.build());
			}
		}
		return HandlerAction.TERMINAL;
	}

	/**
	 * For each area in the config, lists all of its server ids, but only areas that contain this
	 * server are recorded on serverInfo and added to the reply. With areas {1: [10, 11], 2: [12]}
	 * and id 11, area 1 goes out with ids 10 and 11, and area 2 is dropped.
	 */
	private void setServersInSameArea(ManageProtocolsForServer.ServerLoginRes.Builder builder, ServerInfo serverInfo)
	{
		// key : areaID  value: serverIDs;
		HashMap<Integer, List<Integer>> areasInfo = ManagerServerConfigMgr.getInstance().getServersByArea();

		for (Map.Entry<Integer, List<Integer>> entry : areasInfo.entrySet())
		{
			ManageProtocolsForServer.AreaServerInfo.Builder aeraServersBuilder = ManageProtocolsForServer.AreaServerInfo.newBuilder();
			aeraServersBuilder.setAreaID(entry.getKey());

			boolean inThisArea = false;

			for (Integer _serverID : entry.getValue())
			{
				aeraServersBuilder.addServerIDs(_serverID);
				if (_serverID == serverInfo.getId())
				{
					inThisArea = true;
				}
			}

			if(inThisArea)
			{
				serverInfo.addArea(entry.getKey());
				builder.addAreaServerInfos(aeraServersBuilder);
			}
		}
	}

}
