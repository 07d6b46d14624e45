/*
 * Loads database settings and passes database work on to a SqlCreator. init reads JdbcUrl,
 * UserName and Password from database.properties in a config directory inside the parent of the
 * working directory. It builds one DBConnectionPool and hands it to a new SqlCreator.
 * executeDateToDb and getLogicData only delegate to that SqlCreator, so init must succeed before
 * either is called.
 */
package com.jalrevex.statics.db;

import com.jalrevex.statics.data.IStatisticsData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBClient 
{
	private SqlCreator sqlCreator = null;
	
	
	private static final Logger logger = LoggerFactory.getLogger(DBClient.class);
	private DBConnectionPool connectionPool;
	public DBConnectionPool getConnectionPool() {
		return connectionPool;
	}
	
	public boolean init() 
	{
			InputStream fis = null;
			try
			{
				String path = ".." + File.separator + "config" + File.separator + "database.properties";
				fis = new FileInputStream(path);
				Properties p = new Properties();
				p.load(fis);

				// A missing key yields null from Properties, and that null is passed to the pool
				// as is.
				connectionPool = new DBConnectionPool(p.getProperty("JdbcUrl"), p.getProperty("UserName"), p.getProperty("Password"));
				sqlCreator = new SqlCreator();
				sqlCreator.setConnectionPool(connectionPool);	
			}
			catch(Exception e)
			{
				// If loading or pool creation fails, sqlCreator stays null and init reports failure,
				// because the two delegating methods below cannot work without it.
				logger.error(ExceptionUtils.getStackTrace(e));
				return false;
			}
			finally
			{
				if (fis != null)
				{
					try 
					{
						// The stream is closed in finally on both paths; a failure to close is
						// logged and does not change the result.
						fis.close();
					} 
					catch (IOException e) 
					{
						logger.error(ExceptionUtils.getStackTrace(e));
					}
				}
			}
		return true;
	}
	
	public String executeDateToDb(List<HashMap<String, Object>> datas, String msgType)
	{
		return sqlCreator.executeDateToDb(datas, msgType);
	}
	
	public IStatisticsData getLogicData(String msgType, long date)
	{
		return sqlCreator.getLogicData(msgType, date);
	}
}
