/*
 * Answers a query for one player's emails of a given type. The emails returned by EmailGMUtil are
 * sorted by descending email id, converted to protobuf and added to a reply, which is then sent
 * back to the requesting server node. The reply also echoes the request's player id, email type
 * and callback. The result is 589840 unless the lookup returns null; in that case it is 589841 and
 * the email list stays empty.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.email.data.struct.PlayerEmail;
import com.jalrevex.corgi.server.gameserver.email.util.specialemail.EmailGMUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sync_XG_QueryPrivateEmailReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(Sync_XG_QueryPrivateEmailReqHandler.class);

	@Override
	public HandlerAction handleServerMessage(ServerNode serverNode, Protocol message)
	{
		logger.info("Sync_XG_QueryPrivateEmailReqHandler");
		ServersProtocolsForServer.Sync_XG_QueryPrivateEmailInfoReq request = (ServersProtocolsForServer.Sync_XG_QueryPrivateEmailInfoReq) message.getProtoBufMessage();

		ServersProtocolsForServer.Sync_GX_QueryPrivateEmailInfoRes.Builder builder = ServersProtocolsForServer.Sync_GX_QueryPrivateEmailInfoRes.newBuilder();
		// Stays at this value whenever getPlayerEmails returns any list, even an empty one.
		int gmGameResult = 589840;
		List<PlayerEmail> playerEmails = EmailGMUtil.getPlayerEmails(request.getPlayerId(), request.getEmailType());
		if (playerEmails != null)
		{
			// newest emails first
			Collections.sort(playerEmails, new  Comparator<PlayerEmail>() {
				@Override
				public int compare(PlayerEmail o1, PlayerEmail o2)
				{
					// Negating Long.compare reverses the order, so emails with ids 5, 9, 7 come
					// out as 9, 7, 5.
					return -Long.compare(o1. getEmailId(), o2.getEmailId());
				}
			});

			for (PlayerEmail email : playerEmails)
				builder.addEmailPlayers(email.toProtoBuffer());
		}
		else
			gmGameResult = 589841;

		builder.setPlayerId(request.getPlayerId());
		builder.setEmailType(request.getEmailType());
		builder.setCallback(request.getCallback());
		builder.setResult(gmGameResult);

		ServerDataGS.transmitter.sendToServer(serverNode, -550178, builder.build());

		return HandlerAction.TERMINAL;
	}
}
