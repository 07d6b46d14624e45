package com.jalrevex.statics.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the connections handed back by closeConnection and gives them out again.
 */
public class DBConnectionPool
{
	private static final Logger logger = LoggerFactory.getLogger(DBConnectionPool.class);

	private String url;
	private String userName;
	private String password;
	private ConcurrentLinkedQueue<Connection> freeConnections = new ConcurrentLinkedQueue<Connection>();

	public DBConnectionPool(String url, String userName, String password)
	{
		this.url = url;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * A free connection that still answers, else a new one; null when none can be opened.
	 */
	public Connection getConnection()
	{
		Connection con;
		while ((con = freeConnections.poll()) != null)
		{
			try
			{
				if (con.isValid(1))
				{
					return con;
				}
				con.close();
			}
			catch (SQLException e)
			{
				logger.warn(ExceptionUtils.getStackTrace(e));
			}
		}
		try
		{
			return DriverManager.getConnection(url, userName, password);
		}
		catch (SQLException e)
		{
			logger.error(ExceptionUtils.getStackTrace(e));
			return null;
		}
	}

	public void closeConnection(Connection con)
	{
		if (con != null)
		{
			freeConnections.offer(con);
		}
	}
}
