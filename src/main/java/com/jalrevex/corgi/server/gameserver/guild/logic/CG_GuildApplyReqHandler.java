/*
 * Handles a player's request to apply to join a guild. Under the player lock it checks the guild
 * feature, player data, guild config and function opening, then requires the player to be in no
 * guild and the target guild to exist. GuildMgr.apply decides the outcome: zero returns a fixed
 * result with the guild record, and one specific code leads to storing a pending application under
 * the guild lock. Any other code is sent back as the result. On both paths that return a record,
 * the player's guild construction and stage assistant data notify their observers after the guild
 * lock is released.
 */
package com.jalrevex.corgi.server.gameserver.guild.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonGuild;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildManager;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.db.GuildApplyDB;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_GuildApplyReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_GuildApplyReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_GuildApplyReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_GuildApplyReq req = (GameProtocolsForClient.CG_GuildApplyReq)message.getProtoBufMessage();
		this.setExceptionCallbackForClient(req.getCallback());
		this.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_GuildApplyRes.Builder resBuilder = GameProtocolsForClient.GC_GuildApplyRes.newBuilder();
		Protocol resProtocol = new Protocol(196977);

		/* 异常回调所需设置 */
		resBuilder.setCallback(req.getCallback());

		int playerId = sender.getClientUID().getPlayerID();
		int errorCode = 1245553;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		PlayerNode playerNode = null;
		ServerDataGS.playerManager.lockPlayer(playerId);

		try
		{
			// Breaking out of this block, even from inside the nested guild try, runs the guild
			// finally first and then the player finally.
			lockGuildArea:
			{
				if (!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
				{
					errorCode = 6488425;
					break lockGuildArea;
				}

				playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
				if (playerNode == null || playerNode.getPlayerInfo() == null)
				{
					errorCode = 4391281;
					break lockGuildArea;
				}

				// 系统开放
				GuildConfig guildCfg = cd.get_GuildConfig();
				if (null == guildCfg)
				{
					errorCode = 5439857;
					break lockGuildArea;
				}

				if (false == FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
				{
					errorCode = 7537001;
					break lockGuildArea;
				}

				// 没在公会中
				Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
				// Here a found guild is the error, because applying requires the player to belong
				// to no guild.
				if (null != guild)
				{
					errorCode = 7537009;
					break lockGuildArea;
				}

				guild = GuildMgr.getInstance().getGuildByGuildId(req.getGuildId());
				if (null == guild)
				{
					errorCode = 8585585;
					break lockGuildArea;
				}

				// Returns 0 or a non-zero code; the branches below handle 0, handle one code that
				// calls for a stored application, and pass any other code to the client unchanged.
				int ret = GuildMgr.getInstance().apply(playerNode, guild, cd);
				if (ret != 0)
				{
					if (ret == 8585577)
					{
						long now = System.currentTimeMillis();
						// The guild lock is taken while the player lock is held, so the order is
						// always player first, then guild.
						GuildMgr.lockGuild(guild);
						try
						{
							// A false result from the guild's apply manager ends with an error;
							// the finally still unlocks the guild as the break leaves.
							if (false == guild.getGuildApplyMgr().apply(playerId, now))
							{
								errorCode = 9634161;
								break lockGuildArea;
							}

							// The application is written to the database with the same timestamp
							// the in-memory apply used, and only after that apply succeeded.
							GuildApplyDB.insertGuildApply(req.getGuildId(), playerId, now);

							GuildManager.genGuildNewsApply(guild);

							// 添加完成后，更新申请消息
							CommonGuild.GuildRecord.Builder guildBuilder = guild.genNewGuildRecord(playerId, cd);
							resBuilder.setGuildRecord(guildBuilder);
						}
						finally
						{
							GuildMgr.unlockGuild(guild);
						}
						// On this path errorCode keeps the value set at its declaration; observers
						// are notified only after the guild lock is released.
						playerNode.getPlayerInfo().getAssisantData().getGuildConstruction()
							.notifyObservers();
						playerNode.getPlayerInfo().getAssisantData().getGuildStage().notifyObservers();
					}
					else
						errorCode = ret;
					break lockGuildArea;
				}
				else
				{
					// A zero result from GuildMgr.apply takes this branch, which builds the guild
					// record under the guild lock in the same way as the stored-application path.
					errorCode = 2294129;
					GuildMgr.lockGuild(guild);
					try
					{
						// 添加完成后，更新申请消息
						CommonGuild.GuildRecord.Builder guildBuilder = guild.genNewGuildRecord(playerId, cd);
						resBuilder.setGuildRecord(guildBuilder);
					}
					finally
					{
						GuildMgr.unlockGuild(guild);
					}
					playerNode.getPlayerInfo().getAssisantData().getGuildConstruction()
						.notifyObservers();
					playerNode.getPlayerInfo().getAssisantData().getGuildStage().notifyObservers();
				}
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		resBuilder.setResult(errorCode);
		resProtocol.setProtoBufMessage(resBuilder.build());
		ServerDataGS.transmitter.sendToClient(sender, resProtocol);
		return HandlerAction.TERMINAL;
	}
}
