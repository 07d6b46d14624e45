/*
 * Keeps a bounded first-in, first-out store of messages that failed to send, each held as a
 * one-entry map from message type to content. Adding past ten entries drops the oldest, and
 * pollHistoryData hands entries back oldest first.
 */
package com.jalrevex.datatrans.logic;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * 历史数据
 */
public class HistoryData {
	private ConcurrentLinkedDeque<HashMap<String, HashMap<String, Object>>> historyMessage = new ConcurrentLinkedDeque<HashMap<String, HashMap<String, Object>>>();
	private int maxCount = 10;

	/**
	 * 增加本次不成功的消息
	 * 
	 * @param key
	 *            消息类型(key)
	 * @param content
	 *            消息数据
	 */
	public synchronized void addMsgToHistory(String key, HashMap<String, Object> content) {
		HashMap<String, HashMap<String, Object>> sendFaildMsg = new HashMap<String, HashMap<String, Object>>();
		sendFaildMsg.put(key, content);

		// Example: with 10 entries stored, the loop removes the oldest once, leaving 9, and the
		// new entry brings the count back to 10.
		if (historyMessage.size() < maxCount) {
			historyMessage.add(sendFaildMsg);
		} else {
			// 最多存10个
			while (historyMessage.size() >= maxCount) {
				historyMessage.removeFirst();
			}
			historyMessage.add(sendFaildMsg);
		}
	}
	
	/**
	 * 历史消息为空
	 * 
	 * @return
	 */
	public boolean isHistoryMsgEmpty() {
		return historyMessage.isEmpty();
	}
	
	/**
	 * 集合元素长度
	 * @return
	 */
	public int historySize()
	{
		if (isHistoryMsgEmpty()) {
			return 0;
		}
		return historyMessage.size();
	}

	public HashMap<String, HashMap<String, Object>> pollHistoryData()
	{
		HashMap<String, HashMap<String, Object>> sendFaildMsg = null;
		// Returns null when nothing is stored.
		if (!isHistoryMsgEmpty()) {
			sendFaildMsg = historyMessage.poll();
		}
		return sendFaildMsg;
	}
}
