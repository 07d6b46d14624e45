/*
 * Handles a client request to open the guild stage. It uses the same gates, the same
 * player-then-guild lock order and the same refresh steps as the talent handlers. It requires role
 * right 10 instead of 11 and skips the openness and stage-data checks. The final decision goes to
 * GuildStageMgr.handOpenGuildStage, which receives the guild and the member record. Failures exit
 * the do/while(false) blocks with a code in result, the finally clauses unlock guild then player,
 * and one reply with the code and the echoed callback follows.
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

public class CG_OpenGuildStageReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_OpenGuildStageReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode from, Protocol message)
	{
		logger.info("recv CG_OpenGuildStageReq, playerId = {}", from.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_OpenGuildStageReq cOpenGuildStageReq = (GameProtocolsForClient.CG_OpenGuildStageReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(cOpenGuildStageReq.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_OpenGuildStageRes.Builder gcOpenGuildStageRes = GameProtocolsForClient.GC_OpenGuildStageRes.newBuilder();
		Protocol response = new Protocol(197045);
		gcOpenGuildStageRes.setCallback(cOpenGuildStageReq.getCallback());

		int playerId = from.getClientUID().getPlayerID();
		// The guild-switch and function-60 failures share codes with the talent handlers; the
		// other codes are specific to this request.
		int result = 1245621;
		ConfigDatabase configDataBase = CfgDB.getPlayerConfig(playerId);
		PlayerNode playerNode = null;

		// Taking the player lock before the guild lock matches the sibling handlers, so they
		// cannot deadlock against each other.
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
					result = 3342773;
					break;
				}

				GuildConfig guildConf = configDataBase.get_GuildConfig();
				if (guildConf == null)
				{
					result = 4391349;
					break;
				}

				GuildStageConfig guildStageConfig = configDataBase.get_GuildStageConfig();
				// Either missing table yields the same code.
				if (guildStageConfig == null)
				{
					result = 4391349;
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
					result = 5439925;
					break;
				}

				GuildMgr.lockGuild(guild);
				try
				{
					do
					{
						GuildStageMgr guildStage = guild.getGuildStageMgr();

						// One timestamp serves every refresh below so they agree on the current
						// moment.
						long nowtime = System.currentTimeMillis();

						// Refreshing happens before the membership and right checks, so even a
						// rejected request brings the guild's stage state up to date.
						guildStage.activityChange(playerNode, configDataBase, guild.getGuildId());

						int stageActivityNum = GuildMgr.getInstance().getStageActivityNum();
						GuildMgr.getInstance().rankRefresh(configDataBase, nowtime, stageActivityNum);

						// called for its refresh side effect; the open state is not needed here
						guildStage.systemRefreshAndGetIsStageOpen(playerNode, configDataBase, nowtime, stageActivityNum, guild);
						StageUtil.playerDayRefresh(playerNode, guildStageConfig, nowtime, guild.getGuildId());

						// The member record is looked up after the refreshes and is also passed to
						// handOpenGuildStage, not only used for the right check.
						GuildMemberMgr.GuildMember guildMember = guild.getGuildMemberMgr().getGuildMemberById(playerId);
						if (guildMember == null)
						{
							result = 6488501;
							break;
						}

						GuildConfig.Role roleConf = guildConf.GetRoleByRoleId(guildMember.getRoleId());
						// Opening needs right 10, while adding or resetting talents needs right
						// 11, so a role can hold one permission without the other.
						if (roleConf == null || !roleConf.hasRight(10))
						{
							result = 7537077;
							break;
						}

						// The stage manager alone decides whether opening succeeds; stage state
						// was refreshed just above, under the same guild lock.
						result = guildStage.handOpenGuildStage(playerNode, guild, guildMember);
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

		// The reply goes out on every path after both locks are freed, so sending never holds up
		// other requests for this player or guild.
		gcOpenGuildStageRes.setResult(result);
		response.setProtoBufMessage(gcOpenGuildStageRes.build());
		ServerDataGS.transmitter.sendToClient(from, response);

		return HandlerAction.TERMINAL;
	}

}
