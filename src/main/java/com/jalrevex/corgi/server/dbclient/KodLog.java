/*
 * Static writer of operation records into the log database. Init stores the cluster's log
 * DBClient, and each record method hands its insert SQL and values to write, which queues the
 * insert on a single daemon thread so rows are written in call order without blocking the caller.
 * Records made before Init go to the log file instead.
 */
package com.jalrevex.corgi.server.dbclient;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.DBCluster;
import com.jalrevex.corgi.server.common.ServerUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Operation log records of the servers, written to the tables of the log database one after
 * another by a background thread. Before Init, or without a log database, they go to the log file.
 */
public class KodLog
{
	private static final Logger logger = LoggerFactory.getLogger(KodLog.class);

	/**
	 * volatile so the client set by Init is seen by every thread that calls a record method.
	 */
	private static volatile DBClient logDBClient = null;
	private static final ExecutorService writer = Executors.newSingleThreadExecutor(r ->
	{
		Thread thread = new Thread(r, "KOD_KodLogWriter");
		thread.setDaemon(true);
		return thread;
	});

	public static void Init(DBCluster dbCluster)
	{
		logDBClient = dbCluster.getLogDBClient();
	}

	public static String getDatetime(long time)
	{
		return ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), time, 1);
	}

	private static void write(final String sql, final Object... values)
	{
		// Read once into a local so the null check and the queued task use the same client even if
		// Init runs in between.
		final DBClient dbClient = logDBClient;
		if (dbClient == null)
		{
			logger.info("{} {}", sql, java.util.Arrays.toString(values));
			return;
		}
		writer.execute(() ->
		{
			Connection con = null;
			try
			{
				con = dbClient.getConnection();
				try (PreparedStatement ps = con.prepareStatement(sql))
				{
					// Values bind in order to the ? marks, starting at index 1.
					for (int i = 0; i < values.length; i++)
						ps.setObject(i + 1, values[i]);
					ps.executeUpdate();
				}
			}
			catch (Exception e)
			{
				// A failed insert is logged with its values and not retried.
				logger.error("{} {}\n{}", sql, java.util.Arrays.toString(values), ExceptionUtils.getStackTrace(e));
			}
			finally
			{
				try
				{
					// Also runs with a null con when getConnection failed; returnConnection
					// ignores null.
					dbClient.returnConnection(con);
				}
				catch (Exception e)
				{
					logger.warn("{}", e.getMessage());
				}
			}
		});
	}

	// 游戏服在线人数, 每5分钟一条
	public static void gs_online_status(int serverId, String fromTime, String toTime, int max, int min, int avg, int maxInMemory)
	{
		write("insert into gs_online_status (server_id, from_time, to_time, max_online, min_online, avg_online, max_in_memory) values (?, ?, ?, ?, ?, ?, ?)",
			serverId, fromTime, toTime, max, min, avg, maxInMemory);
	}

	// 代理端口收到的充值通知
	public static void proxy_receive(String time, String uri, String uuid, int manual)
	{
		write("insert into proxy_receive (receive_time, uri, uuid, manual) values (?, ?, ?, ?)", time, uri, uuid, manual);
	}
}
