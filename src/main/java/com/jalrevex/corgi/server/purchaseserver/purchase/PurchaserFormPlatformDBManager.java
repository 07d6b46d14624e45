/*
 * Static helpers that record raw purchase callbacks from platforms and activity reward serial
 * numbers in the purchase database, and read them back. Statements are built with String.format,
 * and each string value goes through escapeSql before it lands inside single quotes. Reads use
 * executeQuery and look only at the first row; writes use executeAsynchronousUpdate, so the
 * writing methods return without a result. Read methods log and swallow exceptions instead of
 * throwing.
 */
package com.jalrevex.corgi.server.purchaseserver.purchase;

import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.KodLog;
import com.jalrevex.corgi.server.purchaseserver.ServerDataPUS;

import java.net.URLDecoder;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PurchaserFormPlatformDBManager
{
	private static final Logger logger = LoggerFactory.getLogger(PurchaserFormPlatformDBManager.class);
	public static final int MANUAL = 1;
    public static final int NOTMANUAL = 0;

	// Escapes a value for use inside a quoted SQL literal
	private static String escapeSql(String value)
	{
		if (value == null)
		{
			return null;
		}
		// Doubles each backslash and each single quote, so a'b becomes a''b. A null value returns
		// null, which String.format then writes as the text null inside the quotes.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

    public static String selectPurchaseFrom_PlatformToDb(String uuid)
    {
    	logger.info("selectPurchaseFrom_PlatformToDb select uuid={}", uuid);
		// Returns the body column of the first row matching uuid; no row, a null column, a null
		// row set and any exception all give null, so callers cannot tell them apart.
		String sqlCommand = String.format("select body from purchase_from_platform where uuid='%s'", escapeSql(uuid));
		try
		{
			CachedRowSet cachedRowSet = ServerDataPUS.dbCluster.getPurchaseDbClient().executeQuery(sqlCommand);
			if(null != cachedRowSet)
			{
				if (cachedRowSet.next())
				{
					String uuidDB = cachedRowSet.getString("body");
					if(null == uuidDB)
					{
						return null;
					}
					else
					{
						return uuidDB;
					}
				}
			}
		}
		catch(Exception e)
		{
			logger.error("selectPurchaseFrom_PlatformToDb {}", ExceptionUtils.getStackTrace(e));
			return null;
		}
		
		return null;
    }
    
    public static String selectPurchaseFromForMiniInfo_PlatformToDb(String uuid)
    {
    	logger.info("selectPurchaseFrom_PlatformToDb select uuid={}", uuid);
		// Same lookup as selectPurchaseFrom_PlatformToDb but on mini_receipt_info, with the same
		// null results.
		String sqlCommand = String.format("select mini_receipt_info from purchase_from_platform where uuid='%s'", escapeSql(uuid));
		try
		{
			CachedRowSet cachedRowSet = ServerDataPUS.dbCluster.getPurchaseDbClient().executeQuery(sqlCommand);
			if(null != cachedRowSet)
			{
				if (cachedRowSet.next())
				{
					String uuidDB = cachedRowSet.getString("mini_receipt_info");
					if(null == uuidDB)
					{
						return null;
					}
					else
					{
						return uuidDB;
					}
				}
			}
		}
		catch(Exception e)
		{
			logger.error("selectPurchaseFrom_PlatformToDb {}", ExceptionUtils.getStackTrace(e));
			return null;
		}
		
		return null;
    }
	public static void updatePurchaseFrom_PlatformToDb(String uuid ,String orderId)
	{
		logger.info("PurchaserFormPlatformDBManager update uuid={}, orderid= {}", uuid, orderId);

		// Only changes a row already inserted for uuid; with no matching row the update affects
		// nothing.
		String sqlCommand = String.format("update purchase_from_platform set orderId='%s' where uuid='%s'",
				escapeSql(orderId), escapeSql(uuid));

		ServerDataPUS.dbCluster.getPurchaseDbClient().executeAsynchronousUpdate(0, sqlCommand);
	}
	
	public static void updatePurchaseFrom_PlatformToDb(String uuid ,String orderId,String miniReceiptInfo)
	{
		logger.info("PurchaserFormPlatformDBManager update uuid={}, orderid= {},miniReceiptInfo = {}", uuid, orderId,miniReceiptInfo);

		// Overload that sets mini_receipt_info in the same statement as orderId.
		String sqlCommand = String.format("update purchase_from_platform set orderId='%s' , mini_receipt_info='%s' where uuid='%s'",
				escapeSql(orderId),escapeSql(miniReceiptInfo), escapeSql(uuid));

		ServerDataPUS.dbCluster.getPurchaseDbClient().executeAsynchronousUpdate(0, sqlCommand);
	}

	public static void purchaseFrom_PlatformToDb(String uuid, int accountType, String uri, String body, byte[] bodyBlob)
	{
		try
		{
			String currentTime = KodLog.getDatetime(System.currentTimeMillis());

			String sql_name = null;
			String sql_format = null;
			String sqlData = null;

			try
			{
				logger.info("PurchaserFormPlatformDBManager.purchaseFrom_PlatformToDb, uuid{}", uuid);
				
				if (uri != null)
				{
					// If decoding fails, the error is logged and the undecoded uri is kept.
					uri = URLDecoder.decode(uri,"UTF-8");
				}
			}
			catch (Exception e1)
			{
				logger.error("PurchaserFormPlatformDBManager.purchaseFrom_PlatformToDb {}", ExceptionUtils.getStackTrace(e1));
			}
			
			// Only one payload column is stored, and later checks overwrite earlier ones: with uri
			// and body both given, body wins, and a non-null bodyBlob beats both.
			if (uri != null)
			{
				sql_name = "uri";
				sql_format = "'%s'";
				sqlData = uri;
			}

			if (body != null)
			{
				sql_name = "body";
				sql_format = "'%s'";
				sqlData = body;
			}

			if (bodyBlob != null)
			{
				sql_name = "body_blob";
				// The blob goes in as unquoted hex text, which is why its format is %s rather than
				// '%s'.
				sql_format = "%s";
				sqlData = null == bodyBlob ? null : ServerUtil.toHexString(bodyBlob);
			}
			
			try
			{
				// uuid and the payload are escaped; account_type is inserted as a number and
				// gen_time is the current time as text from KodLog.
				String sqlCommand = String.format("insert into  purchase_from_platform(uuid, account_type,gen_time,"
						+ sql_name
						+ ") values('%s',%d,'%s'," + sql_format + ")" 
						, escapeSql(uuid), accountType, currentTime, escapeSql(sqlData));
			
				ServerDataPUS.dbCluster.getPurchaseDbClient().executeAsynchronousUpdate(0, sqlCommand);
			}
			catch (Exception ex)
			{
				logger.error("PurchaserFormPlatformDBManager.purchaseFrom_PlatformToDb {}", ExceptionUtils.getStackTrace(ex));
			}
		}
		catch (Exception e)
		{
			logger.error("PurchaserFormPlatformDBManager.purchaseFrom_PlatformToDb {}", ExceptionUtils.getStackTrace(e));
		}
	}
	
	// 记录流水，一个流水只能获取一次奖励
	public static void efunActivityRewardToDb(String serialNo, String body)
	{
		String currentTime = KodLog.getDatetime(System.currentTimeMillis());
		try
		{
			String sqlCommand = String.format("insert into efun_activity_award (serialNo,gen_time,body) values ('%s','%s','%s')"
					, escapeSql(serialNo), currentTime, escapeSql(body));
		
			ServerDataPUS.dbCluster.getPurchaseDbClient().executeAsynchronousUpdate(0, sqlCommand);
		}
		catch (Exception e)
		{
			logger.error("PurchaserFormPlatformDBManager.efunActivityRewardToDb {}", ExceptionUtils.getStackTrace(e));
		}
	}
	
	public static boolean isSerialNoUsed(String serialNo)
	{
		// limit 1 because only the existence of a row matters.
		String sql = String.format("select * from efun_activity_award where serialNo = '%s' limit 1", escapeSql(serialNo));
		try
		{
			CachedRowSet cachedRowSet = ServerDataPUS.dbCluster.getPurchaseDbClient().executeQuery(sql);
			if(null != cachedRowSet)
			{
				if (cachedRowSet.next())
				{
					return true;
				}
			}
			
			return false;
		}
		catch(Exception e)
		{
			logger.error("selectPurchaseFrom_PlatformToDb {}", ExceptionUtils.getStackTrace(e));
			// A failed query reports the serial as already used rather than unused.
			return true;
		}
	}
	
}
