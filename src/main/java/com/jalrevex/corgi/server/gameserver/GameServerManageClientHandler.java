/*
 * Handles the manage server's replies for this game server. The login response is where the real
 * startup happens. It loads the client and server configuration files sent in the reply, then
 * builds the database cluster and starts the background worker threads. It brings up the player,
 * name, robot, zentia and activity managers in a fixed order, queues players whose power must be
 * recalculated, and opens the server and client ports. Only after both ports open does it confirm
 * the login. Sync messages make it connect to other started servers, and reload messages
 * hot-reload the configuration files and answer with a result code.
 */
package com.jalrevex.corgi.server.gameserver;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GameConfigContainer;

import com.jalrevex.combat.algorithm.CombatAlgorithm;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.gameconfiguration.AreaData;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.gameconfiguration.KodThreadName;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.protocol.ManageProtocolsForServer.ReloadConfigRes;
import com.jalrevex.corgi.protocol.ManageProtocolsForServer.StreamObject;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.ServerReconnect;
import com.jalrevex.corgi.server.common.CommonServerConfig;
import com.jalrevex.corgi.server.common.DBCluster;
import com.jalrevex.corgi.server.common.ServerConfigParser;
import com.jalrevex.corgi.server.common.Statistics;
import com.jalrevex.corgi.server.common.StatisticsRunnable;
import com.jalrevex.corgi.server.common.StreamLoaderDispatchMgr;
import com.jalrevex.corgi.server.common.TableSelect;
import com.jalrevex.corgi.server.common.ZipUtil;
import com.jalrevex.corgi.server.dbclient.KodLog;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityMgr;
import com.jalrevex.corgi.server.gameserver.arena.data.ArenaManager;
import com.jalrevex.corgi.server.gameserver.arena.thread.ArenaGradeRunnable;
import com.jalrevex.corgi.server.gameserver.assistant.AssisantHelper;
import com.jalrevex.corgi.server.gameserver.assistant.thread.AssistantNotifyRunnable;
import com.jalrevex.corgi.server.gameserver.assistant.thread.ObserverRunnable;
import com.jalrevex.corgi.server.gameserver.assistant.thread.PlayerTimerRunnable;
import com.jalrevex.corgi.server.gameserver.authtoken.thread.CleanerRunnable;
import com.jalrevex.corgi.server.gameserver.chat.thread.BroadcastWorldMessageRunnable;
import com.jalrevex.corgi.server.gameserver.config.ConfigStore;
import com.jalrevex.corgi.server.gameserver.cumulative.thread.CumulativeRunnable;
import com.jalrevex.corgi.server.gameserver.goods.data.counter.AllPlayerGiftCounterMgr;
import com.jalrevex.corgi.server.gameserver.marquee.thread.BroadcastFlowMessageRunnable;
import com.jalrevex.corgi.server.gameserver.robot.data.RobotManager;
import com.jalrevex.corgi.server.gameserver.thread.CachePlayerRunnable;
import com.jalrevex.corgi.server.gameserver.thread.CalPowerRunnable;
import com.jalrevex.corgi.server.gameserver.thread.GSOnlineKodLogRunnable;
import com.jalrevex.corgi.server.gameserver.zentia.data.ZentiaMgr;
import com.jalrevex.corgi.server.manageserver.ManageClientHandler;
import com.jalrevex.corgi.server.manageserver.ServerInfo;
import com.jalrevex.datatrans.logic.DataManager;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfig;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.commonconfig.CommonConfig;
import com.jalrevex.gamedata.commonconfig.CommonConfigMgr;
import com.jalrevex.gamedata.name.NameManager;
import com.jalrevex.gamedata.player.PlayerNode;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.dom4j.DocumentException;
import org.hyperic.sigar.SigarException;
import org.jboss.netty.channel.Channel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameServerManageClientHandler extends ManageClientHandler
{
	private static final Logger logger = LoggerFactory.getLogger(GameServerManageClientHandler.class);
	
	public GameServerManageClientHandler()
	{
		// The parent is given ServerDataGS.transmitter, the same transmitter that Main passes to
		// GameServer and GameClient.
		super(ServerDataGS.transmitter);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void processServerLoginRes(ServerNode managerServer,
			int result, 			
			int serverID, 			
			String ServerCfg,		
			String dbServerCfg,		
			List<StreamObject> serverStreamObjects,
			List<StreamObject> clientsObjects,
			int areaId,
			int timeZone)
	{
		logger.warn("serverID = 0x{}", Integer.toHexString(serverID));
		
		// These are stored before the result is checked, so they are kept even when login fails.
		// The area id must be set here because the DBCluster built below reads it back through
		// AreaData.getAreaId().
		TimeZoneData.setTimezone(timeZone);
		AreaData.setAreaId(areaId);
		
		// Only the result value 86017 runs startup. Any other value leaves the method after
		// storing the time zone and area.
		if (result == 86017)
		{
			GameConfigContainer instance = GameConfigContainer.Instance();
			
			// The container is emptied so that it holds only this reply's client files when
			// CfgDB.initialize reads it. It is cleared again afterwards to drop the file text.
			instance.Clear();
			
			// A file that fails to decompress is logged and skipped, and startup goes on without
			// it.
			for(StreamObject clientObject : clientsObjects)
			{
				try
				{
					if (clientObject.getName().endsWith(".bytes")) // 2进制数据就直接传过去，否则放到dp容器里面。
					{
						StreamLoaderDispatchMgr.getInstance().loadFromMeomry(clientObject.getName(), ZipUtil.uncompress(clientObject.getStreamBuffer()));
					}
					else
						instance.Add(clientObject.getName(), ZipUtil.uncompress(clientObject.getStreamBuffer()));
				}
				catch (IOException e)
				{
					logger.error("zipUnCompress {} failed, {}", clientObject.getName(), ExceptionUtils.getStackTrace(e));
				}
			}
			
			CfgDB.initialize(true);
			
			instance.Clear();
			
			// 从服务器初始化战斗算法库
			CombatAlgorithm.initialize();
			logger.warn("CombatAlgorithm initialize success ！！！    ");
			
			// Server files are dispatched by name to the loaders that Main.registerStream
			// registered. Config managers read later, such as BaseInfoConfigMgr and
			// CommonConfigMgr, get their data here.
			for(StreamObject streamObject : serverStreamObjects)
			{
				try
				{
					StreamLoaderDispatchMgr.getInstance().loadFromMeomry(streamObject.getName(), ZipUtil.uncompress(streamObject.getStreamBuffer()));
				}
				catch (IOException e)
				{
					logger.error("zipUnCompress {} failed, {}", streamObject.getName(), ExceptionUtils.getStackTrace(e));
				}
			}
			
			logger.warn("Serverconfig initialize success ！！！    ");
			// A bad server config, DB config or Statistics failure returns before any thread
			// starts or port opens, so serverLoginConfirm is not sent. CfgDB and CombatAlgorithm
			// are already initialized by then.
			ServerConfigParser parser = null;
			try
			{
				parser = new ServerConfigParser(ServerCfg);
			}
			catch (DocumentException ex)
			{
				logger.error("create ServerConfigParser failed, cfg: \n{}\n{}", ServerCfg, ExceptionUtils.getStackTrace(ex));
				return;
			}
			
			// The local id is set before the DB cluster is created and before any worker thread
			// starts.
			ServerDataGS.transmitter.setLocalServerID(serverID);
			try
			{
				ServerDataGS.dbCluster = new DBCluster(dbServerCfg, AreaData.getAreaId(), 0x30000);
			}
			catch (Exception ex)
			{
				logger.error("create DBCluster failed, {} dbServerCfg:\n{}", ExceptionUtils.getStackTrace(ex), dbServerCfg);
				return;
			}
			logger.warn("DBCluster initialize success ！！！    ");
			
			try
			{
				ServerDataGS.statistics = new Statistics(CommonServerConfig.getInstance().getServerName());
			}
			catch (SigarException ex)
			{
				logger.error("create Statistics failed \n{}", ExceptionUtils.getStackTrace(ex));
				return;
			}
			
			//initialize statistics data manager
			BaseInfoConfig baseInfoConfig = BaseInfoConfigMgr.getInstance().getCfg();
			// Statistics reporting starts only when the BaseInfo config is loaded with statistics
			// switched on and a CommonConfig is also loaded. Otherwise this step is skipped
			// without a log.
			if(baseInfoConfig != null && baseInfoConfig.isStatisticsOpen())
			{
				CommonConfig commonConfig =  CommonConfigMgr.getInstance().getCfg();
				if( commonConfig != null)
				{
					DataManager.getInstance().onStart("qinshi", commonConfig.getStatisticsIp(), commonConfig.getStatisticsPort(), areaId);	
					DataManager.getInstance().setiCallBackFiveMinPersons(new StatisticsFiveMinPersons());
				}
			}
			
			// Each worker thread is started here and its reference is held only in a local
			// variable, so nothing in this class joins or stops them.
			Thread CachePlayerThread = new Thread(new CachePlayerRunnable(),KodThreadName.genName( "KOD_cachePlayerRunnable"));
			CachePlayerThread.start();
			
			Thread cleanerThread = new Thread(new CleanerRunnable(),KodThreadName.genName( "KOD_GS_CleanerThread"));
			cleanerThread.start();
			
			Thread broadcastWorldMessageThread = new Thread(new BroadcastWorldMessageRunnable(),KodThreadName.genName( "broadcastWorldMessageThread"));
			broadcastWorldMessageThread.start();
			
			Thread broadcastFlowMessageThread = new Thread(new BroadcastFlowMessageRunnable(),KodThreadName.genName( "broadcastFlowMessageThread"));
			broadcastFlowMessageThread.start();
			
			TableSelect.initializePlayerIdx();
			
			// This needs ServerDataGS.dbCluster, which was assigned above. A DBCluster failure
			// returned before reaching this point.
			KodLog.Init(ServerDataGS.dbCluster);
			
			// Player data must be initialized before the power loop below reads getPlayerNodes().
			ServerDataGS.playerManager.init();
			
			NameManager.setInstance(new NameManager());
			NameManager.getInstance().init();
			
			RobotManager.getInstance().loadArena();
			
			Thread statisticsThread = new Thread(new StatisticsRunnable(),KodThreadName.genName( "KOD_StatisticsRunnable"));
			statisticsThread.start();
			
			Thread onlineStatusLogThread = new Thread(new GSOnlineKodLogRunnable(),KodThreadName.genName( "KOD_GSOnlineLogRunnable"));
			onlineStatusLogThread.start();
			
			Thread arenaGradeThread = new Thread(new ArenaGradeRunnable(),KodThreadName.genName( "KOD_ArenaGradeRunnable"));
			arenaGradeThread.start();
			
			// the stored zentia rank and all-player gift counters, before the activities start
			ZentiaMgr.getInstance().init();
			AllPlayerGiftCounterMgr.getInstance().init();

			logger.warn("ActivityMgr initialize begin    ");
			ActivityMgr.getInstance().start();
			logger.warn("ActivityMgr initialize end     ");
						
			// 初始化结束以后，开始发放邮件
			ZentiaMgr.getInstance().sendEmailForRank(ConfigDatabase.get_DefaultCfg());

			
			AssisantHelper.initAssisant();
			
			Thread assistantNotifyThread = new Thread(new AssistantNotifyRunnable(),KodThreadName.genName( "KOD_AssistantNotifyRunnable"));
			assistantNotifyThread.start();
			
			Thread playerTimerThread = new Thread(new PlayerTimerRunnable(),KodThreadName.genName( "KOD_PlayerTimerRunnable"));
			playerTimerThread.start();
			
			Thread observerThread = new Thread(new ObserverRunnable(),KodThreadName.genName( "KOD_ObserverRunnable"));
			observerThread.start();
			
			Thread talkingGameThread = new Thread(new TalkingGameDataRunnable(),KodThreadName.genName( "talkingGameDataRunnable"));
			talkingGameThread.start();
			
			Thread cumulativeThread = new Thread(new CumulativeRunnable(),KodThreadName.genName( "KOD_CumulativeRunnable"));
			cumulativeThread.start();
			
			// A player is queued for power recalculation when stored power is 0 or less, and
			// either level is at least 15 or level is at least 9 with a nonzero arena grade id.
			// For example, level 10 with grade id 0 is skipped, while level 10 with grade id 3 and
			// power 0 is queued. Nodes not in memory are skipped. The queue is filled before
			// CalPowerRunnable starts.
			for (Map.Entry<Integer, PlayerNode> entry : ServerDataGS.playerManager.getPlayerNodes().entrySet()) 
			{
				int playerId = entry.getKey();
				PlayerNode player = ServerDataGS.playerManager.getMemoryPlayerNode(playerId);
				if (player == null)
					continue;
				
				if((player.getGamePlayer().getLevel() >= 15) 
						|| 
						(
								player.getGamePlayer().getLevel() >= 9 && 
								ArenaManager.getInstance().getArenaGradeIdByPlayerId(playerId) != 0
						)
						
				)
				{
					if (player.getGamePlayer().getPower()<=0)
					{
						ServerDataGS.playerIds.add(playerId);
					}
				}
			}
			
			Thread calPowerThread = new Thread(new CalPowerRunnable(),KodThreadName.genName( "CalPowerRunnable"));
			calPowerThread.start();
			
			try
			{
				// Both ports come from the parsed server config. If either openPort returns false,
				// no confirmation is sent and the process keeps running. An exception while
				// parsing or binding ends the process with exit code 0.
				int portForServer = parser.parseInt("PortForServer");
				logger.info("gameServer openPort portForServer={}", portForServer);
				boolean portForServerOpen = ServerDataGS.gameServer.openPort(new InetSocketAddress(portForServer));
				
				int portForClient = parser.parseInt("PortForClient");
				logger.info("gameClient openPort portForClient={}", portForClient);
				boolean portForClientOpen = ServerDataGS.gameClient.openPort(new InetSocketAddress(portForClient));
				if (portForClientOpen && portForServerOpen)
				{
					// GS认证成功，可以启动了
					serverLoginConfirm(managerServer.getServerID(), 2);
					logger.warn("GameServer start success!!!");
				}
			}
			catch (Exception e)
			{
				logger.error("Bind port failed !!! {}", ExceptionUtils.getStackTrace(e));
				System.exit(0);
			}
		}
	}
	
	@Override
	public void processServerSync(List<ServerInfo> servers)
	{
		
		// Each server with status 2 and a type other than 196608 gets an outgoing connection.
		// Servers of the local type and servers with any other status are ignored.
		for (ServerInfo serverInfo : servers)
		{
			if (2 == serverInfo.getStatus())
			{
				if (serverInfo.getType() != 196608)
				{
					processServerStartup(serverInfo);
				}
			}
		}
	}

	private void processServerStartup(ServerInfo serverInfo)
	{
		logger.warn("name: {}, id: 0x{}, status: {}, ip: {}, port: {}", serverInfo.getName(), Integer.toHexString(serverInfo.getId()), serverInfo.getStatus(), serverInfo.getIPForServer(), serverInfo.getPortForServer());
		// The key is built as "/" + ip + ":" + port. A server whose key is in
		// ServerReconnect.disconnectedServers is not connected to from here.
		if( !ServerReconnect.disconnectedServers.contains("/"+serverInfo.getIPForServer()+":"+serverInfo.getPortForServer()))
		{
			logger.warn("gameServer connecting someServer  ip={} port={}", serverInfo.getIPForServer(), serverInfo.getPortForServer());
			ServerDataGS.gameServer.connectTo(new InetSocketAddress(serverInfo.getIPForServer(), serverInfo.getPortForServer()));
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void processReloadConfigRes(Channel channel,List<StreamObject> streamObjects,List<StreamObject> clientsObjects, boolean needAddVersion, boolean isServerConfig)
	{
		// The result starts as 86017 and becomes 86018 if any file fails to decompress. The 86022
		// reply below carries it in every case.
		int result = 86017;
		
		logger.warn("GameServer Receive Reload Config !!!");
		
		// Server files are reloaded on every call, whatever the value of isServerConfig.
		for(StreamObject streamObject : streamObjects)
		{
			try
			{
				StreamLoaderDispatchMgr.getInstance().loadFromMeomry(streamObject.getName(), ZipUtil.uncompress(streamObject.getStreamBuffer()));
			}
			catch (IOException e)
			{
				result = 86018;
				logger.error("zipUnCompress {} failed, {}", streamObject.getName(), ExceptionUtils.getStackTrace(e));
			}
		}
		
		// Client files are processed only when the reload is not a server-config-only one.
		if (!isServerConfig)
		{			
			GameConfigContainer instance = GameConfigContainer.Instance();
			
			instance.Clear();
			
			
			// Each non-.bytes file ORs into changeflag the bits returned by
			// ConfigStore.checkConfigRefresh. A zero result means nothing needs rebuilding.
			int changeflag = 0;
			for(StreamObject clientObject : clientsObjects)
			{
				try
				{
					String name = clientObject.getName();
					String fileContent = ZipUtil.uncompress(clientObject.getStreamBuffer());
					if (clientObject.getName().endsWith(".bytes")) // 2进制数据就直接传过去，否则放到dp容器里面。
					{
						StreamLoaderDispatchMgr.getInstance().loadFromMeomry(name, fileContent);
					}
					else
					{
						instance.Add(name, fileContent);
						changeflag|=ConfigStore.getInstance().checkConfigRefresh(name, fileContent);
					}
				}
				catch (IOException e)
				{
					result = 86018;
					logger.error("zipUnCompress {} failed, {}", clientObject.getName(), ExceptionUtils.getStackTrace(e));
				}
			}
			
			boolean increaseVersion = false;
			// This is true when any bit other than bit 0 is set. For example, changeflag 1 gives
			// 1|1 = 1, so there is no version bump, while changeflag 2 gives 3, so the version is
			// bumped if needAddVersion is true. A changeflag of 0 gives 1, so there is no bump.
			if ((changeflag | 1) != 1)
			{
				if (needAddVersion)
					increaseVersion = true;
			}
			
			// CfgDB is rebuilt only if every file decompressed and some flag bit was set. After a
			// single failure the old CfgDB stays, even though the .bytes and server files were
			// already handed to their loaders.
			if (result == 86017 && changeflag!= 0)
			{
				CfgDB.initialize(increaseVersion);
				
				// Bit value 2 means activity data changed, so ActivityMgr is refreshed from the
				// newly built default config.
				if((changeflag&2) == 2)
				{
					//热加载刷新活动数据
					ActivityMgr.getInstance().refreshConfig(CfgDB.getDefautConfig());
				}
			}

			instance.Clear();
		}
		
		ReloadConfigRes.Builder builder = ReloadConfigRes.newBuilder();
		Protocol protocol = new Protocol(86022);
		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		// The reply goes back on the channel the reload request arrived on.
		ServerDataGS.transmitter.send(channel, protocol);
	}	
}
