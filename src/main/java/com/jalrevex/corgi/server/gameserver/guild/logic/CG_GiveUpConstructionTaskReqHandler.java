/*
 * Handles a client request to give up a running guild construction task. Under the player lock it
 * checks that the guild feature is shown, the player is loaded, guild config exists, the function
 * is open and the player is in a guild. It then refreshes the player's construction state, finds
 * the task by id and index, requires that task to be running, and gives it up through
 * GuildManager. The response holds the resulting error code and, on success, fresh construction
 * info built from the guild and the player.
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

public class CG_GiveUpConstructionTaskReqHandler extends MessageHandler
{
	private static final Logger logger =
		LoggerFactory.getLogger(CG_GiveUpConstructionTaskReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_GiveUpConstructionTaskReq, playerId = {}",
			sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_GiveUpConstructionTaskReq req =
			(GameProtocolsForClient.CG_GiveUpConstructionTaskReq)message.getProtoBufMessage();

		this.setExceptionCallbackForClient(req.getCallback());
		this.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_GiveUpConstructionTaskRes.Builder resBuilder = GameProtocolsForClient.GC_GiveUpConstructionTaskRes.newBuilder();
		Protocol resProtocol = new Protocol(197021);

		/* 异常回调所需设置 */
		resBuilder.setCallback(req.getCallback());

		int playerId = sender.getClientUID().getPlayerID();
		// Result sent when no check fails; each failed check replaces it before breaking out of
		// the handle block.
		int errorCode = 1245597;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		PlayerNode playerNode = null;
		// Locked before the try so the finally releases the player on every exit from the handle
		// block, including exceptions.
		ServerDataGS.playerManager.lockPlayer(playerId);

		try
		{
			handle:
			{
				if (!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
				{
					errorCode = 6488425;
					break handle;
				}

				playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
				if (playerNode == null || playerNode.getPlayerInfo() == null)
				{
					errorCode = 3342749;
					break handle;
				}

				// 系统开放
				GuildConfig guildCfg = cd.get_GuildConfig();
				if (null == guildCfg)
				{
					errorCode = 4391325;
					break handle;
				}

				if (false == FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
				{
					errorCode = 7537001;
					break handle;
				}

				// 在公会中
				Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
				if (null == guild)
				{
					errorCode = 5439901;
					break handle;
				}

				// Refreshing first means the task lookup and the running check below both see the
				// player's construction data as of now.
				GuildManager.commonRefreshPlayerConstruct(playerNode, guildCfg);
				GuildPlayerConstruct guildPlayerConstruct =
					playerNode.getPlayerInfo().getGuildData().getGuildPlayerConstruct();

				// A task is picked by both taskId and taskIndex from the request; no match yields
				// null and an error result.
				GuildPlayerConstruct.GuildPlayerConstructTask task =
					guildPlayerConstruct.getConstructTask(req.getTaskId(), req.getTaskIndex());
				if (null == task)
				{
					errorCode = 6488477;
					break handle;
				}

				// Only a task that is currently running can be given up; any other state ends with
				// an error.
				if (false == task.isRunning())
				{
					errorCode = 7537053;
					break handle;
				}

				GuildManager.giveUpConstructTask(playerId, guildPlayerConstruct, task);
				// Construction info is built after the give-up, so the client receives the state
				// that follows it.
				resBuilder.setConstructionInfo(
					GuildUtil.genNetProtoBuilder_ConstructionInfo(guild, playerNode, cd));
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		resBuilder.setResult(errorCode);
		resProtocol.setProtoBufMessage(resBuilder.build());
		ServerDataGS.transmitter.sendToClient(sender, resProtocol);
		return HandlerAction.TERMINAL;
	}
}
