/*
 * Answers a client's notice request with the notices that NoticeMgr reports as effective for the
 * sender's channel. The request's callback is used both for the handler's exception reporting and
 * on the response, so the client can pair the reply with its request. Each notice is converted
 * with toProtoBuffer, the response is sent through ServerDataGS.transmitter, and TERMINAL is
 * returned.
 */
package com.jalrevex.corgi.server.gameserver.notice.logic;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.notice.data.Notice;
import com.jalrevex.corgi.server.gameserver.notice.data.NoticeMgr;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 公告CG_NoticeReq消息处理函数:
 *    通知客户端当前获取到的公告消息
 */
public class CG_NoticeReqHandler extends MessageHandler
{
	/** Logger 实例 */
	private static final Logger	logger														= LoggerFactory.getLogger(CG_NoticeReqHandler.class);	
	
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol packet)
	{
		int playerId = sender.getClientUID().getPlayerID();

		logger.info("recv CG_NoticeReq playerId = {}",playerId);

		GameProtocolsForClient.CG_NoticeReq cgNoticeReq = (GameProtocolsForClient.CG_NoticeReq) packet.getProtoBufMessage();

		// This is set before the response is built, so a failure later in this method is reported
		// back under the client's own callback.
		super.setExceptionCallbackForClient(cgNoticeReq.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_NoticeRes.Builder gcNoticeResBuilder = GameProtocolsForClient.GC_NoticeRes.newBuilder();

		// The same result code is sent whatever the notice list holds, including when it is empty.
		int result = 1245260;

		gcNoticeResBuilder.setCallback(cgNoticeReq.getCallback());

		// Only the sender's channel id selects the notices; an empty list yields a response that
		// carries no notices.
		ArrayList<Notice> noticeList = NoticeMgr.getInstance().getEffectiveNotices(sender.getClientUID().getChannelId());

		// 添加有效公告
		for (Notice _notice : noticeList)
			gcNoticeResBuilder.addNotices(_notice.toProtoBuffer());

		gcNoticeResBuilder.setResult(result);

		Protocol _cgNoticeRes = new Protocol(196684);
		_cgNoticeRes.setProtoBufMessage(gcNoticeResBuilder.build());
		ServerDataGS.transmitter.sendToClient(sender, _cgNoticeRes);
		

		return HandlerAction.TERMINAL;
	}
}
