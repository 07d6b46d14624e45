/*
 * Handles a client request to accept one guild construction task, and always replies with a result
 * code plus the refreshed construction info on success. The player is locked for the whole check
 * sequence and unlocked in finally before the reply is sent. Checks run in a fixed order: guild
 * module switch, loaded player, guild config, function-open state, guild membership, daily
 * completion cap, task existence, task not already running, and no other task in progress. The
 * first failing check sets its own result code and skips the rest.
 */
package com.jalrevex.corgi.server.gameserver.guild.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildManager;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayerConstruct;
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 请求接受建设任务 返回： result 建设信息
 */
public class CG_AcceptConstructionTaskReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_AcceptConstructionTaskReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_AcceptConstructionTaskReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_AcceptConstructionTaskReq request = (GameProtocolsForClient.CG_AcceptConstructionTaskReq)message.getProtoBufMessage();
		// Registers the request callback with the base handler so an exception path can still
		// answer the client.
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_AcceptConstructionTaskRes.Builder builder = GameProtocolsForClient.GC_AcceptConstructionTaskRes.newBuilder();
		Protocol protocol = new Protocol(197019);
		builder.setCallback(request.getCallback());				// 协议回调必带

		int playerId = sender.getClientUID().getPlayerID();
		// The success path never reassigns result, so a successful reply carries this initial
		// value.
		int result = 1245595;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		PlayerNode playerNode = null;
		
		// 锁玩家节点
		ServerDataGS.playerManager.lockPlayer(playerId);

		try
		{
			//模块开关控制
			if(!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild()){
				result = 6488425;
			}
			else
			{
				playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
				if (playerNode == null || playerNode.getPlayerInfo() == null)
				{
					result = 3342747;
				}
				else
				{
					GuildConfig guildCfg = cd.get_GuildConfig();
					if (guildCfg == null)
					{
						result = 4391323;
					}
					else if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
					{
						//军团功能未开放
						result = 7537001;
					}
					else
					{
						GuildMgr gm = GuildMgr.getInstance();
						Guild guild  = gm.getGuildByPlayerId(playerId);
						if (guild == null)
						{
							result = 5439899;
						}
						else
						{
							//刷新玩家建设数据
							GuildManager.commonRefreshPlayerConstruct(playerNode, guildCfg);
							// Read only after the refresh call above, so the cap check uses the
							// data GuildManager has just refreshed rather than the stored state.
							GuildPlayerConstruct construct = playerNode.getPlayerInfo().getGuildData().getGuildPlayerConstruct();
							
							//达到每日可以完成任务的上限了
							if (construct.getConstructCompletedCount() >= guildCfg.get_Construction().get_PlayerMaxCompletedTaskPerDay())
							{
								// For example, with a configured cap of 3 and 3 completed tasks,
								// the request is refused here.
								result = 9634203;
							}
							else
							{
								// A null result means no task matches this id and index pair in
								// the player's construct data.
								GuildPlayerConstruct.GuildPlayerConstructTask task = construct.getConstructTask(request.getTaskId(), request.getTaskIndex());
								if (task == null)
								{
									result = 6488475;
								}
								else if (task.isRunning())
								{
									//任务已经在跑了
									result = 7537051;
								}
								else if (construct.containsDoingTask())
								{
									//已经有任务在做
									result = 8585627;
								}
								else
								{
									// Reached only when containsDoingTask reports no task in
									// progress, so this path never starts a second task alongside
									// a running one.
									GuildManager.acceptConstructTask(playerId, construct, task);
									
									// The construction info is built from the guild, node and
									// config while the player lock is still held.
									builder.setConstructionInfo(GuildUtil.genNetProtoBuilder_ConstructionInfo(guild, playerNode, cd));
								}
							}
						}
					}
				}
			}
		}
		finally
		{
			// 解锁玩家节点
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}
}
