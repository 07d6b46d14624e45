/*
 * Handles the auth request in two stages. check validates the account id, the token against the
 * stored session and, for new logins, the configured limits, and returns a result code. Only the
 * code 1245186 leads to loading the player node, storing a new session in ServerDataGS.sessions
 * and binding the channel in the transmitter. A response with the callback and the result is
 * always sent on the requesting channel.
 */
package com.jalrevex.corgi.server.gameserver.authtoken.logic;

import com.jalrevex.corgi.core.CorgiUID;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.InterfaceProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfig;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.UUID;

import org.jboss.netty.channel.Channel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 196609 CI_AuthTokenReq: binds a connection to the player of the account. An empty token starts a
 * new session with a new token (a connection still bound to that player is told 196611 and
 * closed); a token resumes the player's session when it is the session's token.
 */
public class AuthTokenHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(AuthTokenHandler.class);

	@Override
	public HandlerAction handleMessage(Channel channel, SocketAddress remoteAddress, Protocol message)
	{
		InterfaceProtocolsForClient.CI_AuthTokenReq req = (InterfaceProtocolsForClient.CI_AuthTokenReq) message.getProtoBufMessage();
		InterfaceProtocolsForClient.IC_AuthTokenRes.Builder builder = InterfaceProtocolsForClient.IC_AuthTokenRes.newBuilder();
		// The client's callback is echoed so it can match the response to its request.
		builder.setCallback(req.getCallback());

		int playerId = req.getAccountId();
		String token = req.getToken();
		String udid = req.getDeviceInfo().getUDID();
		logger.info("recv CI_AuthTokenReq, playerId = {}, remoteAddress = {}", playerId, remoteAddress);

		int result = check(playerId, token, udid);
		if (result == 1245186)
		{
			// A resumed session keeps its token. Only a new login gets a random UUID token.
			if (token.isEmpty())
				token = UUID.randomUUID().toString();

			ServerDataGS.ClientSession session = new ServerDataGS.ClientSession(playerId, token, (InetSocketAddress) remoteAddress, channel);
			CorgiUID corgiUID = new CorgiUID(playerId, req.getChannelId(), session.getSeqId(), req.getDeviceInfo());
			// If the player cannot be loaded, the result is replaced and no session is stored or
			// token returned.
			PlayerNode playerNode = ServerDataGS.playerManager.getLocalPlayerInfo_Common(playerId, CfgDB.getPlayerConfig(playerId), true, corgiUID);
			if (playerNode == null)
			{
				result = 5439490;
			}
			else
			{
				session.setCorgiUID(corgiUID);
				session.setStatus(ServerDataGS.SessionStatus.verified_Connected);
				// put replaces any earlier session of this player. The old one is disconnected
				// only when it used a different channel, so a reconnect on the same channel is not
				// closed.
				ServerDataGS.ClientSession old = ServerDataGS.sessions.put(playerId, session);
				if (old != null && old.getChannel() != channel)
					disconnect(old, 2293763);
				ServerDataGS.transmitter.addClientNode(corgiUID, channel);
				builder.setToken(token);
			}
		}

		builder.setResult(result);
		ServerDataGS.transmitter.send(channel, 196610, builder.build());
		return HandlerAction.TERMINAL;
	}

	private int check(int playerId, String token, String udid)
	{
		// Account ids of 0 or below are rejected before any session lookup.
		if (playerId <= 0)
			return 2293762;

		ServerDataGS.ClientSession session = ServerDataGS.sessions.get(playerId);
		if (!token.isEmpty())
		{
			// A token is refused when no session exists or reconnection is switched off in the
			// config.
			if (session == null || !BaseInfoConfigMgr.getInstance().getCfg().isReconnect())
				return 3342338;
			if (!token.equals(session.getToken()))
				return 4390914;
			return 1245186;
		}

		// 人数限制只对新登录生效
		BaseInfoConfig cfg = BaseInfoConfigMgr.getInstance().getCfg();
		// The limits are skipped for a player already online. They are checked in this order:
		// online count, device count, account count.
		if (cfg.isLoginNumLimitOpen() && !ServerDataGS.playerManager.isOnline(playerId))
		{
			if (ServerDataGS.playerManager.getOnlinePlayerNum() >= cfg.getMaxOnLine())
				return 6488066;
			// A known device passes even when the device count is at its maximum.
			if (!ServerDataGS.udids.contains(udid) && ServerDataGS.udids.size() >= cfg.getMaxDevice())
				return 7536642;
			// A player whose node is already in memory passes the account limit.
			if (!ServerDataGS.playerManager.getPlayerNodes().containsKey(playerId) && ServerDataGS.playerManager.getPlayerNodes().size() >= cfg.getMaxAccount())
				return 8585218;
		}
		return 1245186;
	}

	/**
	 * Tells the session's client why with 196611 IC_ClientDisconnect and closes its connection once
	 * that is written.
	 */
	public static void disconnect(ServerDataGS.ClientSession session, int reason)
	{
		ServerDataGS.transmitter.sendAndClose(session.getChannel(), 196611, InterfaceProtocolsForClient.IC_ClientDisconnect.newBuilder().setResult(reason).build());
		logger.info("disconnect playerId = {}, reason = {}", session.getPlayerId(), reason);
	}
}
