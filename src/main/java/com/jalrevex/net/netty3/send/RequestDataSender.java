/*
 * Keeps two maps of endpoints and posts data to them asynchronously through DataManager.
 * remoteAddress maps a guid to the endpoint that receives that guid's statistics; clientAddress
 * maps host:port to each client registered for configuration broadcasts. Each post builds the path
 * /guid/type/millis and attaches a listener. Failed data posts go to history and are later resent
 * with isHistoryData set. A failed configuration post is retried once after ten seconds, and the
 * client is removed if the retry also fails.
 */
package com.jalrevex.net.netty3.send;

import com.jalrevex.commondata.BaseData;
import com.jalrevex.corgi.http.common.HttpResponseFuture;
import com.jalrevex.corgi.http.httpclient.HttpClientConstant;
import com.jalrevex.datatrans.logic.DataManager;
import com.jalrevex.net.netty3.CommunicationClientNode;
import com.jalrevex.net.netty3.SendAndReceivedData;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestDataSender {

	private static final Logger logger = LoggerFactory.getLogger(RequestDataSender.class);
	
	private static RequestDataSender sendRequestData = new RequestDataSender();
	
	/**
	 * Keyed by guid; a later registration for the same guid replaces the earlier node.
	 */
	private HashMap<String, CommunicationClientNode> remoteAddress;
	/**
	 * Keyed by host:port; guarded by this object's lock in the add, remove and snapshot code.
	 */
	private HashMap<String, CommunicationClientNode> clientAddress;
	private RequestDataSender(){
	};
	
	public static RequestDataSender getInstance(){
		return sendRequestData;
	}
	
	public void addRometeAddress(String guid,String address){
		CommunicationClientNode node = new CommunicationClientNode(address);
		if(remoteAddress == null){
			remoteAddress = new HashMap<String, CommunicationClientNode>();
		}
		remoteAddress.put(guid, node);
	}
	
	/**
	 * The first node stored under a host:port key is kept, and duplicates are ignored.
	 */
	public synchronized void addClientAddress(String host,int port){
		CommunicationClientNode clientAddr = new CommunicationClientNode(host, port, false);
		if(clientAddress == null){
			clientAddress = new HashMap<String,CommunicationClientNode>();
		}
		String address = host + ":" + port;
		if(!clientAddress.containsKey(address)){
			clientAddress.put(address,clientAddr);
		}
	}
	
	public synchronized void addOwnClientAddress(CommunicationClientNode node){
		if(clientAddress == null){
			clientAddress = new HashMap<String,CommunicationClientNode>();
		}
		String address = node.getHost() + ":"+node.getPort();
		if(!clientAddress.containsKey(address)){
			clientAddress.put(address,node);
		}
	}
	
	/**
	 * Null or empty keys are ignored, and an unknown key is a no-op.
	 */
	public synchronized void removeClientAddress(String address){
		if(address == null || "".equals(address)) return;
		if(clientAddress.containsKey(address)){
			clientAddress.remove(address);
		}
	}
	
	public void sendData(HashMap<String,Object> messageToSend,String guid,String msgType){
		sendData(messageToSend, guid, msgType, false);
	}
	
	public void sendData(HashMap<String,Object> messageToSend,String guid,String msgType,boolean isHistoryData){
		if(msgType == null || msgType.equals("")) return;
		final String sendMsgType = getMsgType(guid, msgType,isHistoryData);
		// A guid with no registered endpoint is dropped silently, and nothing goes to history.
		if(!remoteAddress.containsKey(guid)) return ;
		final CommunicationClientNode node = remoteAddress.get(guid);
		//此处因为考虑到static端可能有多个 所以remoteAdress有可能是多个 所以用 guid可以更好的区分发送给某个服务器
		final String urlSuffix = node.getUrlPrefix();
		final String url = urlSuffix+sendMsgType;
		try {
			final HttpResponseFuture resp = DataManager.getInstance().execPost(new URI(url), messageToSend);
			logger.debug("send to where: urlPrefix={},host={}",url,remoteAddress);
			resp.addListener(new Runnable() {
				
				@Override
				public void run() {
					try {
						if(resp.get().getStatus().code()!=200){
							// Configuration types are never queued for resend. Other failures are
							// stored under the full path, so a history resend with isHistoryData
							// set reuses that path unchanged.
							if(!msgType.equals(BaseData.DataType.CONFIG.getName()) && !msgType.equals(BaseData.DataType.CONFIGDATA.getName())){
								logger.debug("send Message "+msgType+"faild ,put it into HistoryMessage");
								if(messageToSend != null){
									DataManager.getInstance().addMsgToHistory(sendMsgType, messageToSend);
								}
							}
							// A connection error status also stops collection through
							// closeColcFunction, beyond queuing the message.
							if(resp.get().getStatus().code() == HttpClientConstant.CONN_ERROR.getStatus().code()){
								DataManager.getInstance().closeColcFunction();
							}
						}else{
							// A 200 body is handed on as a response, and only CONFIGDATA envelopes
							// in it take effect.
							SendAndReceivedData.getInstance().handlRecievedData("response", resp.get().content().toString(Charset.forName("UTF-8")),null,null,null);
						}
					} catch (Exception e) {
						logger.debug(ExceptionUtils.getStackTrace(e));
					}
					
				}
			});
			
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
	}
	
	private void SendDatas(final HashMap<String,Object> messageToSend,String guid,String msgType,final CommunicationClientNode address){
		if(msgType == null || msgType.equals("")) return;
		final String sendMsgType = getMsgType(guid,msgType,false);

	    final String url = address.getUrlPrefix()+sendMsgType;
	    try{
	   	     HttpResponseFuture resp = DataManager.getInstance().execPost(new URI(url), messageToSend);
	   	     logger.debug("send to where: urlPrefix={},url={}",url,address.getUrlPrefix());
        	 resp.addListener(new Runnable() {
				
				@Override
				public void run() {
					try {
						if(resp.get().getStatus().code()!=200){
							logger.debug("send ConfigData faild,please send again");
							// The sleep blocks the thread running this listener for ten seconds
							// before the single retry.
							Thread.sleep(10000);
							sendDataAgain(address,sendMsgType,messageToSend);
						}
					} catch (Exception e) {
						logger.debug(ExceptionUtils.getStackTrace(e));
					}
				}
				
				private void sendDataAgain(final CommunicationClientNode address,final String msgType,final HashMap<String,Object> messageToSend){
					try{
						String url = address.getUrlPrefix()+sendMsgType;
						HttpResponseFuture resp = DataManager.getInstance().execPost(new URI(url), messageToSend);
						 resp.addListener(new Runnable() {
								
								@Override
								public void run() {
									try {
										if(resp.get().getStatus().code()!=200){
											logger.debug("send ConfigData faild again,remove this clienNode");
											String key = address.getHost()+":"+address.getPort();
											// A second failure drops the client under the same
											// host:port key used when it was added, so later
											// broadcasts skip it until it registers again.
											removeClientAddress(key);
										}
									} catch (Exception e) {
										logger.debug(ExceptionUtils.getStackTrace(e));
									}
								}
								
						});	
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});	 
	    }catch(Exception e){
	    	logger.debug(ExceptionUtils.getStackTrace(e));
	    }
	}
	
	private String getMsgType(String guid,String msgType,boolean isHistoryData){
		// History messages already carry the full path they were first sent with.
		if(isHistoryData) return msgType;
		StringBuilder builder = new StringBuilder();
		builder = builder.append("/"+guid);
	    builder.append("/"+msgType);
	    // The millisecond timestamp becomes the third segment, which the receiver reads as the
	    // send time.
	    builder.append("/"+System.currentTimeMillis());
	    return builder.toString();
	}
	
	public void  sendConfigDatas(HashMap<String,Object> messageToSend,String msgType){
		HashMap<String, CommunicationClientNode> nodes;
		synchronized(this){
			if(clientAddress == null){
				logger.debug("now the client node is null,please wait the client message coming to collect clientNode");
				return;
			}
			// Copying under the lock lets posts run without it, and add or remove calls, including
			// removal from a retry listener, cannot disturb the iteration.
			nodes = new HashMap<String, CommunicationClientNode>(clientAddress);
		}
		for(Map.Entry<String, CommunicationClientNode> temp_data : nodes.entrySet()){
			CommunicationClientNode node = temp_data.getValue();
			// Broadcasts use the fixed guid static, giving paths like /static/type/millis.
			SendDatas(messageToSend, "static", msgType,node);
		}
	}
}
