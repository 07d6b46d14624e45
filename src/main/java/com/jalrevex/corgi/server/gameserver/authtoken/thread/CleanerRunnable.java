package com.jalrevex.corgi.server.gameserver.authtoken.thread;

import com.jalrevex.corgi.server.common.LoopRunnable;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.authtoken.logic.AuthTokenHandler;

/**
 * Every ten seconds: a connected session that sent nothing for HEARTBEAT_TIMEOUT is disconnected
 * (heartbeat timeout); a session disconnected for SESSION_TIMEOUT is removed and its player leaves
 * the online list (its token can no longer resume it).
 */
public class CleanerRunnable extends LoopRunnable
{
	public static final long HEARTBEAT_TIMEOUT = 300000;
	public static final long SESSION_TIMEOUT = 300000;

	public CleanerRunnable()
	{
		super(10000);
	}

	@Override
	public void execute()
	{
		long now = System.currentTimeMillis();
		for (ServerDataGS.ClientSession session : ServerDataGS.sessions.values())
		{
			long idle = now - session.getLastUpdateTime();
			if (session.getStatus() == ServerDataGS.SessionStatus.verified_Connected)
			{
				if (idle > HEARTBEAT_TIMEOUT)
					AuthTokenHandler.disconnect(session, 1245187);
			}
			// a newer session of the player stays
			else if (idle > SESSION_TIMEOUT && ServerDataGS.sessions.remove(session.getPlayerId(), session))
			{
				ServerDataGS.playerManager.resetPlayerNode(session.getPlayerId());
			}
		}
	}
}
