/*
 * Handles a client request to reset the guild-stage talents. It follows the same gate, lock and
 * refresh sequence as the add-talent handler, with the same role right 11, openness and stage-data
 * checks, but reads no type or talent id from the request. The last step is
 * GuildStageMgr.resetTalent. Rejections break out of do/while(false) blocks with a code in result,
 * and the finally clauses unlock the guild and then the player. One reply with that code and the
 * request's callback is sent afterwards.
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
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageUtil;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_GuildStageTalentResetReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_GuildStageTalentResetReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode from, Protocol message)
	{
		logger.info("recv CG_GuildStageTalentResetReq, playerId = {}", from.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_GuildStageTalentResetReq cGuildStageTalentReset = (GameProtocolsForClient.CG_GuildStageTalentResetReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(cGuildStageTalentReset.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_GuildStageTalentResetRes.Builder gcGuildStageTalentReset = GameProtocolsForClient.GC_GuildStageTalentResetRes.newBuilder();
		Protocol response = new Protocol(197069);
		gcGuildStageTalentReset.setCallback(cGuildStageTalentReset.getCallback());

		int playerId = from.getClientUID().getPlayerID();
		// Result codes here differ from the add handler's for the same checks, except the shared
		// guild-switch and function-60 codes, so the client can tell which request failed.
		int result = 1245645;
		ConfigDatabase configDataBase = CfgDB.getPlayerConfig(playerId);
		PlayerNode playerNode = null;

		// Player first, then guild: the same lock order as the other stage handlers.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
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
					result = 3342797;
					break;
				}

				GuildConfig guildConf = configDataBase.get_GuildConfig();
				if (guildConf == null)
				{
					result = 4391373;
					break;
				}
				GuildStageConfig guildStageConfig = configDataBase.get_GuildStageConfig();
				// A missing guild table and a missing stage table share one code.
				if (guildStageConfig == null)
				{
					result = 4391373;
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
					result = 5439949;
					break;
				}

				GuildMgr.lockGuild(guild);
				try
				{
					do
					{
						GuildStageMgr guildStage = guild.getGuildStageMgr();

						long nowtime = System.currentTimeMillis();
						// The refreshes run before the membership check, so a request from someone
						// no longer in the guild still advances the stage state.
						guildStage.activityChange(playerNode, configDataBase, guild.getGuildId());

						int stageActivityNum = GuildMgr.getInstance().getStageActivityNum();

						GuildMgr.getInstance().rankRefresh(configDataBase, nowtime, stageActivityNum);

						// isOpen is only consulted after the role check, so the role code wins
						// over the closed-stage code.
						boolean isOpen = guildStage.systemRefreshAndGetIsStageOpen(playerNode, configDataBase, nowtime, stageActivityNum, guild);

						StageUtil.playerDayRefresh(playerNode, guildStageConfig, nowtime, guild.getGuildId());

						GuildMemberMgr.GuildMember guildMember = guild.getGuildMemberMgr().getGuildMemberById(playerId);
						if (guildMember == null)
						{
							result = 6488525;
							break;
						}

						GuildConfig.Role roleConf = guildConf.GetRoleByRoleId(guildMember.getRoleId());
						if (roleConf == null || !roleConf.hasRight(11))
						{
							result = 7537101;
							break;
						}

						if (!isOpen)
						{
							result = 8585677;
							break;
						}

						if (!StageUtil.isPlayerGSDataRight(playerNode, guild.getGuildId()))
						{
							result = 9634253;
							break;
						}

						// resetTalent receives the whole stage config rather than a single talent,
						// and its return value becomes the reply code as is.
						result = guildStage.resetTalent(playerNode, guildStageConfig, guild.getGuildId());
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

		// Sent on every path after both locks are released; the lookups and the reset all happen
		// under the locks.
		gcGuildStageTalentReset.setResult(result);
		response.setProtoBufMessage(gcGuildStageTalentReset.build());
		ServerDataGS.transmitter.sendToClient(from, response);

		return HandlerAction.TERMINAL;
	}

}
