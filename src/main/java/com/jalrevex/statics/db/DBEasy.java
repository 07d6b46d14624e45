/*
 * Static helpers bind an array of values to a PreparedStatement in order, as parameters 1 to n,
 * and then execute it. The SQL text is logged at debug level only while enableDBLog is set.
 */
package com.jalrevex.statics.db;

import javax.sql.rowset.RowSetProvider;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBEasy 
{
	private static final Logger logger = LoggerFactory.getLogger(DBEasy.class);
	
	/**
	 * 此开关值专为调试而启用，为了解决数据库的问题，可以开启此开关记录运行过程中的sql记录
	 */
	public static boolean enableDBLog = false;

	public static final int MaxQueryNum = 150;
	
	public static boolean doPrivateUpdate(PreparedStatement ps, String sql, Object[] objList) throws SQLException
	{
		if (enableDBLog)
		{
			logger.debug("[sql]={}", sql);
		}

		if (objList != null)
		{
			for (int i = 0; i < objList.length; i++)
				ps.setObject(i + 1, objList[i]);
		}
		
		int ret = ps.executeUpdate();		
		
		// True when at least one row was affected; an update that matches no row returns false,
		// and callers use this to fall back to an insert.
		return ret == 0 ? false : true;
	}
	
	
	public static CachedRowSet doPrivateQuery(PreparedStatement ps, String sql, Object[] objList) throws SQLException
	{
		if (objList != null)
		{
			for (int i = 0; i < objList.length; i++)
				ps.setObject(i + 1, objList[i]);
		}
		
		if (enableDBLog)
		{
			logger.debug("{}", sql);
		}
	
		ResultSet resultSet = ps.executeQuery();
		// Copying into a CachedRowSet gives a disconnected result that stays readable after the
		// statement and connection are closed.
		CachedRowSet cachedRowSet = RowSetProvider.newFactory().createCachedRowSet();
		
		cachedRowSet.populate(resultSet);
		return cachedRowSet;
	}
}
