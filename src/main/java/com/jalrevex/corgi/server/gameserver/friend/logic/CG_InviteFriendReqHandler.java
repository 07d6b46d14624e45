/*
 * Handles a client request to invite another player as a friend. The target node is resolved
 * before the lock is taken, then only the inviter is locked while its friends are refreshed and a
 * chain of checks runs. The first failing check sets the result code, and the invitation email is
 * sent only when all of them pass. The lock is released in finally, and one reply with the
 * request's callback and the final result is then sent on every path.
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
import com.jalrevex.corgi.server.gameserver.friend.util.FriendUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends a friend invitation email. The target is found by id, or by name when the id is 0.
 */
public class CG_InviteFriendReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_InviteFriendReqHandler.class);
	
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_InviteFriendReq, playerId = {}", sender.getClientUID().getPlayerID());
		
		GameProtocolsForClient.CG_InviteFriendReq request = (GameProtocolsForClient.CG_InviteFriendReq)message.getProtoBufMessage();
		this.setExceptionCallbackForClient(request.getCallback());
		this.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_InviteFriendRes.Builder response = GameProtocolsForClient.GC_InviteFriendRes.newBuilder();
		Protocol responsePlayerHead = new Protocol(196784);
		response.setCallback(request.getCallback());
		
		int playerId = sender.getClientUID().getPlayerID();
		// This starting value survives only when the email is sent, because every refusal
		// overwrites it.
		int result = 1245360;
		
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		
		int invitedId = request.getInvitedPlayerId();
		String invitedName = request.getInvitedPlayerName();
		
		PlayerNode playerNode = null;
		PlayerNode invitedPlayerNode = null;
		
		// A non-zero id wins, and the name is then ignored.
		if(invitedId != 0)
		{
			invitedPlayerNode = ServerDataGS.playerManager.getPlayerNode(invitedId);
		}
		else
		{
			invitedPlayerNode = ServerDataGS.nameMgr.findPlayerNodeByName(invitedName);
		}
		
		// Only the inviter is locked, so the target node found above is read under the inviter's
		// lock alone.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{	
			// The inviter's node is fetched after locking, so every check below sees the state
			// held under the lock.
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			
			if(playerNode == null)
			{
				result = 4391088;
			}
			else if (FunctionOpenUtil.isFunctionOpen(cd, playerNode, 53) == false)
			{
				result = 5439660;
			}
			else if(cd.get_FriendConfig() == null)
			{
				result = 3342512;
			}
			else
			{
				// Friends are refreshed before friendIds is read, so the size and contains checks
				// use the refreshed list.
				FriendConfig friendCfg = cd.get_FriendConfig();
				
				// 1.刷新好友
				FriendUtil.refreshFriend(playerNode, friendCfg);
				
				// With id 0, a null or empty name is refused with the same code as a player who
				// cannot be found.
				if(invitedId == 0 && (invitedName == null || invitedName.equals("")))
				{
					// 查找用户名为空
					result = 5439664;
				}
				else
				{					
					// This single read feeds both the inviter's cap check and the already-friends
					// check further down.
					List<Integer> friendIds = FriendGlobeMgr.getInstance().getFriendIds(playerId);
					
					// Self-invites are caught both by id and, for name lookups, by the id of the
					// resolved node.
					if(playerId == invitedId || (invitedPlayerNode != null && invitedPlayerNode.getPlayerId() == playerId)) // 邀请自己
					{
						result = 9633968;
					}
					else 
					{
						// The cap check runs before the null test on the target. With a cap of 50
						// and 50 friends, the reply is 6488240 even when the target cannot be
						// found.
						int friendMaxNum = FriendUtil.getFriendMaxNum(cd, playerNode.getGamePlayer().getVipLevel());
							
						// 1.判断是否好友列表已满

						if(friendIds.size() >= friendMaxNum)
						{
							result = 6488240;
						}
						// 2.判断是否查找不到被删除的玩家
						else if(invitedPlayerNode == null)
						{
							// With id 0 this means the name lookup found no one, and with a
							// non-zero id the id lookup did.
							result = 5439664;
						}
						else
						{
							// 3.判断是否已向对方发出未处理的邀请
							if(invitedPlayerNode.getPlayerInfo().getEmailData().hasUnDoInviteEmial(playerId))
							{
								// An unhandled invite from this inviter already sitting in the
								// target's email data blocks a second one.
								result = 10682544;
							}
							else
							{
								// 4.判断被邀请方好友列表是否已满
								List<Integer> invitedPlayerId_FriendIds = FriendGlobeMgr.getInstance().getFriendIds(invitedPlayerNode.getPlayerId());
								// The target's cap uses its own VIP level but the inviter's
								// config, cd.
								int invited_FriendMaxNum = FriendUtil.getFriendMaxNum(cd, invitedPlayerNode.getGamePlayer().getVipLevel());
								
								if(invitedPlayerId_FriendIds.size() >= invited_FriendMaxNum)
								{
									result = 7536816;
								}
								else
								{
									//5.已经是对方好友了，不需要再邀请
									if(friendIds.contains(invitedPlayerNode.getPlayerId()))
									{
										// Friendship is checked in both directions, and either
										// list holding the other gives the same code, so a
										// one-sided entry also blocks the invite.
										result = 8585392;
									}
									else if(invitedPlayerId_FriendIds.contains(playerId))
									{
										result = 8585392;
									}
									else 
									{	
										// Every path reaching here leaves result at its starting
										// value, so the email is sent whenever this branch runs.
										if(result == 1245360)
										{
											// 6.邀请成功(发邮件)
											EmailFriendUtil.inviteFriendEmail(playerNode, invitedPlayerNode.getPlayerId());
										}									
									}
								}
							}
						}
					}
				}
				
			}
		}
		finally
		{
			// Unlocking in finally releases the inviter even if a check throws, and the reply is
			// sent only after this.
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		
		response.setResult(result);
		responsePlayerHead.setProtoBufMessage(response.build());
		ServerDataGS.transmitter.sendToClient(sender, responsePlayerHead);
		
		return HandlerAction.TERMINAL;
	}

}
