/*
 * Builds SQL text for two invite tables and passes it to the game database client for asynchronous
 * execution, so neither method waits for the write or sees its outcome.
 */
package com.jalrevex.corgi.server.gameserver.inviteCode.db;

import com.jalrevex.corgi.server.dbclient.KodLog;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.inviteCode.data.InviteData;

import java.util.List;

public class InviteCodeDB
{
	/**
	 * 更新数据表
	 * @param playerId 数据表以id作为主键，所以没有就插入，有了就更新数据
	 */
	public static void replaceInviteCode(int playerId, InviteData inviteData)
	{
		// Joins claimed reward ids with a backslash and a pipe between them, e.g. [3, 5] gives
		// 3\|5; an empty list gives an empty string.
		List<Integer>  invide_reward_status = inviteData.getInvide_reward_status();
		StringBuffer resStr = new StringBuffer();
		for (int i = 0 ; i < invide_reward_status.size() ; i++){
			resStr.append(invide_reward_status.get(i));
			if (i != invide_reward_status.size() - 1){
				resStr.append("\\|");
			}
		}
		Integer inviteId = inviteData.getInviteId();
		boolean picked_invite_reward = inviteData.isPicked_invite_reward();
		int firstMoney = inviteData.getFirstMoney();
		
		// REPLACE INTO rewrites the whole row keyed by player_id; the boolean is written as 1 or
		// 0.
		String sqlCommand = String.format("replace into invite(player_id,invide_reward_status,inviter_id,picked_invite_reward,first_money,last_update_time) values(%d,'%s',%d,%d,%d,'%s')",
				playerId, resStr, inviteId, picked_invite_reward ? 1 : 0,firstMoney,  KodLog.getDatetime(System.currentTimeMillis()));
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sqlCommand);
	}
	
	/**
	 * 本人是被otherPlayerId 邀请来的。
	 */
	public static void insertInviters(int myPlayerId,int otherPlayerId)
	{
		// The inviter goes in player_id and the invitee in invite_player_id, the reverse of the
		// parameter order; INSERT IGNORE skips a duplicate row instead of failing.
		String sqlStr1 = String.format("insert ignore into invite_player(player_id, invite_player_id,insert_time) values(%d, %d, '%s') ",
				otherPlayerId,myPlayerId,KodLog.getDatetime(System.currentTimeMillis()));
		
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(0, sqlStr1);
	}
}
