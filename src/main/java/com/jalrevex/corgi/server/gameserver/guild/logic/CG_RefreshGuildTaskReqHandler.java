/*
 * Handles a client request to refresh the player's personal guild tasks. The checks run under the
 * player lock inside a do/while(false) block, and each failure sets a result code and breaks out.
 * Next the task info is brought up to date and the refresh is performed. On success the new task
 * info is returned and saved, and a reply is sent on every path.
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
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayerTaskInfo;
import com.jalrevex.corgi.server.gameserver.guild.db.GuildPlayerDB;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 刷新工会任务
 */
public class CG_RefreshGuildTaskReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_RefreshGuildTaskReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_RefreshGuildTaskReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_RefreshGuildTaskReq request =
				(GameProtocolsForClient.CG_RefreshGuildTaskReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_RefreshGuildTaskRes.Builder builder = GameProtocolsForClient.GC_RefreshGuildTaskRes.newBuilder();
		Protocol protocol = new Protocol(197043);
		builder.setCallback(request.getCallback());
		
		int playerId = sender.getClientUID().getPlayerID();
		// Nothing on the success path changes this value, so it is what the client gets when
		// everything passes.
		int result = 1245619;
		
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		
		PlayerNode playerNode = null;
		// Held for the whole check-and-refresh sequence and released in the finally block, even
		// when a check breaks out or an exception is thrown.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			do
			{
				//判断 ：是否开启工会功能
				if(!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
				{
					result = 6488425;
					break;
				}
				playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
				if (playerNode == null || playerNode.getPlayerInfo() == null)
				{
					result = 3342771;
					break;
				}
				
				// 公会配置
				GuildConfig guildCfg = cd.get_GuildConfig();
				if (null == guildCfg)
				{
					result = 4391347;
					break;
				}
				
				// 检测开放
				if(!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
				{
					result = 7537001;
					break;
				}

				// 公会验证
				Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
				if(null == guild)
				{
					result = 5439923;
					break;
				}
				
				// 刷新
				GuildPlayerTaskInfo		taskInfo = playerNode.getPlayerInfo().getGuildData().getGuildPlayerTaskInfo();
				// The same timestamp goes to refresh and to toNetProtoBuf, so the updated state
				// and the reply are computed for one instant.
				long					now = System.currentTimeMillis();
				// Runs before doRefreshGuildTask so the refresh acts on task state already brought
				// up to the current time.
				taskInfo.refresh(now, cd);
				
				// Zero means success, and any other return is sent to the client unchanged as the
				// result. The builder is passed in so this call can write into the reply directly.
				int 					ret = taskInfo.doRefreshGuildTask(playerNode, cd, builder);
				if(ret != 0)
				{
					result = ret;
					break;
				}
				
				builder.setGuildTaskInfo(taskInfo.toNetProtoBuf(cd, now));
				
				// Saved only on success, while the player lock is still held.
				GuildPlayerDB.updateGuildPlayerTaskInfo(playerId, taskInfo);
			} while (false);
        }
    	finally
    	{
    		ServerDataGS.playerManager.unlockPlayer(playerId);
    	}

		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}
}
