/*
 * Handles a guild member's request to reset the guild stage. Beyond the checks shared with the
 * query handlers, it needs a guild config, a role for the member that holds right 10, an open
 * stage after the refreshes, and a nonzero map number in the player's stage data. Only then does
 * GuildStageMgr.handResetResult run, and its return value becomes the reply's result. Everything
 * happens under the player lock and then the guild lock, which are released in reverse order
 * before the reply is sent.
 */
package com.jalrevex.corgi.server.gameserver.guildstage.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildConfig;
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

public class CG_GuildStageResetReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_GuildStageResetReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_GuildStageResetReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_GuildStageResetReq request = (GameProtocolsForClient.CG_GuildStageResetReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_GuildStageResetRes.Builder response = GameProtocolsForClient.GC_GuildStageResetRes.newBuilder();
		Protocol protocol = new Protocol(197055);

		response.setCallback(request.getCallback());

		int playerId = sender.getClientUID().getPlayerID();

		// Every branch below assigns result, so on the success path the client receives whatever
		// handResetResult returns rather than this value.
		int result = 1245631;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		PlayerNode playerNode = null;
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
					result = 3342783;
				}
				else
				{
					// The guild config is needed for the role lookup after the membership check,
					// so it is fetched and checked first.
					GuildConfig guildConfig = cd.get_GuildConfig();
					if (guildConfig == null)
					{
						result = 1;
					}
					else
					{
						GuildStageConfig guildStageCfg = cd.get_GuildStageConfig();
						if (guildStageCfg == null)
						{
							result = 4391359;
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
								result = 5439935;
							}
							else
							{
								GuildMgr.lockGuild(guild);
								try
								{
									// Membership is checked under the guild lock, so the role read
									// next comes from the same member record.
									GuildMemberMgr.GuildMember guildMember = guild.getGuildMemberMgr().getGuildMemberById(playerId);
									if (guildMember == null)
									{
										result = 6488511;
									}
									else
									{
										// The role is found from the member's role id; a member
										// with no matching role gets the same code as one whose
										// role lacks right 10.
										GuildConfig.Role roleConfig = guildConfig.GetRoleByRoleId(guildMember.getRoleId());
										if (roleConfig == null || !roleConfig.hasRight(10))
										{
											result = 7537087;
										}
										else
										{
											GuildStageMgr guildStageMgr = guild.getGuildStageMgr();
											long now = System.currentTimeMillis();
											// The refreshes run only for members with the needed
											// right, in the same order as in the query handlers,
											// and before the open check and the reset.
											guildStageMgr.activityChange(playerNode, cd, guild.getGuildId());
											int activityNum = GuildMgr.getInstance().getStageActivityNum();
											GuildMgr.getInstance().rankRefresh(cd, now, activityNum);
											guildStageMgr.systemRefreshAndGetIsStageOpen(playerNode, cd, now, activityNum, guild);
											StageUtil.playerDayRefresh(playerNode, guildStageCfg, now, guild.getGuildId());
											GuildStageData stageData = playerNode.getPlayerInfo().getGuildStageData();
											// The open state is read after the refreshes, so a
											// reset is never attempted on a stage they left
											// closed.
											if (!guildStageMgr.isStageOpen())
											{
												result = 8585663;
											}
											else
											{
												// The map number is read from the player's own stage
												// data after the daily refresh; zero is rejected
												// before any reset is tried.
												int mapNum = stageData.getMapNum();
												if (mapNum == 0)
												{
													result = 6488505;
												}
												else
												{
													// The reset is passed the same time stamp used for
													// the refreshes, and its return value goes to the
													// client unchanged as the result.
													result = guildStageMgr.handResetResult(playerNode, guildStageCfg, guild.getGuildId(), now);
												}
											}
										}
									}
								}
								finally
								{
									// The guild lock is released before the player lock, mirroring
									// the order in which they were taken.
									GuildMgr.unlockGuild(guild);
								}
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

		// The reply carries only the callback and the result; a reset adds no other fields.
		response.setResult(result);
		protocol.setProtoBufMessage(response.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);

		return HandlerAction.TERMINAL;
	}
}
