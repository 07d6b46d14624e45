/*
 * Client for one database over JDBC. getConnection takes a pooled idle connection or opens a new
 * one and returnConnection gives it back; executeQuery and executeUpdate borrow one per call.
 * Asynchronous updates go into a queue that a daemon thread, started in the constructor, writes
 * one at a time in queue order, while per-player and total counters tell callers whether updates
 * are still unwritten.
 */
package com.jalrevex.corgi.server.dbclient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.jalrevex.corgi.gameconfiguration.KodThreadName;

/**
 * Connections to one database: a pool of reused connections, plain queries and updates, and
 * asynchronous updates that one background thread writes in the order they were given.
 */
public class DBClient
{
	private static final Logger logger = LoggerFactory.getLogger(DBClient.class);

	private final String url;
	private final String user;
	private final String password;
	/**
	 * No size cap: the pool keeps every connection returned while still open, so it can grow to
	 * the most connections ever borrowed at once.
	 */
	private final ConcurrentLinkedQueue<Connection> idleConnections = new ConcurrentLinkedQueue<Connection>();

	private final LinkedBlockingQueue<AsyncUpdate> asyncUpdates = new LinkedBlockingQueue<AsyncUpdate>();
	// 每个玩家还未写入的异步更新数
	private final ConcurrentHashMap<Integer, AtomicInteger> pendingCounts = new ConcurrentHashMap<Integer, AtomicInteger>();
	/**
	 * Reaches zero only after every queued update has been tried, failed ones included.
	 */
	private final AtomicInteger pendingTotal = new AtomicInteger();

	private static class AsyncUpdate
	{
		final String key;
		final int playerId;
		final String sql;
		final Object[] params;

		AsyncUpdate(String key, int playerId, String sql, Object[] params)
		{
			this.key = key;
			this.playerId = playerId;
			this.sql = sql;
			this.params = params;
		}
	}

