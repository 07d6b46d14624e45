/*
 * Answers a client's request for guild-stage messages. Under the player's lock and then the
 * guild's lock it walks a chain of checks, and each failure overwrites result with its own code.
 * Only when every check passes does it run the stage refreshes and fill the response. The
 * request's type picks the list: 1 gives the player's own messages from its GuildStageData, and 2
 * gives the guild-wide list from the GuildStageMgr. Both locks are released in finally blocks,
 * inner first, and the reply carrying the callback and result is sent once after they are freed,
 * whatever path was taken.
 */
package com.jalrevex.corgi.server.gameserver.guildstage.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildStageConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMemberMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageData;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageUtil;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_GuildStageQueryMsgReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_GuildStageQueryMsgReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_GuildStageQueryMsgReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_GuildStageQueryMsgReq request = (GameProtocolsForClient.CG_GuildStageQueryMsgReq) message.getProtoBufMessage();
		// The request's callback and the shared transmitter are handed to the base handler before
		// any lookups or locking begin.
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_GuildStageQueryMsgRes.Builder response = GameProtocolsForClient.GC_GuildStageQueryMsgRes.newBuilder();
		Protocol protocol = new Protocol(197057);

		response.setCallback(request.getCallback());

		int playerId = sender.getClientUID().getPlayerID();

		// This starting value reaches the client only when every check passes and type is 1 or 2;
		// every failure branch below replaces it.
		int result = 1245633;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		int type = request.getType();
		PlayerNode playerNode = null;
		// The player lock is taken before the guild lock and held across all reads of playerNode;
		// the outer finally releases it even if a later step throws.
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
					result = 3342785;
				}
				else
				{
					GuildStageConfig guildStageCfg = cd.get_GuildStageConfig();
					if (guildStageCfg == null)
					{
						result = 4391361;
					}
					else if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
					{
						result = 7537001;
					}
					else
					{
						Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
						if (guild == null)
						{
							result = 5439937;
						}
						else
						{
							// The guild lock nests inside the player lock and covers the
							// membership check, the refreshes and the building of the list.
							GuildMgr.lockGuild(guild);
							try
							{
								GuildMemberMgr.GuildMember guildMember = guild.getGuildMemberMgr().getGuildMemberById(playerId);
								if (guildMember == null)
								{
									result = 6488501;
								}
								else
								{
									GuildStageMgr guildStageMgr = guild.getGuildStageMgr();
									long now = System.currentTimeMillis();

									// The refreshes run in a fixed order: the activity number is
									// read after activityChange, the same value feeds both the
									// rank refresh and the stage refresh, and the player's daily
									// refresh runs last, before any data is read for the reply.
									guildStageMgr.activityChange(playerNode, cd, guild.getGuildId());
									int activityNum = GuildMgr.getInstance().getStageActivityNum();
									GuildMgr.getInstance().rankRefresh(cd, now, activityNum);
									guildStageMgr.systemRefreshAndGetIsStageOpen(playerNode, cd, now, activityNum, guild);
									StageUtil.playerDayRefresh(playerNode, guildStageCfg, now, guild.getGuildId());
									GuildStageData stageData = playerNode.getPlayerInfo().getGuildStageData();
									// The open state is read only after the refreshes have run, so
									// this check sees their outcome.
									if (!guildStageMgr.isStageOpen())
									{
										result = 8585677;
									}
									else if (type == 1)
									{
										response.addAllMsgs(stageData.genPersonMsgList(cd));
									}
									else if (type == 2)
									{
										response.addAllMsgs(guildStageMgr.genGuildMsgList(cd));
									}
									else
									{
										// Any type other than 1 or 2 adds nothing to msgs and
										// reports its own code.
										result = 6488513;
									}
								}
							}
							finally
							{
								GuildMgr.unlockGuild(guild);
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

		// The result is written only after both locks are freed; on every failure path the msgs
		// list stays empty.
		response.setResult(result);
		protocol.setProtoBufMessage(response.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);

		return HandlerAction.TERMINAL;
	}
}
