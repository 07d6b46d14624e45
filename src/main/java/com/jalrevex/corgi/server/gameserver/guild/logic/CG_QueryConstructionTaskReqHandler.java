/*
 * Answers a client's query for guild construction info. Under the player's lock it runs a chain of
 * checks: the guild feature is shown, the player is loaded, the guild config exists, function 60
 * is open, and the player is in a guild. Each failed check sets its own result code. When all of
 * them pass, it refreshes the guild's daily construction state under the guild lock, then the
 * player's own construction state, and fills the response from both. The response carries the
 * request's callback and the final result code, and it is sent only after the player lock is
 * released.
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
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryConstructionTaskReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryConstructionTaskReqHandler.class);
	
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_QueryConstructionTaskReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_QueryConstructionTaskReq request = (GameProtocolsForClient.CG_QueryConstructionTaskReq)message.getProtoBufMessage();
		// The callback and transmitter are handed to the base handler before any check runs, so
		// they are set whichever path follows.
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_QueryConstructionTaskRes.Builder builder = GameProtocolsForClient.GC_QueryConstructionTaskRes.newBuilder();
		Protocol protocol = new Protocol(197017);
		builder.setCallback(request.getCallback());
		int playerId = sender.getClientUID().getPlayerID();
		// This is the default result. Each failing check below overwrites it, so the client gets
		// this value only when every check passes.
		int result = 1245593;
		
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		PlayerNode playerNode = null;
		// The player lock is taken before any player or guild data is read. It is released in the
		// finally block, so every exit path unlocks it, including an exception.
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
					result = 3342745;
				}
				else
				{
					GuildConfig guildCfg = cd.get_GuildConfig();
					if (guildCfg == null)
					{
						result = 4391321;
					}
					else
					{
						if(!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
                        {
                            result = 7537001;
                        }
                        else
                        {
                        	Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
							if (guild == null)
                            {
                                result = 5439897;
                            }
                            else
                            {
                                // The guild lock is taken while the player lock is still held,
                                // giving the lock order player then guild. It covers only the
                                // guild-wide daily refresh and is released before the player-side
                                // work.
                                GuildMgr.lockGuild(guild);
                                try
                                {
                                	guild.refreshGuildConstructPerDay(guildCfg);
                                }
                                finally
                                {
                                    GuildMgr.unlockGuild(guild);
                                }
                                
                                // The player-side refresh runs after the guild refresh and before
                                // the response is built, so the reply reflects both refreshes.
                                GuildManager.commonRefreshPlayerConstruct(playerNode, guildCfg);
                                builder.setConstructionInfo(GuildUtil.genNetProtoBuilder_ConstructionInfo(guild, playerNode, cd));
                                
                                // Observers of the player's construction data are notified while
                                // the player lock is still held.
                                playerNode.getPlayerInfo().getAssisantData().getGuildConstruction().notifyObservers();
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
		
		// On an early failure, the response holds only the callback and this result code, with no
		// construction info.
		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}
}
