/*
 * Answers a client's request for guild-stage rankings, using the same locked check chain as the
 * other stage handlers: player lock, config and function checks, guild lookup, guild lock,
 * membership check, then the shared refresh sequence. A rankType of 1 returns the progress ranking
 * and 2 the speed ranking, which is built with the current activity number. Both also attach this
 * guild's own entry for that rank type. No stage-open check is made before answering.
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
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageUtil;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_GuildStageQueryRankReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_GuildStageQueryRankReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_GuildStageQueryRankReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_GuildStageQueryRankReq request = (GameProtocolsForClient.CG_GuildStageQueryRankReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_GuildStageQueryRankRes.Builder response = GameProtocolsForClient.GC_GuildStageQueryRankRes.newBuilder();
		Protocol protocol = new Protocol(197065);

		response.setCallback(request.getCallback());

		int playerId = sender.getClientUID().getPlayerID();

		// Every failure branch overwrites this value; the reply keeps it only when rankType is 1
		// or 2 and all checks pass.
		int result = 1245641;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		int rankType = request.getRankType();
		PlayerNode playerNode = null;
		// Locks are always taken player first, then guild, and are released in the reverse order
		// by the nested finally blocks.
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
					result = 3342793;
				}
				else
				{
					GuildStageConfig guildStageCfg = cd.get_GuildStageConfig();
					if (guildStageCfg == null)
					{
						result = 4391369;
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
							result = 5439945;
						}
						else
						{
							// The membership check, the refreshes and the reading of the rankings
							// all happen while this guild lock is held.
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

									// The activity number is taken after activityChange and reused
									// for the rank refresh, the stage refresh and the speed
									// ranking below, so all three work from one reading.
									guildStageMgr.activityChange(playerNode, cd, guild.getGuildId());
									int activityNum = GuildMgr.getInstance().getStageActivityNum();
									GuildMgr.getInstance().rankRefresh(cd, now, activityNum);
									guildStageMgr.systemRefreshAndGetIsStageOpen(playerNode, cd, now, activityNum, guild);
									StageUtil.playerDayRefresh(playerNode, guildStageCfg, now, guild.getGuildId());

									if (rankType == 1)
									{
										// The list comes from the GuildMgr singleton, not from
										// this guild; setMyRank then looks up this guild's entry
										// by id, using the same rankType so the entry matches the
										// list.
										response.addAllRanks(GuildMgr.getInstance().getProgressRankPro(cd));
										response.setMyRank(GuildMgr.getInstance().getGuildRankPro(rankType, guild.getGuildId()));
									}
									else if (rankType == 2)
									{
										// Unlike the progress list, the speed list needs
										// activityNum, the value read just before the refreshes.
										response.addAllRanks(GuildMgr.getInstance().getSpeedRankPro(cd, activityNum));
										response.setMyRank(GuildMgr.getInstance().getGuildRankPro(rankType, guild.getGuildId()));
									}
									else
									{
										// Any other rankType leaves the ranks list empty and
										// myRank unset.
										result = 6488521;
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

		// The reply is built and sent only after both locks are released.
		response.setResult(result);
		protocol.setProtoBufMessage(response.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);

		return HandlerAction.TERMINAL;
	}
}
