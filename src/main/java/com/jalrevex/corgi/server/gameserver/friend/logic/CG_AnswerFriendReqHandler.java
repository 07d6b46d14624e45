/*
 * Handles a player's answer to a friend invitation that arrived by email. With both players
 * locked, it checks the player, the feature and the config, then refreshes the friend list. When
 * agreeing, it checks both friend caps. It reads the invite email's status, and only status 0 is
 * acted on: accepting marks both players' invite emails and links the two as friends, while
 * refusing marks the email and mails a refusal. A single result code is then sent back.
 */
package com.jalrevex.corgi.server.gameserver.friend.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.FriendConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.email.util.specialemail.EmailFriendUtil;
import com.jalrevex.corgi.server.gameserver.friend.data.FriendGlobeMgr;
import com.jalrevex.corgi.server.gameserver.friend.data.FriendMgr;
import com.jalrevex.corgi.server.gameserver.friend.util.FriendUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_AnswerFriendReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_AnswerFriendReqHandler.class);
	
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_AnswerFriendReq, playerId = {}", sender.getClientUID().getPlayerID());
		
		GameProtocolsForClient.CG_AnswerFriendReq request = (GameProtocolsForClient.CG_AnswerFriendReq)message.getProtoBufMessage();
		this.setExceptionCallbackForClient(request.getCallback());
		this.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_AnswerFriendRes.Builder response = GameProtocolsForClient.GC_AnswerFriendRes.newBuilder();
		Protocol responsePlayerHead = new Protocol(196788);
		response.setCallback(request.getCallback());
		
		int playerId = sender.getClientUID().getPlayerID();
		// This starting value is what gets sent only when an agreement goes through: status 0, the
		// email matches the invitor's pending invite, and agree is true, including when the two
		// are already friends.
		int result = 1245364;
		
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		
		int invitorId = request.getInvitorPlayerId();
		long emailId = request.getEmailId();
		boolean agree = request.getAgree();

		PlayerNode playerNode = null;
		PlayerNode invitorNode = null;
		
		// The invitor's node is looked up before the lock is taken. Both players are locked, since
		// the invitor's email status can be written further down.
		invitorNode = ServerDataGS.playerManager.getPlayerNode(invitorId);
		
		// The try starts right after locking, so the finally always releases both players, even if
		// a step below throws.
		ServerDataGS.playerManager.lockPlayer(playerId, invitorId);
		try
		{	
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			
			if(playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 4391092;
			}
			else if (FunctionOpenUtil.isFunctionOpen(cd, playerNode, 53) == false)
			{
				result = 5439660;
			}
			else if(cd.get_FriendConfig() == null)
			{
				result = 3342516;
			}
			else if(invitorNode == null)
			{
				result = 5439668;
			}
			else
			answer:
			{
				// The labelled block lets "break answer" jump straight to the reply with result
				// already set, skipping the email and friend updates.
				FriendConfig friendCfg = cd.get_FriendConfig();
				
				// 1.刷新好友
				FriendUtil.refreshFriend(playerNode, friendCfg);
				
				// 2.判断双方的好友列表是否已满
				if(agree == true)
				{
					// The caps are checked only when agreeing; a refusal never fails because a
					// list is full.
					List<Integer> invitedFriendPlayerIds = FriendGlobeMgr.getInstance().getFriendIds(playerId);
					List<Integer> invitorFriendPlayerIds = FriendGlobeMgr.getInstance().getFriendIds(invitorId);
					
					int invitedMaxFriendNum = FriendUtil.getFriendMaxNum(cd, playerNode.getGamePlayer().getVipLevel());
					int invitorMaxFriendNum = FriendUtil.getFriendMaxNum(cd, invitorNode.getGamePlayer().getVipLevel());
					
					// The test is >=, so a list already at its cap blocks acceptance: with a cap
					// of 20 and 20 friends, result becomes the full-list code.
					if(invitedFriendPlayerIds.size() >= invitedMaxFriendNum)
					{
						result = 6488244;
						break answer;
					}
					
					if(invitorFriendPlayerIds.size() >= invitorMaxFriendNum)
					{
						result = 7536820;
						break answer;
					}
				}
						
				// 3.被邀请的玩家回复
				Integer status = EmailFriendUtil.getEmailPickStatus(playerNode, emailId);
				// A pending email is still rejected if its id is not the invite this invitor has
				// outstanding. That gives the same code as an unknown status below.
				if(status == 0 && playerNode.getPlayerInfo().getEmailData().getUnDoInviteEmialId(invitorId) != emailId)
				{
					result = 10682548;
				}
				else if(status == 0)
				{
					if(agree == true)
					{							
						// 1.更新自己的好友邮件状态
						EmailFriendUtil.updateEmailStatus(playerNode, emailId, 1); 				// 已接受
						
						// 2.更新好友的好友邮件状态
						long otherEmailId = invitorNode.getPlayerInfo().getEmailData().getUnDoInviteEmialId(playerId);
						// -1 means the invitor has no pending invite email to this player, so only
						// the answering player's email is marked.
						if(otherEmailId != -1)
						{
							EmailFriendUtil.updateEmailStatus(invitorNode, otherEmailId, 1); 	// 已接受
						}
						
						// 3.添加好友
						if(FriendGlobeMgr.getInstance().getFriendIds(playerId).contains(invitorId) 
							|| FriendGlobeMgr.getInstance().getFriendIds(invitorId).contains(playerId))
						{
							// 已经是好友，不做操作
						}
						else
						{
							// This runs only when neither side already lists the other, so
							// answering twice never adds the pair twice.
							FriendMgr.addFriend(playerNode, invitorNode);
						}
					}
					else// 3.不同意
					{
						// 如果已经是好友则不给发邮件响应
						if(FriendGlobeMgr.getInstance().getFriendIds(playerId).contains(invitorId) 
							|| FriendGlobeMgr.getInstance().getFriendIds(invitorId).contains(playerId))
						{
							// When refusing but already friends, the email is marked as accepted
							// rather than refused, and no refusal mail is sent.
							EmailFriendUtil.updateEmailStatus(playerNode, emailId, 1); 			// 已接受
							
							result = 11731124;
						}
						else
						{
							// 1.更新自己的好友邮件状态
							EmailFriendUtil.updateEmailStatus(playerNode, emailId, 2); 			// 已拒绝
							
							// 2.发送拒绝邮件
							EmailFriendUtil.refuseFriendEmail(playerNode, invitorId);
							
							result = 8585396;
						}
					}
				}
				else if(status == 1)
				{
					// Status 1 is the accepted mark written above, so an email already accepted
					// cannot be answered again.
					result = 9633972;
				}
				else
				{
					result = 10682548;
				}
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId, invitorId);
		}
		
		// The reply is built after the lock is released; result holds whichever branch last set
		// it.
		response.setResult(result);
		responsePlayerHead.setProtoBufMessage(response.build());
		ServerDataGS.transmitter.sendToClient(sender, responsePlayerHead);
		
		return HandlerAction.TERMINAL;
	}

}
