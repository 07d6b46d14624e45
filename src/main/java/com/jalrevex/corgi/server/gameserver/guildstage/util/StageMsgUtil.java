/*
 * Builds guild stage notices by fetching a format string from the UI strings config, filling it
 * with String.format and storing the result. Personal notices go through
 * StageUtil.addPersonMessage, and guild-wide ones through GuildStageMgr.addGuildMessage. The
 * argument order in each method must match the placeholders in its configured string. Reward text
 * comes from Reward.genRewardNameStr, and player names from getFixName on player nodes held in
 * memory.
 */
package com.jalrevex.corgi.server.gameserver.guildstage.util;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildStageConfig;

import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Reward;

public class StageMsgUtil
{
	/**
	 * 角色挖到宝箱
	 * @param cd
	 * @param playerId
	 * @param reward
	 */
	public static void personPickBoxMsg(ConfigDatabase cd, int playerId, Reward reward)
	{
		String msg = cd.get_StringsConfig().GetString("UI", "ServerText_GuildStageMsg_Person_PickBox");
		// If the configured string's placeholders do not fit the arguments, String.format throws
		// an IllegalFormatException.
		msg = String.format(msg, reward.genRewardNameStr(cd));
		
		StageUtil.addPersonMessage(playerId, msg);
	}
	
	/**
	 * 角色赠送宝箱
	 * @param cd
	 * @param playerId
	 */
	public static void personSendBoxMsg(ConfigDatabase cd, int playerId)
	{
		PlayerNode playerNode = ServerDataGS.playerManager.getMemoryPlayerNode(playerId);
		// A player not held in memory gets no message, and nothing signals this.
		if(playerNode != null)
		{
			String msg = cd.get_StringsConfig().GetString("UI", "ServerText_GuildStageMsg_Person_SendBox");
			// The name filled in belongs to the same player who receives the message.
			msg = String.format(msg, playerNode.getGamePlayer().getFixName());
			
			StageUtil.addPersonMessage(playerId, msg);
		}
	}
	
	/**
	 * 角色击杀敌人
	 * @param cd
	 * @param playerId
	 * @param reward
	 */
	public static void personKillEnemyMsg(ConfigDatabase cd, int playerId, Reward reward, GuildStageConfig.Event eventCfg)
	{
		String msg = cd.get_StringsConfig().GetString("UI", "ServerText_GuildStageMsg_Person_KillEnemy");
		// Arguments are the event name, then the reward names.
		msg = String.format(msg, eventCfg.get_Name(),reward.genRewardNameStr(cd));
		
		StageUtil.addPersonMessage(playerId, msg);
	}
	
	/**
	 * 角色击杀隐藏敌人
	 * @param cd
	 * @param playerId
	 * @param reward
	 */
	public static void personKillHiddenEnemyMsg(ConfigDatabase cd, int playerId, Reward reward, GuildStageConfig.Event eventCfg)
	{
		String msg = cd.get_StringsConfig().GetString("UI", "ServerText_GuildStageMsg_Person_KillHiddenEnemy");
		// Arguments are the event name, then the reward names, the same order as
		// personKillEnemyMsg but with a different string key.
		msg = String.format(msg, eventCfg.get_Name(),reward.genRewardNameStr(cd));
		
		StageUtil.addPersonMessage(playerId, msg);
	}
	
	/**
	 * 角色探索觉层排行奖励
	 * @param cd
	 * @param playerId
	 * @param reward
	 * @param rank
	 */
	public static void personExploreRankRewardMsg(ConfigDatabase cd, int playerId, Reward reward, int rank)
	{
		String msg = cd.get_StringsConfig().GetString("UI", "ServerText_GuildStageMsg_Person_ExploreRankReward");
		// Arguments are the rank, then the reward names.
		msg = String.format(msg, rank, reward.genRewardNameStr(cd));
		
		StageUtil.addPersonMessage(playerId, msg);
	}
	
	/**
	 * 角色击杀魔王排行奖励
	 * @param cd
	 * @param playerId
	 * @param reward
	 */
	public static void personKillBossRankMsg(ConfigDatabase cd, int playerId, Reward reward, GuildStageConfig.Event eventCfg, int mapNum, int rank)
	{
		String msg = cd.get_StringsConfig().GetString("UI", "ServerText_GuildStageMsg_Person_KillBossRank");
		// Arguments are the map number, event name, rank and reward names, in that order.
		msg = String.format(msg, mapNum, eventCfg.get_Name(), rank, reward.genRewardNameStr(cd));
		StageUtil.addPersonMessage(playerId, msg);
	}
	
