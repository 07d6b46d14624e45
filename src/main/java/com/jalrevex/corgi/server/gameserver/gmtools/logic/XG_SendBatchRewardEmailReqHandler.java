/*
 * Sends one player a GM reward email. The reward is built from the request's protobuf, and the
 * title and body are passed to EmailGMUtil. Any exception is logged and swallowed, and no reply is
 * sent.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.email.util.specialemail.EmailGMUtil;
import com.jalrevex.gamedata.player.costandreward.Reward;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XG_SendBatchRewardEmailReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(XG_SendBatchRewardEmailReqHandler.class);

	@Override
	public HandlerAction handleServerMessage(ServerNode serverNode, Protocol message)
	{
		logger.info("");
		ServersProtocolsForServer.Sync_SendBatchRewardEmailReq req = (ServersProtocolsForServer.Sync_SendBatchRewardEmailReq) message.getProtoBufMessage();
		int playerId = req.getPlayerId();
		// The config is needed only when the request's body is empty.
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		try
		{
			String title = req.getTitle();
			String body = req.getBody();
			// A null or empty body falls back to the ServerText_EmailBody_GM string in the UI
			// section of this player's config. The title is passed on as given, even when empty.
			if (body == null || body.equals(""))
				body = cd.get_StringsConfig().GetString("UI", "ServerText_EmailBody_GM");

			Reward reward = new Reward().fromProtobuf(req.getReward());

			// An exception here or while building the reward is only logged, so no result reaches
			// the requesting server.
			EmailGMUtil.sendPlayerEmailsByRewardSetIdForGM(playerId, title, body, 0, 1, reward);
		}
		catch (Exception e)
		{
			logger.error(ExceptionUtils.getStackTrace(e));
		}

		return HandlerAction.TERMINAL;
	}
}