	public DBClient(String url, String user, String password)
	{
		this.url = url;
		this.user = user;
		this.password = password;

		Thread writer = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				writeAsynchronousUpdates();
			}
		}, KodThreadName.genName("KOD_DBAsyncWriter"));
		// As a daemon the writer does not keep the JVM alive; updates still queued at exit are not
		// written.
		writer.setDaemon(true);
		writer.start();
	}

	public Connection getConnection() throws SQLException
	{
		Connection con;
		while ((con = idleConnections.poll()) != null)
		{
			// isValid waits up to 2 seconds; a connection failing it is closed and the next idle
			// one is tried, and a new connection is opened only when the pool is empty.
			if (con.isValid(2))
				return con;
			closeQuietly(con);
		}
		return DriverManager.getConnection(url, user, password);
	}

	public void returnConnection(Connection con) throws SQLException
	{
		if (con == null)
			return;
		if (con.isClosed())
			return;
		// Open transactions are rolled back and auto-commit restored, so the next borrower does
		// not inherit uncommitted work or manual commit mode.
		if (!con.getAutoCommit())
		{
			con.rollback();
			con.setAutoCommit(true);
		}
		idleConnections.offer(con);
	}

	public CachedRowSet executeQuery(String sql) throws SQLException
	{
		Connection con = getConnection();
		try (Statement statement = con.createStatement(); ResultSet rs = statement.executeQuery(sql))
		{
			// Rows are copied before the statement and result set close, and the connection goes
			// back to the pool whether or not the query succeeds.
			return toCachedRowSet(rs);
		}
		finally
		{
			returnConnection(con);
		}
	}

	/**
	 * Copies the rows into a CachedRowSet. The driver gives DATETIME and DATE values as
	 * LocalDateTime and LocalDate, which CachedRowSet cannot return from getString, getDate or
	 * getTimestamp; they are copied as Timestamp and Date.
	 */
	public static CachedRowSet toCachedRowSet(final ResultSet rs) throws SQLException
	{
		// The proxy forwards each ResultSet call to rs and converts only returned values, and
		// populate reads through it. Exceptions from rs are unwrapped so callers see the original
		// exception, not InvocationTargetException.
		ResultSet converting = (ResultSet)Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class<?>[] { ResultSet.class },
			(proxy, method, args) ->
			{
				Object value;
				try
				{
					value = method.invoke(rs, args);
				}
				catch (InvocationTargetException e)
				{
					throw e.getCause();
				}
				if (value instanceof LocalDateTime)
					return Timestamp.valueOf((LocalDateTime)value);
				if (value instanceof LocalDate)
					return Date.valueOf((LocalDate)value);
				return value;
			});
		CachedRowSet cachedRowSet = RowSetProvider.newFactory().createCachedRowSet();
		cachedRowSet.populate(converting);
		return cachedRowSet;
	}

	public int executeUpdate(String sql) throws SQLException
	{
		Connection con = getConnection();
		try (Statement statement = con.createStatement())
		{
			return statement.executeUpdate(sql);
		}
		finally
		{
			returnConnection(con);
		}
	}

	private void executeUpdate(String sql, Object[] params) throws SQLException
	{
		Connection con = getConnection();
		try (PreparedStatement statement = con.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				// JDBC parameter indexes start at 1, so params[0] fills the first ? mark.
				statement.setObject(i + 1, params[i]);
			}
			statement.executeUpdate();
		}
		finally
		{
			returnConnection(con);
		}
	}

	public void executeAsynchronousUpdate(String key, int playerId, String sql)
	{
		// Counters rise before the offer, so isContain and isEmpty report the update as pending as
		// soon as this returns.
		pendingCounts.computeIfAbsent(playerId, id -> new AtomicInteger()).incrementAndGet();
		pendingTotal.incrementAndGet();
		asyncUpdates.offer(new AsyncUpdate(key, playerId, sql, null));
	}

	/**
	 * Like executeAsynchronousUpdate(playerId, sql), with the values of the statement's ? marks.
	 */
	public void executeAsynchronousUpdate(int playerId, String sql, Object... params)
	{
		pendingCounts.computeIfAbsent(playerId, id -> new AtomicInteger()).incrementAndGet();
		pendingTotal.incrementAndGet();
		asyncUpdates.offer(new AsyncUpdate(String.valueOf(playerId), playerId, sql, params));
	}

	public void executeAsynchronousUpdate(int playerId, String sql)
	{
		executeAsynchronousUpdate(String.valueOf(playerId), playerId, sql);
	}

	// 该玩家是否还有未写入数据库的更新
	public boolean isContain(int playerId)
	{
		AtomicInteger count = pendingCounts.get(playerId);
		// Counts that fell back to zero keep their map entry; absent and zero both mean nothing
		// pending.
		return count != null && count.get() > 0;
	}

	// 所有异步更新都已写入
	public boolean isEmpty()
	{
		return pendingTotal.get() == 0;
	}

	private void writeAsynchronousUpdates()
	{
		while (true)
		{
			AsyncUpdate update;
			try
			{
				update = asyncUpdates.take();
			}
			catch (InterruptedException e)
			{
				return;
			}
			try
			{
				// null params marks the plain SQL overloads; an empty array still goes through a
				// prepared statement.
				if (update.params == null)
				{
					executeUpdate(update.sql);
				}
				else
				{
					executeUpdate(update.sql, update.params);
				}
			}
			catch (Exception e)
			{
				// A failed update is logged with its key and dropped, not retried.
				logger.error("asynchronous update failed, key={} sql={}\n{}", update.key, update.sql, ExceptionUtils.getStackTrace(e));
			}
			finally
			{
				// The player's counter exists here because it was created before the update was
				// queued.
				pendingCounts.get(update.playerId).decrementAndGet();
				pendingTotal.decrementAndGet();
			}
		}
	}

	private static void closeQuietly(Connection con)
	{
		try
		{
			con.close();
		}
		catch (SQLException e)
		{
			logger.warn("close connection failed: {}", e.getMessage());
		}
	}
}
