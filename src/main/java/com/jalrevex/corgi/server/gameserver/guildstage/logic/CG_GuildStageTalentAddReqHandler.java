/*
 * Handles a client request to add a guild-stage talent. It passes the global guild switch, player,
 * config and function-60 gates, then locks the player and then the player's guild. Under both
 * locks it brings the guild stage and the player's daily data up to date, then checks membership,
 * role right 11, stage openness, the player's stage data, boss type, talent and guild level before
 * calling GuildStageMgr.addTalentAndGetResult. Each rejection stores its own code in result and
 * breaks out of a do/while(false) block, so the finally clauses release the guild lock and then
 * the player lock on every path. The reply with result and the request's callback is sent after
 * both locks are released.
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

public class CG_GuildStageTalentAddReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_GuildStageTalentAddReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode from, Protocol message)
	{
		logger.info("recv CG_GuildStageTalentAddReq, playerId = {}", from.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_GuildStageTalentAddReq cGuildStageTalentAddReq = (GameProtocolsForClient.CG_GuildStageTalentAddReq) message.getProtoBufMessage();
		// The request's callback and the transmitter go to the base handler before any step that
		// can throw, and the callback is echoed in the reply so the client can pair response and
		// request.
		super.setExceptionCallbackForClient(cGuildStageTalentAddReq.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_GuildStageTalentAddRes.Builder gcGuildStageTalentBuy = GameProtocolsForClient.GC_GuildStageTalentAddRes.newBuilder();
		Protocol response = new Protocol(197071);
		gcGuildStageTalentBuy.setCallback(cGuildStageTalentAddReq.getCallback());

		int playerId = from.getClientUID().getPlayerID();
		int result = 1245647;
		// The per-player config database is fetched before any lock and is only dereferenced after
		// the player node check has passed.
		ConfigDatabase configDataBase = CfgDB.getPlayerConfig(playerId);
		PlayerNode playerNode = null;

		int bossType = cGuildStageTalentAddReq.getType();
		int talentId = cGuildStageTalentAddReq.getTalentId();

		// The player lock is always taken before the guild lock, as in the sibling stage handlers;
		// keeping one order means no two handlers can each hold the lock the other is waiting for.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			// do/while(false) lets each failed check break straight to the finally with its code
			// already in result, instead of nesting every later step in an if.
			do
			{
				if (!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
				{
					result = 6488425;
					break;
				}

				playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
				if (playerNode == null || playerNode.getPlayerInfo() == null)
				{
					result = 3342799;
					break;
				}

				GuildConfig guildConf = configDataBase.get_GuildConfig();
				if (guildConf == null)
				{
					result = 4391375;
					break;
				}
				GuildStageConfig guildStageConfig = configDataBase.get_GuildStageConfig();
				// Both missing tables report the same code, so the client cannot tell which of the
				// two was absent.
				if (guildStageConfig == null)
				{
					result = 4391375;
					break;
				}

				if (!FunctionOpenUtil.isFunctionOpen(configDataBase, playerNode, 60))
				{
					result = 7537001;
					break;
				}

				Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
				if (guild == null)
				{
					result = 5439951;
					break;
				}

				GuildMgr.lockGuild(guild);
				try
				{
					do
					{
						GuildStageMgr guildStage = guild.getGuildStageMgr();

						// One timestamp feeds rankRefresh, the system refresh and the player day
						// refresh, so all three judge the same instant.
						long nowtime = System.currentTimeMillis();
						// These refreshes run before the membership and right checks, so even a
						// request that is then rejected brings the guild's stage state up to date.
						guildStage.activityChange(playerNode, configDataBase, guild.getGuildId());

						int stageActivityNum = GuildMgr.getInstance().getStageActivityNum();
						GuildMgr.getInstance().rankRefresh(configDataBase, nowtime, stageActivityNum);

						// Openness is computed during the refresh but tested only after the role
						// check, so a member without right 11 gets the role code even when the
						// stage is closed.
						boolean isOpen = guildStage.systemRefreshAndGetIsStageOpen(playerNode, configDataBase, nowtime, stageActivityNum, guild);

						StageUtil.playerDayRefresh(playerNode, guildStageConfig, nowtime, guild.getGuildId());

						GuildMemberMgr.GuildMember guildMember = guild.getGuildMemberMgr().getGuildMemberById(playerId);
						if (guildMember == null)
						{
							result = 6488527;
							break;
						}

						GuildConfig.Role roleConf = guildConf.GetRoleByRoleId(guildMember.getRoleId());
						if (roleConf == null || !roleConf.hasRight(11))
						{
							result = 7537103;
							break;
						}

						if (!isOpen)
						{
							result = 8585679;
							break;
						}

						if (!StageUtil.isPlayerGSDataRight(playerNode, guild.getGuildId()))
						{
							result = 9634255;
							break;
						}

						// only boss types 1 and 2 have talents
						if (bossType != 2 && bossType != 1)
						{
							result = 10682831;
							break;
						}

						// A talent id unknown for the given boss type stops here, before the guild
						// level lookup.
						GuildStageConfig.GuildTalent talent = guildStageConfig.GetGuildTalentByTypeAndTalentId(bossType, talentId);
						if (talent == null)
						{
							result = 11731407;
							break;
						}

						// The config row for the guild's current level goes to the add call
						// together with the talent, so the guild level is part of the input to
						// adding a talent.
						GuildConfig.GuildLevel levelCfg = GuildUtil.getGuildLevelConfig(configDataBase, guild.getGuildLevel());
						if (levelCfg == null)
						{
							result = 12779983;
							break;
						}

						// The stage manager decides the final code on the success path; this
						// handler sends it back unchanged.
						result = guildStage.addTalentAndGetResult(playerNode, talentId, talent, levelCfg, guild.getGuildId());
					} while (false);
				}
				finally
				{
					GuildMgr.unlockGuild(guild);
				}
			} while (false);
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		// Reached on every path, rejections included, and only after both finally blocks have
		// released their locks.
		gcGuildStageTalentBuy.setResult(result);
		response.setProtoBufMessage(gcGuildStageTalentBuy.build());
		ServerDataGS.transmitter.sendToClient(from, response);

		return HandlerAction.TERMINAL;
	}

}
