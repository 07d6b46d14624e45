/*
 * Answers a client's query for the player's guild task info. Under the player's lock it checks the
 * guild feature, the loaded player, the guild config, function 60 and guild membership. It then
 * refreshes the player's task info at the current time, writes it to the database only if the
 * refresh reports a change, and returns the task info's protobuf form. The response is sent after
 * the player lock is released, carrying whichever result code the checks left.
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

public class CG_QueryGuildTaskReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryGuildTaskReqHandler.class);
	
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_QueryGuildTaskReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_QueryGuildTaskReq request = (GameProtocolsForClient.CG_QueryGuildTaskReq)message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_QueryGuildTaskRes.Builder builder = GameProtocolsForClient.GC_QueryGuildTaskRes.newBuilder();
		Protocol protocol = new Protocol(197039);
		builder.setCallback(request.getCallback());
		int playerId = sender.getClientUID().getPlayerID();
		// This is the default result. Each failing check overwrites it, so it is sent only when
		// the task info is filled.
		int result = 1245615;
		
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		PlayerNode playerNode = null;
		// The player lock guards the task info that is refreshed, saved and serialized below. The
		// finally block releases it on every path.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			if (!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
			{
				result = 6488425;
			}
			else
			{
				playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
				if (playerNode == null || playerNode.getPlayerInfo() == null)
				{
					result = 3342767;
				}
				else
				{
					GuildConfig guildCfg = cd.get_GuildConfig();
					if (guildCfg == null)
					{
						result = 4391343;
					}
					else
					{
						//功能开关
    					if(!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
                        {
                            result = 7537001;
                        }
                        else
                        {
                        	// The guild is looked up only to confirm membership. The task data
                        	// lives on the player, so no guild lock is taken.
                        	Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
							if (guild == null)
                            {
                                result = 5439919;
                            }
                            else
                            {
                            	GuildPlayerTaskInfo taskInfo = playerNode.getPlayerInfo().getGuildData().getGuildPlayerTaskInfo();
                            	// One timestamp feeds both the refresh and the proto, so the reply
                            	// describes the same instant the refresh used.
                            	long now = System.currentTimeMillis();
                            	// The refresh returns true when it changed the task info, and only
                            	// then is the task info written to the database.
                            	if (taskInfo.refresh(now, cd))
                            	{
                            		GuildPlayerDB.updateGuildPlayerTaskInfo(playerId, taskInfo);
                            	}
            					// The task info is serialized after the possible save, so the
            					// client sees the refreshed state.
            					builder.setGuildTaskInfo(taskInfo.toNetProtoBuf(cd, now));
                            }	
                        }	
					}	
				}
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		
		// On an early failure, the response holds only the callback and this code, with no task
		// info.
		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}
}
