/*
 * Runs JDBC work as one transaction and gives that work small helpers. doTransact hands the work a
 * fresh pair of slot arrays, commits or rolls back, then closes every statement and row set left
 * in the slots and restores auto-commit; the pool overload also gets the connection and returns
 * it. The row classes fill the slots through doPrivateQuery, which binds parameters and turns the
 * result into a CachedRowSet through DBClient, and doPrivateUpdate, which reports whether any row
 * changed. doQueryStringList stands apart and uses its own pooled connection outside any
 * transaction.
 */
package com.jalrevex.gamedata.dbcommon;

import com.jalrevex.corgi.server.dbclient.DBClient;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBEasy
{
	private static final Logger logger = LoggerFactory.getLogger(DBEasy.class);

	// 一个事务里可用的语句和结果集个数
	private static final int MaxQueryNum = 256;

	/**
	 * Runs the transaction on a connection of the pool, which it gives back; false when no
	 * connection is had or the transaction fails.
	 */
	public static boolean doTransact(DBClient dbClient, InterfaceTransact tt)
	{
		Connection con = null;
		try
		{
			con = dbClient.getConnection();
			// An SQLException inside the transaction is handled by the inner overload, so this
			// catch only sees a failure to get the connection.
			return doTransact(con, tt);
		}
		catch (SQLException e)
		{
			logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
			return false;
		}
		finally
		{
			// con stays null when getConnection threw, so nothing is handed back to the pool in
			// that case.
			if (con != null)
			{
				try
				{
					dbClient.returnConnection(con);
				}
				catch (SQLException e)
				{
					logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
				}
			}
		}
	}

	/**
	 * Runs the transaction on the connection and commits it; on an SQLException it rolls back and
	 * returns false. Statements and row sets the transaction left in the arrays are closed.
	 */
	public static boolean doTransact(Connection con, InterfaceTransact transact)
	{
		// Each call gets new arrays, so no slot carries a statement over from another transaction.
		// A transaction that uses an index of 256 or more gets an ArrayIndexOutOfBoundsException,
		// which is rolled back and rethrown.
		PreparedStatement[] vps = new PreparedStatement[MaxQueryNum];
		CachedRowSet[] vrs = new CachedRowSet[MaxQueryNum];
		boolean ok = false;
		try
		{
			// With auto-commit off, every statement doProc runs belongs to the single commit or
			// rollback below.
			con.setAutoCommit(false);
			transact.doProc(con, vps, vrs);
			con.commit();
			ok = true;
		}
		catch (SQLException e)
		{
			// The failure is logged and swallowed, so the caller only sees false.
			logger.error("transact {} failed: {}\n{}", transact.getName(), e.getMessage(), ExceptionUtils.getStackTrace(e));
			rollback(con, transact);
		}
		catch (RuntimeException e)
		{
			// Runtime errors are rolled back too, but unlike SQLExceptions they reach the caller.
			rollback(con, transact);
			throw e;
		}
		finally
		{
			// Runs on every outcome, including a rethrown RuntimeException. Each close failure is
			// only logged, so the loop still reaches the remaining slots.
			for (int i = 0; i < MaxQueryNum; i++)
			{
				closeRowSet(vrs, i);
				if (vps[i] != null)
				{
					try
					{
						vps[i].close();
					}
					catch (SQLException e)
					{
						logger.warn("close statement failed: {}", e.getMessage());
					}
				}
			}
			try
			{
				// Restores auto-commit so that later users of the connection, for example after
				// the pool overload returns it, do not inherit transaction mode.
				con.setAutoCommit(true);
			}
			catch (SQLException e)
			{
				logger.warn("setAutoCommit failed: {}", e.getMessage());
			}
		}
		return ok;
	}

	private static void rollback(Connection con, InterfaceTransact transact)
	{
		try
		{
			con.rollback();
		}
		catch (SQLException ex)
		{
			logger.error("rollback {} failed: {}", transact.getName(), ex.getMessage());
		}
	}

	/**
	 * The null check lets callers pass empty slots. The slot is cleared even when close fails.
	 */
	public static void closeRowSet(CachedRowSet[] vrs, int index)
	{
		if (vrs[index] != null)
		{
			try
			{
				vrs[index].close();
			}
			catch (SQLException e)
			{
				logger.warn("close rowset failed: {}", e.getMessage());
			}
			vrs[index] = null;
		}
	}

	/**
	 * JDBC parameters are 1-based, so element i binds to index i + 1. A null array binds nothing.
	 */
	private static void setParams(PreparedStatement ps, Object[] objList) throws SQLException
	{
		if (objList != null)
		{
			for (int i = 0; i < objList.length; i++)
				ps.setObject(i + 1, objList[i]);
		}
	}

	public static CachedRowSet doPrivateQuery(PreparedStatement ps, String sql, Object... objList) throws SQLException
	{
		setParams(ps, objList);
		try (ResultSet resultSet = ps.executeQuery())
		{
			// try-with-resources closes the ResultSet once the row set has been built from it.
			return DBClient.toCachedRowSet(resultSet);
		}
	}

	// 没有行受影响时返回false
	public static boolean doPrivateUpdate(PreparedStatement ps, String sql, Object... objList) throws SQLException
	{
		setParams(ps, objList);
		return ps.executeUpdate() != 0;
	}

	// 返回插入行的自增id, 没有时返回0
	public static int doPrivateUpdateReturnValue(PreparedStatement ps, String sql, Object[] objList) throws SQLException
	{
		setParams(ps, objList);
		ps.executeUpdate();
		try (ResultSet keys = ps.getGeneratedKeys())
		{
			// Only the first generated key is read, as an int.
			return keys.next() ? keys.getInt(1) : 0;
		}
	}

	// 查询结果第一列的字符串列表
	public static ArrayList<String> doQueryStringList(DBClient dbClient, String sql, Object[] objList)
	{
		// The list starts empty, so a failed query returns an empty list rather than null, and the
		// error is only logged.
		ArrayList<String> values = new ArrayList<String>();
		Connection con = null;
		try
		{
			con = dbClient.getConnection();
			try (PreparedStatement ps = con.prepareStatement(sql))
			{
				setParams(ps, objList);
				try (ResultSet rs = ps.executeQuery())
				{
					while (rs.next())
						values.add(rs.getString(1));
				}
			}
		}
		catch (SQLException e)
		{
			logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
		}
		finally
		{
			try
			{
				dbClient.returnConnection(con);
			}
			catch (SQLException e)
			{
				logger.warn("{}", e.getMessage());
			}
		}
		return values;
	}
}