	public static void guildExploreGetBoxMsg(ConfigDatabase cd, PlayerNode playerNode, GuildStageMgr guildStageMgr, Reward reward)
	{
		String msg = cd.get_StringsConfig().GetString("UI", "ServerText_GuildStageMsg_Guild_ExploreGetBox");
		// Arguments are the exploring player's name, then the reward names.
		msg = String.format(msg, playerNode.getGamePlayer().getFixName(), reward.genRewardNameStr(cd));
		
		guildStageMgr.addGuildMessage(msg);
	}
	
	public static void guildSendBoxMsg(ConfigDatabase cd, GuildStageMgr guildStageMgr, Reward reward, int senderId, int receiverId)
	{
		PlayerNode sender = ServerDataGS.playerManager.getMemoryPlayerNode(senderId);
		PlayerNode receiver = ServerDataGS.playerManager.getMemoryPlayerNode(receiverId);
		// Both sender and receiver must be in memory; otherwise no guild message is added.
		if(sender != null && receiver != null)
		{
			String msg = cd.get_StringsConfig().GetString("UI", "ServerText_GuildStageMsg_Guild_SendBox");
			// The receiver's name comes first, then the sender's, then the reward names.
			msg = String.format(msg, receiver.getGamePlayer().getFixName(), sender.getGamePlayer().getFixName(), reward.genRewardNameStr(cd));
			
			guildStageMgr.addGuildMessage(msg);
		}
	}
	
	
	public static void guildKillHiddenEnemyMsg(ConfigDatabase cd, PlayerNode playerNode, GuildStageMgr guildStageMgr, Reward reward, GuildStageConfig.Event eventCfg)
	{
		String msg = cd.get_StringsConfig().GetString("UI", "ServerText_GuildStageMsg_Guild_KillHiddenEnemy");
		// Arguments are the player name, event name and reward names.
		msg = String.format(msg, playerNode.getGamePlayer().getFixName(), eventCfg.get_Name(), reward.genRewardNameStr(cd));
		
		guildStageMgr.addGuildMessage(msg);
	}
	
	/**
	 * 工会通关层广播
	 * @param cd
	 * @param guildStageMgr
	 * @param reward
	 */
	public static void guildMapCompleteMsg(ConfigDatabase cd, GuildStageMgr guildStageMgr, Reward reward, int mapNum)
	{
		String msg = cd.get_StringsConfig().GetString("UI", "ServerText_GuildStageMsg_Guild_MapComplete");
		// Arguments are the map number, then the reward names.
		msg = String.format(msg, mapNum, reward.genRewardNameStr(cd));
		
		guildStageMgr.addGuildMessage(msg);
	}
	
	/**
	 * 工会击杀魔王广播
	 * @param cd
	 * @param guildStageMgr
	 * @param reward
	 * @param eventCfg
	 * @param mapNum
	 */
	public static void guildKillBossMsg(ConfigDatabase cd, GuildStageMgr guildStageMgr, Reward reward, GuildStageConfig.Event eventCfg, int mapNum)
	{
		String msg = cd.get_StringsConfig().GetString("UI", "ServerText_GuildStageMsg_Guild_KillBoss");
		// Arguments are the map number, event name and reward names.
		msg = String.format(msg, mapNum, eventCfg.get_Name(), reward.genRewardNameStr(cd));
		
		guildStageMgr.addGuildMessage(msg);
	}
	
	/**
	 * 工会速度排行奖励广播
	 * @param cd
	 * @param guildStageMgr
	 * @param reward
	 * @param rank
	 */
	public static void guildSpeedRankMsg(ConfigDatabase cd, GuildStageMgr guildStageMgr, Reward reward, int rank)
	{
		String msg = cd.get_StringsConfig().GetString("UI", "ServerText_GuildStageMsg_Guild_SpeedRankReward");
		// Arguments are the rank, then the reward names.
		msg = String.format(msg, rank, reward.genRewardNameStr(cd));
		
		guildStageMgr.addGuildMessage(msg);
	}
}
