/*
 * Answers a client's request for guild-stage talent data for one boss type. After the shared
 * locked checks and refreshes, it also requires a guild config, an open stage, player stage data
 * that StageUtil accepts for this guild, a boss type of 1 or 2, and a level config for the guild's
 * current level. The reply then carries the number of talent resets left, the remaining talent
 * points computed from that level config, and the talent list for the chosen boss. Locks are taken
 * player first, then guild, and released in reverse order before the reply is sent.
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
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageUtil;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_GuildStageQueryTalentReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_GuildStageQueryTalentReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_GuildStageQueryTalentReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_GuildStageQueryTalentReq request = (GameProtocolsForClient.CG_GuildStageQueryTalentReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_GuildStageQueryTalentRes.Builder response = GameProtocolsForClient.GC_GuildStageQueryTalentRes.newBuilder();
		Protocol protocol = new Protocol(197067);

		response.setCallback(request.getCallback());

		int playerId = sender.getClientUID().getPlayerID();

		// Every failure branch replaces this value; it is sent only when the response fields below
		// have been filled.
		int result = 1245643;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		// Read before any lock is taken; only the values 1 and 2 are accepted further down.
		int bossType = request.getType();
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
					result = 3342795;
				}
				else
				{
					GuildStageConfig guildStageCfg = cd.get_GuildStageConfig();
					if (guildStageCfg == null)
					{
						result = 4391371;
					}
					else
					{
						// The guild config is checked here because it is needed later to find the
						// level entry for the guild's level.
						GuildConfig guildCfg = cd.get_GuildConfig();
						if (guildCfg == null)
						{
							result = 5439947;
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
								result = 6488523;
							}
							else
							{
								// The guild lock nests inside the player lock, so the stage
								// manager's counters read below cannot be touched by another
								// holder of this guild lock.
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
										guildStageMgr.activityChange(playerNode, cd, guild.getGuildId());
										int activityNum = GuildMgr.getInstance().getStageActivityNum();
										GuildMgr.getInstance().rankRefresh(cd, now, activityNum);
										// Here the open flag returned by the stage refresh is used
										// directly, but it is tested only after the player's daily
										// refresh below has also run.
										boolean isStageOpen = guildStageMgr.systemRefreshAndGetIsStageOpen(playerNode, cd, now, activityNum,
												guild);
										StageUtil.playerDayRefresh(playerNode, guildStageCfg, now, guild.getGuildId());
										if (!isStageOpen)
										{
											result = 7537099;
										}
										else if (!StageUtil.isPlayerGSDataRight(playerNode, guild.getGuildId()))
										{
											result = 8585675;
										}
										else if (bossType != 2 && bossType != 1)
										{
											result = 9634251;
										}
										else
										{
											// The level entry is looked up from the guild's
											// current level; with no matching entry, no talent
											// data is sent.
											GuildConfig.GuildLevel guildLevelCfg = GuildUtil.getGuildLevelConfig(cd, guild.getGuildLevel());
											if (guildLevelCfg == null)
											{
												result = 10682827;
											}
											else
											{
												// Resets left are the configured reset count minus
												// the guild's used count. For example, 3 allowed and
												// 1 used gives 2; at 3 or more used the value is 0
												// or negative and the field is left unset rather
												// than sent.
												int remainResetTimes = guildStageCfg.get_BaseInfos().get_TalentResetCount()
														- guildStageMgr.getTalentResetCount();

												if (remainResetTimes > 0) // 如果大于0，则表示还有剩余的洗点次数
													response.setRemainResetTimes(remainResetTimes);

												// The stage manager computes the remaining points
												// from the level entry found above.
												response.setTalentPoint(guildStageMgr.getRemainTalentPoint(guildLevelCfg));

												// bossType is already known to be 1 or 2 here, so
												// the talent list is always built for one of those
												// two.
												response.addAllBossTalents(guildStageMgr.genBossTalentsProto(bossType, guildStageCfg));
											}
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
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		// On failure paths the talent fields stay unset and only the callback and result are sent.
		response.setResult(result);
		protocol.setProtoBufMessage(response.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);

		return HandlerAction.TERMINAL;
	}
}
