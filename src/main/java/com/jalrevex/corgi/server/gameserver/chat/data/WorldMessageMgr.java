/*
 * Collects world chat messages in one process-wide lock-free queue and, on each execute, drains
 * everything queued into a single sync message sent to all clients of this server's area. init
 * empties the queue, dropping anything left from before.
 */
package com.jalrevex.corgi.server.gameserver.chat.data;

import com.jalrevex.corgi.gameconfiguration.AreaData;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * World chat messages waiting to be broadcast; execute sends them to every client of the area.
 */
public class WorldMessageMgr
{
	private static final WorldMessageMgr instance = new WorldMessageMgr();

	private ConcurrentLinkedQueue<CommonProtocols.ChatMessage> worldMsgQueue = new ConcurrentLinkedQueue<CommonProtocols.ChatMessage>();

	public static WorldMessageMgr getInstance()
	{
		return instance;
	}

	public boolean init()
	{
		worldMsgQueue.clear();
		return true;
	}

	public void execute()
	{
		GameProtocolsForClient.GC_SyncWorldAndFlowMessages.Builder builder = GameProtocolsForClient.GC_SyncWorldAndFlowMessages.newBuilder();
		CommonProtocols.ChatMessage msg;
		// Polls until empty, so a message queued before the final poll goes out in this pass;
		// later ones wait for the next run.
		while ((msg = worldMsgQueue.poll()) != null)
		{
			builder.addMessages(msg);
		}
		// With nothing queued nothing is sent, so idle runs cost no traffic.
		if (builder.getMessagesCount() == 0)
		{
			return;
		}
		Protocol protocol = new Protocol(196654);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClients(AreaData.getAreaId(), protocol);
	}
}
