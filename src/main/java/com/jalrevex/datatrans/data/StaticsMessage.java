/*
 * Buffers outgoing statistics messages by type, keeps a running character count for each type, and
 * turns a batch into a compressed JSON payload. addMessage appends a message. Once a type's count
 * reaches DataManager.mexMsgLength(), it drains that type and sends it through RequestDataSender
 * itself. getSendMsg drains a type when asked and returns the payload, leaving the sending to its
 * caller. Both drain paths go through changeMessageToMap, which empties the stored queue in place
 * and wraps the compressed JSON with decorateData. The messages and messageAndLength maps are
 * reset together for each type.
 */
package com.jalrevex.datatrans.data;

import com.jalrevex.commondata.JacksonCommon;
import com.jalrevex.commondata.ServerUtils;
import com.jalrevex.datatrans.logic.DataManager;
import com.jalrevex.net.netty3.send.RequestDataSender;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StaticsMessage {
	private final static Logger logger = LoggerFactory.getLogger(StaticsMessage.class);
    /**
     * Maps a message type name to its pending queue. A queue is created on the first message of
     * that type and then reused, because draining empties it instead of replacing it.
     */
    public ConcurrentHashMap<String, ConcurrentLinkedQueue<HashMap<String, Object>>> messages = new ConcurrentHashMap<String, ConcurrentLinkedQueue<HashMap<String, Object>>>(10);
    /**
     * Running total of the toString() lengths of a type's pending messages. It is reset to 0
     * whenever that type is drained, and getSendMsg reads it to tell whether anything is pending.
     */
    public ConcurrentHashMap<String, Integer> messageAndLength = new ConcurrentHashMap<String, Integer>();
    private String guid;
    
    
    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * The size is counted in characters of each map's toString(), not in the JSON or compressed
     * form. Example: with 200-character messages and a limit of 10485760, 52428 messages total
     * 10485600 and stay queued, while the 52429th brings the total to 10485800 and triggers the
     * send.
     */
    public void addMessage(HashMap<String, Object> message, String msgType) {
        synchronized (msgType) {
        	//1.给对应的类型添加消息
            ConcurrentLinkedQueue<HashMap<String, Object>> msgQueue = messages.get(msgType);
            if (msgQueue == null)
            {
                msgQueue = new ConcurrentLinkedQueue<HashMap<String, Object>>();
                messages.put(msgType, msgQueue);
            }
            //2.统计消息的长度,消息的大小上限由mexMsgLength()设置
            int length = message.toString().length();
            Integer strLength = messageAndLength.get(msgType);
            if (strLength == null)
            {
            	strLength = length;
            }
            else
            {
            	strLength += length;
            }
            messageAndLength.put(msgType, strLength);
            msgQueue.add(message);
            //判断是否已经达到上限(10MB),达到则发送消息,并把消息队列和消息长度统计置零
            if (strLength >= DataManager.getInstance().mexMsgLength()) 
            {
            	//取出该类型的消息队列用于发送
            	ConcurrentLinkedQueue<HashMap<String, Object>> msgQueuew = messages.get(msgType);
            	// The queue handed on is the stored one. changeMessageToMap polls it empty, so
            	// later messages of this type land in the same, now empty, queue.
            	ConcurrentLinkedQueue<HashMap<String, Object>> sendMsgQueue = msgQueuew;
            	msgQueue = new ConcurrentLinkedQueue<HashMap<String, Object>>();
            	System.out.println("the message length:--->" + msgType + " : " + messageAndLength.get(msgType));
            	//消息对应的长度进行归零操作
            	messageAndLength.put(msgType, 0);
            	//处理消息内容
            	HashMap<String, Object> data = changeMessageToMap(sendMsgQueue);
            	
            	if (data == null || data.size() <= 0) {
					return;
				}
            	
            	// By this point the batch is already drained and its count reset, so when
            	// collection is switched off these messages are discarded rather than kept.
            	if (!DataManager.getInstance().isFunctionOpen()) {
            		data.clear();
            		return;
				}
            	
            	// Sends under DataManager's guid, which onStart sets from appId.
            	RequestDataSender.getInstance().sendData(data,
    					DataManager.getInstance().getGuid(), msgType);
            }
        }
   }
    
    //管理器 拿到相应的消息去发送
    public HashMap<String, Object> getSendMsg(String msgType){
    	// Returns null when the type has never had a queue or its count is 0. Otherwise it resets
    	// the count and returns the decorated payload without sending it.
    	synchronized (msgType) {
    		//1.取出该类型的消息队列
    		ConcurrentLinkedQueue<HashMap<String, Object>> msgQueue = messages.get(msgType);
    		if (msgQueue == null) {
				return null;
			}
    		
    		ConcurrentLinkedQueue<HashMap<String, Object>> sendMsgQueue = msgQueue;
	    	msgQueue = new ConcurrentLinkedQueue<HashMap<String, Object>>();
	    	System.out.println("the message length:--->" + msgType + " : " + messageAndLength.get(msgType));
	    	//2.判断队列中是否有消息，若有则转成Json串-->Compress,没有则直接return 
	    	if (messageAndLength.get(msgType) == 0) 
	    	{
				return null;
			}
	    	//消息对应的长度进行归零操作
	    	messageAndLength.put(msgType, 0);
	    	//消息封装
	    	return changeMessageToMap(sendMsgQueue);
		}
    }
    
    /**
     * 数据处理
     * @param sendMsgQueue
     * @return
     */
	public HashMap<String, Object> changeMessageToMap(
			ConcurrentLinkedQueue<HashMap<String, Object>> sendMsgQueue) {
		// A null queue yields null, but an empty queue still yields a payload holding the
		// compressed JSON of an empty list.
		if (sendMsgQueue == null) {
			return null;
		}
		List<HashMap<String, Object>> collectionMsgList = new ArrayList<HashMap<String, Object>>();
		// Polls until the queue is empty, so the caller's queue is consumed rather than copied.
		while (!sendMsgQueue.isEmpty()) {
			HashMap<String, Object> tempMsg = sendMsgQueue.poll();
			collectionMsgList.add(tempMsg);
		}
		//Json序列化
		String clctionMsg = JacksonCommon.getInstance().writeObjectJson(collectionMsgList);
	
		System.out.println("the json length:  " + clctionMsg.length());
		// If compression throws IOException, the error is logged and the uncompressed JSON
		// continues on in its place.
		try {
			//压缩
			clctionMsg = ServerUtils.compress(clctionMsg);
		} catch (IOException e) {
			logger.error(ExceptionUtils.getStackTrace(e));
		}
		System.out.println("after compress the json length:  " + clctionMsg.length());
		//装饰消息
		HashMap<String, Object> messageToSendMap = decorateData(clctionMsg);
		return messageToSendMap;
	}
    
    /**
     * 数据装饰
     * @param clctionMsg
     * @return
     */
    public HashMap<String, Object> decorateData(String clctionMsg) {
    	// The payload is a single-entry map whose "data" key holds the compressed JSON string.
    	HashMap<String, Object> messageToSendMap = new HashMap<String, Object>();
		messageToSendMap.put("data", clctionMsg);
		
		return messageToSendMap;
	}
}
