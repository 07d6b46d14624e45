/*
 * The signal path and the message path both go through shutdown(), which starts a separate named
 * thread so the caller returns at once. That thread polls each database client present in the
 * cluster in turn until it reports empty, then exits the JVM with status 0.
 */
package com.jalrevex.corgi.gameconfiguration;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.BaseServerData;
import com.jalrevex.corgi.server.common.DBCluster;
import com.jalrevex.corgi.server.dbclient.DBClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/**
 * Stops the server on SIGTERM or on a ShutdownReq (546081) from the manage server: it waits until
 * the asynchronous database updates are written, then exits.
 */
public class ShutdownReqHandler extends MessageHandler implements SignalHandler
{
	private static final Logger logger = LoggerFactory.getLogger(ShutdownReqHandler.class);

	@Override
	public void handle(Signal signal)
	{
		logger.warn("receive signal {}, shutting down", signal.getName());
		shutdown();
	}

	@Override
	public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
	{
		logger.warn("receive ShutdownReq, shutting down");
		shutdown();
		// The handler answers at once; the exit itself happens later on the shutdown thread.
		return HandlerAction.TERMINAL;
	}

	private void shutdown()
	{
		Thread thread = new Thread(() ->
		{
			DBCluster dbCluster = BaseServerData.dbCluster;
			if (dbCluster != null)
			{
				waitForUpdates(dbCluster.getGameDBClient());
				waitForUpdates(dbCluster.getManagerDbClient());
				waitForUpdates(dbCluster.getAccountDBClient());
				waitForUpdates(dbCluster.getPurchaseDbClient());
			}
			logger.warn("server exit");
			System.exit(0);
		}, KodThreadName.genName("KOD_Shutdown"));
		thread.start();
	}

	private static void waitForUpdates(DBClient dbClient)
	{
		if (dbClient == null)
			return;
		long lastLog = 0;
		while (!dbClient.isEmpty())
		{
			// Logs at most once every 5 seconds while polling every 100 ms, e.g. a 12 s wait gives
			// three warnings, at about 0, 5.1 and 10.2 s.
			if (System.currentTimeMillis() - lastLog > 5000)
			{
				lastLog = System.currentTimeMillis();
				logger.warn("waiting for asynchronous database updates");
			}
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				// An interrupt stops the wait for this client only; the thread moves on to the
				// next client and still exits.
				return;
			}
		}
	}
}
