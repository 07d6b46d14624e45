/*
 * Handles a server request to send a reward email to a group of players. It fills in a default
 * body when the given one is blank, converts the protobuf reward into a Reward, and passes the
 * title, level range, time window and player-creation window to EmailGMUtil. No reply goes back to
 * the sender, errors are only logged, and the handler returns TERMINAL on every path.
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

public class SendGroupRewardEmailReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(SendGroupRewardEmailReqHandler.class);
	
	@Override
	public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
	{
		logger.info("recv SendGroupEmailReq");
		ServersProtocolsForServer.SendGroupRewardEmailReq request = (ServersProtocolsForServer.SendGroupRewardEmailReq) message.getProtoBufMessage();
		ConfigDatabase cd = CfgDB.getDefautConfig();
		try
		{
			String emailBody = request.getBody();
			// A body made only of whitespace counts as empty and gets the localized default string
			// from the default config.
			if (emailBody == null || emailBody.trim().equals(""))
			{
				emailBody = cd.get_StringsConfig().GetString("UI", "ServerText_EmailBody_Default");
			}
			
			Reward reward = new Reward();
			// The reward is converted inside the try, so a bad reward aborts the send before
			// anything is mailed.
			reward.fromProtobuf(request.getReward());
			
			EmailGMUtil.sendGroupEmailForGM(request.getTitle(), emailBody, 0, 1, request.getMinLevel(), request.getMaxLevel(),
					request.getStartTime(), request.getEndTime(), request.getCreatePlayerDataStartTime(), request.getCreatePlayerDataEndTime(), reward);
		}
		catch (Exception e)
		{
			logger.error(ExceptionUtils.getStackTrace(e));
		}
		return HandlerAction.TERMINAL;
	}
}
