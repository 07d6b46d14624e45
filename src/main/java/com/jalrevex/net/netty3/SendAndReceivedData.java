/*
 * Routes decoded HTTP payloads by direction and data type, through one shared instance. Inbound
 * requests carry statistics rows, which are appended to a list named after their type, or
 * configuration, which is handed to DataManager. Responses are JSON envelopes whose message field
 * is parsed only for configuration events. The request handler and both sender paths funnel into
 * handlRecievedData, so it must tolerate null type, time and guid for responses.
 */
package com.jalrevex.net.netty3;

import com.jalrevex.commondata.BaseData;
import com.jalrevex.commondata.ConfigurationData;
import com.jalrevex.commondata.JacksonCommon;
import com.jalrevex.commondata.ServerUtils;
import com.jalrevex.datatrans.logic.DataManager;
import com.jalrevex.statics.logic.MessageManager;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendAndReceivedData{

	private static final Logger logger = LoggerFactory.getLogger(SendAndReceivedData.class);
	
	public static SendAndReceivedData sendAndReceivedDataHandler = new SendAndReceivedData();
	
	private SendAndReceivedData(){}
    
	public static SendAndReceivedData getInstance(){
        return sendAndReceivedDataHandler;
    }
	
	public void handlRecievedData(String reqOrRes,String data,String resType,String sendTime,String gameGuid){
		if(reqOrRes.equals("request")){
			// Only request bodies go through procRev; response bodies are read as plain JSON.
			String content = ServerUtils.procRev(data);
			System.out.println("-----------comming--"+resType+ " --"+sendTime);
			// These five types share one path: each row is appended to a list whose key is the
			// type name.
			if(resType.equals(BaseData.DataType.ACCOUNT.getName()) || resType.equals(BaseData.DataType.CONSUM.getName()) || resType.equals(BaseData.DataType.RECHARGE.getName()) || resType.equals(BaseData.DataType.VIRTUALCURRENCY.getName()) || resType.equals(BaseData.DataType.FIVEMINPERSON.getName()))
			{
				setRecvValueToList(content,resType);
			}else if(resType.equals(BaseData.DataType.CONFIGDATA.getName())){
				ConfigurationData configurationData = JacksonCommon.getInstance().readJsonObject(content, ConfigurationData.class);
				// Applying a configuration also sets up DataManager's send tasks.
				DataManager.getInstance().setPropDataAndInitSendRunnable(configurationData);
			}else{
				logger.error("MessageManager received error data");
			}
		}else if(reqOrRes.equals("response")){
			// An empty response body is dropped before parsing, so a 200 with no content is
			// ignored.
			if(data == null || data.equals("")) return ;
			Map object = JacksonCommon.getInstance().readJsonObject(data, Map.class);
			// The envelope is the map built on the receiving side, with eventType, guid and
			// message; message is itself a JSON string, hence the second parse.
			if(object.get("eventType").equals(BaseData.DataType.CONFIGDATA.getName())){
				ConfigurationData configurationData = JacksonCommon.getInstance().readJsonObject((String)object.get("message"), ConfigurationData.class);
				DataManager.getInstance().setPropDataAndInitSendRunnable(configurationData);
			}
			
		}else{
			logger.error("error message");
		}
		
	}

	/**
	 * Returns false when the type is empty or MessageManager has no list store, and true once the
	 * row is written.
	 */
	private boolean setRecvValueToList(String content, String resType) {
		if(resType.equals("") || resType == null) return false;
		if(MessageManager.getInstance().getJedisManager() == null)
		{
			logger.error("redis is not open!");
			return false;
		}
		MessageManager.getInstance().getJedisManager().setListValue(resType,content);
		return true;
	}

	/**
	 * The configuration text is looked up per guid, so each sender can get its own.
	 */
	public String getSendConfigMsg(String guid){
		return MessageManager.getInstance().getConfigProertiesData(guid);
	}
	
	
	
}
