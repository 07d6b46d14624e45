/*
 * Keeps one process-wide queue of scrolling (flow) messages and pushes chat messages to every
 * client in this server's area. Flow messages are built with type 4, pushed onto the head of a
 * bounded deque, and wait there until execute drains the whole deque and sends it as one packet.
 * System messages are built with type 1 and a timestamp, skip the queue and go out at once. Both
 * kinds take their id from the same counter, and all mutation of the deque happens under the
 * instance lock.
 */
package com.jalrevex.corgi.server.gameserver.marquee.data;

import com.jalrevex.corgi.gameconfiguration.AreaData;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 滚动消息管理器
 */
public class FlowMessageMgr
{
	/* 滚动消息队列 */
	private ConcurrentLinkedDeque<CommonProtocols.ChatMessage> flowMsgQueue = new ConcurrentLinkedDeque<CommonProtocols.ChatMessage>();
	
	/**
	 * Shared by flow and system messages; incrementAndGet hands out 1 first, so ids rise across
	 * both kinds within a run.
	 */
	private AtomicLong Flow_Message_Index = new AtomicLong();

	/* 跑马灯缓存队列的大小 */
	private static final int CACHE_SIZE = CfgDB.getDefautConfig().get_ChatAndMarqueeConfig().get_marqueeCacheSize();

	/**
	 * Created eagerly at class load, so CACHE_SIZE and this instance are ready before any caller
	 * arrives.
	 */
	private static FlowMessageMgr instance = new FlowMessageMgr();

	private FlowMessageMgr()
	{

	}

	public static FlowMessageMgr getInstance()
	{
		return instance;
	}

    public synchronized boolean prepareBrodcastFlowMessage(String content)
    {
        CommonProtocols.ChatMessage.Builder builder = CommonProtocols.ChatMessage.newBuilder();
        builder.setContent(content);
        builder.setMessageType(4);
        builder.setMessageId(Flow_Message_Index.incrementAndGet());
        return prepareBrodcastFlowMessage(builder.build());
    }
	
	/**
	 * 存储滚动消息
	 */
    private synchronized boolean prepareBrodcastFlowMessage(CommonProtocols.ChatMessage message)
	{
		// Keeps the deque bounded. For example, with CACHE_SIZE 3 and three messages queued, the
		// tail (oldest) is dropped before the new one goes on the head, so three remain.
		if (flowMsgQueue.size() >= CACHE_SIZE)
		{
			flowMsgQueue.pollLast();
		}

		flowMsgQueue.addFirst(message);

		return true;
	}
	
	/**
	 * 存储并广播系统消息
	 */
    public synchronized boolean prepareBrodcastSystemMessage(String content)
    {
        CommonProtocols.ChatMessage.Builder builder = CommonProtocols.ChatMessage.newBuilder();
        builder.setContent(content);
        builder.setMessageType(1);
        builder.setMessageId(Flow_Message_Index.incrementAndGet());
        // Only system messages carry a send time; flow messages leave it unset.
        builder.setTime(System.currentTimeMillis());
        return prepareBrodcastSystemMessage(builder.build());
    }
	
	/**
	 * 广播系统消息
	 */
	private synchronized boolean prepareBrodcastSystemMessage(CommonProtocols.ChatMessage message)
	{
		// Wrapped in a one-element list to reuse the shared send path; the message is never
		// stored, so a client that is not connected now never gets it.
		List<CommonProtocols.ChatMessage> list = new ArrayList<CommonProtocols.ChatMessage>();
		list.add(message);
		sendToClients(list);

		return true;
	}

	/**
	 * 获取滚动消息列表
	 */
    public synchronized ArrayList<CommonProtocols.ChatMessage> getBroadcastFlowMessageList()
    {
        ArrayList<CommonProtocols.ChatMessage> list = new ArrayList<CommonProtocols.ChatMessage>();
        CommonProtocols.ChatMessage msg = null;
		// Runs under the same lock as the add path, so a message can't be added mid-drain and
		// lost. Removing through the iterator empties the deque, so each message is sent once, in
		// head-to-tail order: newest first.
		for (Iterator<CommonProtocols.ChatMessage> iterator = flowMsgQueue.iterator(); iterator.hasNext();)
		{
			msg = iterator.next();
			iterator.remove();
			list.add(msg);
		}
		return list;
	}

	/**
	 * 广播滚动消息 
	 */
	public void execute()
	{
		// Called periodically by BroadcastFlowMessageRunnable; only the drain holds the lock, so
		// the network send runs outside it.
		sendToClients(getBroadcastFlowMessageList());
	}

	/**
	 * 推送消息
	 * @param listChatMessages
	 */
	private void sendToClients(List<CommonProtocols.ChatMessage> listChatMessages)
	{
		// An idle tick with nothing queued sends no packet.
		if(null == listChatMessages || listChatMessages.size() < 1)
		{
			return;
		}
		
		// All drained messages are packed into one GC_SyncWorldAndFlowMessages, so a client gets a
		// whole batch at once.
		GameProtocolsForClient.GC_SyncWorldAndFlowMessages.Builder messageBuilder = GameProtocolsForClient.GC_SyncWorldAndFlowMessages.newBuilder();
		for (CommonProtocols.ChatMessage chatMessage : listChatMessages)
		{
			messageBuilder.addMessages(chatMessage);
		}

		Protocol protocol = new Protocol(196654);
		int areaId = AreaData.getAreaId();

		protocol.setProtoBufMessage(messageBuilder.build());
		// Targets every client of the area id read from AreaData, not a single player.
		ServerDataGS.transmitter.sendToClients(areaId, protocol);
	}
}
