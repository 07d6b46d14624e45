/*
 * Handles a client request to post a message on the player's guild board. Under the player lock it
 * runs the usual guild checks, then refreshes the player's message count if its refresh time has
 * passed. It enforces the daily count limit, rejects empty text, filters the text, checks its
 * length and replaces banned words. It stores the message through GuildManager and answers with
 * the guild's messages from the configured number of recent days, plus the player's message day
 * and count.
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
import com.jalrevex.corgi.server.common.SQLFilter;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildManager;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMsgMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayer;
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.sensitivewords.SensitiveworldsMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_GuildAddMsgReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_GuildAddMsgReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_GuildAddMsgReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_GuildAddMsgReq req = (GameProtocolsForClient.CG_GuildAddMsgReq)message.getProtoBufMessage();
		this.setExceptionCallbackForClient(req.getCallback());
		this.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_GuildAddMsgRes.Builder resBuilder = GameProtocolsForClient.GC_GuildAddMsgRes.newBuilder();
		Protocol resProtocol = new Protocol(196987);

		/* 异常回调所需设置 */
		resBuilder.setCallback(req.getCallback());

		int playerId = sender.getClientUID().getPlayerID();
		// Result sent if every check passes; each failed check overwrites it and breaks out.
		int errorCode = 1245563;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		PlayerNode playerNode = null;
		ServerDataGS.playerManager.lockPlayer(playerId);

		try
		{
			handle:
			{
				if (!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
				{
					errorCode = 6488425;
					break handle;
				}

				playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
				if (playerNode == null || playerNode.getPlayerInfo() == null)
				{
					errorCode = 3342715;
					break handle;
				}

				// 系统开放
				GuildConfig guildCfg = cd.get_GuildConfig();
				if (null == guildCfg)
				{
					errorCode = 4391291;
					break handle;
				}

				if (false == FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
				{
					errorCode = 7537001;
					break handle;
				}

				// 在公会中
				Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
				if (null == guild)
				{
					errorCode = 5439867;
					break handle;
				}

				// If a refresh is due, it runs before the limit check, so the check sees the count
				// for the current period.
				GuildPlayer guildPlayer = playerNode.getGamePlayer().getGuildPlayer();
				// 检查是否要自动刷新
				if (ServerUtil.isNeedRefresh(guildCfg.get_MsgCountRefreshDateTime(),
					guildPlayer.getGuildMsgCountLastRefreshTime()))
				{
					GuildManager.refreshGuildMsgCount(playerId, guildPlayer);
				}

				// 留言次数
				if (guildPlayer.getGuildMsgCount() >= guildCfg.get_MsgCountLimitPerDay())
				{
					// With a daily limit of 5, a count of 5 already rejects the sixth message.
					errorCode = 6488443;
					break handle;
				}

				// 内容非空
				if (null == req.getMsg() || req.getMsg().length() == 0)
				{
					errorCode = 7537019;
					break handle;
				}

				// SQL注入过滤
				String msg = SQLFilter.sql_inj(req.getMsg());

				// 长度限制
				if (msg.length() > guildCfg.get_MsgLengthLimit())
				{
					// Reached when the SQL-filtered text, not the raw request text, is longer than
					// the configured limit.
					errorCode = 8585595;
					break handle;
				}

				// Banned words are replaced after the length check, and this replaced text is what
				// gets stored.
				String fixedContent =
					SensitiveworldsMgr.getInstance().getNameStringNoBanWords(msg, null);

				// 写数据
				GuildManager.addGuildMsg(playerId, guild, fixedContent, guildPlayer, cd);

				// 只返回最近n天的留言
				long limitTime = guildCfg.get_MsgDayLimit() * 24L * 3600 * 1000;
				// limitTime turns MsgDayLimit days into milliseconds; the 24L makes the product
				// long, so a limit of 3 gives 259,200,000 ms without int overflow.
				long nowTime = System.currentTimeMillis();
				for (GuildMsgMgr.GuildMsg guildMsg : guild.getGuildMsgMgr().getGuildMsgs().getCopyArray())
				{
					// A message is sent when its time plus limitTime is at least now; older
					// messages are skipped.
					if (guildMsg.getTime() + limitTime < nowTime)
						continue;
					resBuilder.addGuildMsgs(GuildUtil.genNetProtoBuilder_GuildMsg(guild, guildMsg, cd));
				}
				// Read after addGuildMsg, which was given guildPlayer, so the client gets the
				// values as they stand after posting.
				resBuilder.setGuildMsDay(guildPlayer.getGuildMsgDay());
				resBuilder.setGuildMsgCount(guildPlayer.getGuildMsgCount());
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
