/*
 * Queues purchase records and forwards them over HTTP. The static addPurchaseDataCY methods put
 * (serverType, JSON) entries on the shared ServerDataPUS.purchaseDatas queue. The run loop, on its
 * own thread, wakes every half second and drains that queue, sending each record through
 * PurchaseServerHttpClient to the address configured for its serverType. The two update methods
 * set a row's flag to 1 by uuid through the purchase database client, asynchronously.
 */
package com.jalrevex.corgi.server.purchaseserver;

import com.jalrevex.corgi.server.purchaseserver.config.PurchaseServerConfigMgr;

import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PurchaseData implements Runnable
{
	public static int HALF_SECOND = 500;
	
	private static final Logger logger = LoggerFactory.getLogger(PurchaseData.class);
	
	@Override
	public void run()
	{
		// Loops until interrupted; an exception from execute is logged, and any entries still
		// queued are drained on the next pass half a second later.
		while (true)
		{
			try
			{
				Thread.sleep(HALF_SECOND);
			}
			catch (InterruptedException ex) 
			{
				logger.error("{}", ExceptionUtils.getStackTrace(ex));
				// The interrupt flag is restored before leaving so the thread keeps its
				// interrupted status.
				Thread.currentThread().interrupt();
				return;
			}
			
			try
			{
				execute();
			}
			catch(Exception ex)
			{
				logger.error("{}", ExceptionUtils.getStackTrace(ex));
			}
		}
	}
	
	public void execute() throws Exception
	{
		// Drains until the queue reports empty, so records added during a pass are sent in that
		// same pass.
		while(!ServerDataPUS.purchaseDatas.isEmpty())
		{
			Map.Entry<Integer, JSONObject> map = ServerDataPUS.purchaseDatas.poll();
			Integer serverType = map.getKey();
			JSONObject object = map.getValue();
			boolean needSendToSDK = false;
			// needSendToSDK defaults to false when the record lacks the key; the flag is passed on
			// to the reply handler, which then also sends the update request on a SUCCESS reply.
			if(object.containsKey("needSendToSDK"))
			{
				needSendToSDK = object.getBoolean("needSendToSDK");
			}
			// A new client is built per record, and its constructor parses host and port out of
			// the configured address.
			PurchaseServerHttpClient client = new PurchaseServerHttpClient(PurchaseServerConfigMgr.getInstance().getServerType2Address(serverType), object);
			client.sendRequest(needSendToSDK);
			logger.warn("PurchaseDataRunnable send data : {} to : {}", object.toString(), PurchaseServerConfigMgr.getInstance().getServerType2Address(serverType));
		}
	}
	
	public static void addPurchaseDataCY(int areaId, int playerId, String rmb, String channelUniqueId, String orderId, int deviceType, int accountType, int channelId, int serverType,
			String uuid, int manual, int businessId, String marketChannelId, int callBack, boolean needSendToSDK, String purchaseChannel, String remark)
	{
		// Each key is set once on a fresh object; realMoney is always "0", and serverType is kept
		// only as the queue key, not in the JSON.
		JSONObject object = new JSONObject();
		object.accumulate("areaId", areaId);
		object.accumulate("playerId", playerId);
		object.accumulate("rmb", rmb);
		object.accumulate("realMoney", "0");
		object.accumulate("channelUniqueId", channelUniqueId);
		object.accumulate("orderId", orderId);
		object.accumulate("deviceType", deviceType);
		object.accumulate("accountType", accountType);
		object.accumulate("channelId", channelId);
		object.accumulate("uuid", uuid);
		object.accumulate("manual", manual);
		object.accumulate("businessId", businessId);
		object.accumulate("marketChannelId", marketChannelId);
		object.accumulate("callBack", callBack);
		object.accumulate("needSendToSDK", needSendToSDK);
		object.accumulate("purchaseChannel", purchaseChannel);
		object.accumulate("remark", remark);
		
		ServerDataPUS.purchaseDatas.add(new PurchaseEntry<Integer, JSONObject>(Integer.valueOf(serverType), object));
	}
	
	public static void addPurchaseDataCY(JSONObject object)
	{
		// Objects without serverType are dropped without logging.
		if (!object.containsKey("serverType"))
		{
			return;
		}
		
		int serverType = object.getInt("serverType");
		// element overwrites any realMoney the caller already set.
		object.element("realMoney", "0");
		
		ServerDataPUS.purchaseDatas.add(new PurchaseEntry<Integer, JSONObject>(Integer.valueOf(serverType), object));
	}
	
	public static void updatePurchaseServerReceive(String uuid)
	{
		// A null or empty uuid does nothing; otherwise the escaped uuid is embedded in the SQL
		// text and the update is queued asynchronously.
		if (uuid == null || uuid.equals(""))
			return;
		
		String sqlCommand = String.format("update purchase_receive set flag = 1 where uuid = '%s'", escapeSql(uuid));
		ServerDataPUS.dbCluster.getPurchaseDbClient().executeAsynchronousUpdate(0, sqlCommand);
	}
	
	public static void updatePurchaseFromPlatform(String uuid)
	{
		if (uuid == null || uuid.equals(""))
			return;
		
		String sqlCommand = String.format("update purchase_from_platform set flag = 1 where uuid = '%s'", escapeSql(uuid));
		ServerDataPUS.dbCluster.getPurchaseDbClient().executeAsynchronousUpdate(0, sqlCommand);
	}
	
	// Escapes a value for use inside a single-quoted SQL string literal
	private static String escapeSql(String value)
	{
		// For example, a'b becomes a''b, and each single backslash becomes two.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
