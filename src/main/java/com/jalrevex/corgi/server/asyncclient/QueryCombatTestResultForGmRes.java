/*
 * Reports a GM combat test back to the server that asked for it, as message 546850 carrying the
 * callback the request came with; no player is locked or changed.
 */
package com.jalrevex.corgi.server.asyncclient;

import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;

/**
 * Tells the GM tool whether the test combat was fought: 544920 when it came back with records,
 * 544921 otherwise.
 */
public class QueryCombatTestResultForGmRes implements AsyncMessager
{
	private int			callback;
	private ServerNode	sender;

	public QueryCombatTestResultForGmRes(int callback, ServerNode sender)
	{
		this.callback = callback;
		this.sender = sender;
	}

	public String getName()
	{
		return this.getClass().getSimpleName();
	}

	@Override
	public void handlerMessage(Protocol message)
	{
		ServersProtocolsForServer.QueryCombatResultRes res = (ServersProtocolsForServer.QueryCombatResultRes) message.getProtoBufMessage();
		// Only a successful combat (544773) with at least one record counts; a success with zero
		// records reports 544921, like a failure.
		int result = res.getResult() == 544773 && res.getBatttleRecordsCount() > 0 ? 544920 : 544921;
		ServerDataGS.transmitter.sendToServer(sender, 546850,
				ServersProtocolsForServer.Sync_GX_QueryCombatTestRes.newBuilder().setCallback(callback).setResult(result).build());
	}
}
