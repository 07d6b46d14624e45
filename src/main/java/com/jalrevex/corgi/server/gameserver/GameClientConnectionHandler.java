/*
 * When a game connection closes, marks the matching session as disconnected and logs a logout for
 * a verified player who is still online. The session is found by player ID. It is changed only
 * when both the remote address and the sequence ID match the closing connection. A close from an
 * older connection of the same player therefore leaves the current session untouched.
 */
package com.jalrevex.corgi.server.gameserver;

import com.jalrevex.corgi.core.ConnectionEvent;
import com.jalrevex.corgi.core.ConnectionHandler;
import com.jalrevex.corgi.server.dbclient.KodLogUtil;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import java.net.InetSocketAddress;

import org.jboss.netty.channel.ChannelHandlerContext;

public class GameClientConnectionHandler extends ConnectionHandler
{
	@Override
	public void connectionClose(ChannelHandlerContext ctx, ConnectionEvent e) throws Exception
	{
		int playerID = e.getClientUID().getPlayerID();
		int sequenceID = e.getClientUID().getSequenceId();
		ServerDataGS.ClientSession session = ServerDataGS.sessions.get(playerID);
		if(session != null
			&&session.getClientAddress().equals((InetSocketAddress) e.getRemoteAddress())
			&& session.getCorgiUID().getSequenceId() == sequenceID)
		{
			//判断是否是在线的玩家，是则记录角色下线
			if(session.getStatus() == ServerDataGS.SessionStatus.verified_Connected && ServerDataGS.playerManager.isOnline(playerID))
			{
				PlayerNode playerNode = ServerDataGS.playerManager.getMemoryPlayerNode(playerID);
				if (playerNode != null && playerNode.getPlayerInfo() != null)
				{
					/** 行为数据收集*/
					BPUtil.logout(playerNode);
					KodLogUtil.role_logout(playerNode);
				}
			}
			// The session is kept, not removed. The timestamp records when it became disconnected.
			session.setNormalPlayer(false);
			session.setStatus(ServerDataGS.SessionStatus.verified_disconnected);
			session.setLastUpdateTime(System.currentTimeMillis());
		}
	}
}
