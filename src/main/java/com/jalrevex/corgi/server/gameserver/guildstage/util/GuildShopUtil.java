/*
 * Computes guild stage figures for a player's guild, such as the highest map number, move and boss
 * challenge counts, boss kills, progress points and speed rank, and checks whether any
 * activity-coin shop goods condition currently holds. Most queries find the player's guild through
 * GuildMgr and return 0 when there is none. They then run GuildStageSystemRefresh before reading
 * from the guild's GuildStageMgr or GuildMgr's ranks, so pending activity, rank and daily changes
 * apply first. isActiviteShopGoods builds on the kill-count queries, where boss type 3 means pass
 * bosses and 4 means challenge bosses.
 */
package com.jalrevex.corgi.server.gameserver.guildstage.util;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildExchangeShopConfig;
import ClientServerCommon.GuildStageConfig;

import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayerExchangeShop;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageData;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.MapInfo;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.Map;

public class GuildShopUtil
{
	// 活跃币多条件有效性计算
	public static boolean isActiviteShopGoods(PlayerNode playerNode, ConfigDatabase cd, int type)
	{
		// Takes the shop activity config for the current time; with no activity, no goods can be
		// active.
		GuildExchangeShopConfig.GuildActivity guildActivityCfg = GuildPlayerExchangeShop.getGuildAcitivty(cd,System.currentTimeMillis());
		if(guildActivityCfg == null)
		{
			return false;
		}
		// Returns true at the first goods entry whose condition matches. type 3 only evaluates
		// condition types 2, 10 and 12, and type 4 only 3, 11 and 13; every other combination is
		// skipped. Example: a type 2 condition with value 5 matches for type 3 only when weekly
		// pass-boss kills are exactly 5, so 6 kills does not match.
		for(int i = 0; i < guildActivityCfg.Get_GoodsCount(); i++)
		{
			GuildExchangeShopConfig.GuildExchangeGoods guildExchangeGoodsCfg =  guildActivityCfg.Get_GoodsByIndex(i);
			switch (guildExchangeGoodsCfg.get_ActiveConditionType())
			{
			case 2:
				// 关卡BOSS 本周击杀数等于N
				if(type == 3)
				{
					// A condition value that is not a plain integer makes parseInt throw
					// NumberFormatException out of this method.
					int conditionValue = Integer.parseInt(guildExchangeGoodsCfg.get_ActiveConditionValue());
					// 取工会本周击杀关卡BOSS数
					int value = getThisWeekKillBossCountByType(playerNode, cd, 3);
					if (conditionValue == value)
					{	
						return true;
					}
				}
				break;
			case 3:
				// 挑战BOSS 本周击杀数等于N
				if(type == 4)
				{
					int conditionValue = Integer.parseInt(guildExchangeGoodsCfg.get_ActiveConditionValue());
					// 取工会本周击杀挑战BOSS数
					int value = getThisWeekKillBossCountByType(playerNode, cd, 4);
					if (conditionValue == value)
					{	
						return true;
					}
				}
				break;
			case 10:
				// 关卡BOSS 周循环击杀BOSS数量等于N
				if(type == 3)
				{
					int conditionValue = Integer.parseInt(guildExchangeGoodsCfg.get_ActiveConditionValue());
					// Total pass-boss kills over every map the guild stage manager holds.
					int value = getCircleKillBossCount(playerNode, cd, 3);
					if (conditionValue == value)
					{
						return true;
					}
				}
				break;
			case 11:
				// 挑战BOSS 周循环击杀BOSS数量等于N
				if(type == 4)
				{
					int conditionValue = Integer.parseInt(guildExchangeGoodsCfg.get_ActiveConditionValue());
					int value = getCircleKillBossCount(playerNode, cd, 4);
					if (conditionValue == value)
					{
						return true;
					}
				}
				break;
			case 12:
				// 关卡BOSS 工会周次循环m到n关内击杀BOSS数量等于x
				if(type == 3)
				{
					// Expects exactly three numbers: first map, last map, target kill count.
					// Example: [2, 4, 10] sums pass-boss kills on maps 2 to 4 and matches when the
					// total is 10.
					ArrayList<Integer> conditionValues = GuildPlayerExchangeShop.parseParams(guildExchangeGoodsCfg.get_ActiveConditionValue(), false, 0);
					if(conditionValues.size() != 3)
					{
						// A list of the wrong size ends the whole check with false, so later goods
						// entries are not examined.
						return false;
					}
					
					int value = getCircleKillBossCount(playerNode, cd, 3, conditionValues.get(0), conditionValues.get(1));
					// get(2) returns an Integer, which is unboxed here, so this is a numeric
					// comparison.
					if(value == conditionValues.get(2))
					{
						return true;
					}
				}
				break;
			case 13:
				// 挑战BOSS 工会周次循环m到n关内击杀BOSS数量等于x
				if(type == 4)
				{
					ArrayList<Integer> conditionValues = GuildPlayerExchangeShop.parseParams(guildExchangeGoodsCfg.get_ActiveConditionValue(), false, 0);
					if(conditionValues.size() != 3)
					{
						return false;
					}
					
					int value = getCircleKillBossCount(playerNode, cd, 4, conditionValues.get(0), conditionValues.get(1));
					if(value == conditionValues.get(2))
					{
						return true;
					}
				}
				break;
			default:
				break;
			}
		}
		return false;
	}
	
	/**
	 * 周循环层数
	 * @param playerNode
	 * @param cd
	 * @return
	 */
	public static int getCircleMaxMapNum(PlayerNode playerNode, ConfigDatabase cd)
	{
		int result = 0;
		Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerNode.getPlayerId());
		
		if(guild == null)
		{
			return result;
		}
		GuildStageMgr guildStageMgr = guild.getGuildStageMgr();
		
		// Refreshes before reading, so the map set reflects the current activity state.
		GuildStageSystemRefresh(playerNode, cd, guild);
		// Keeps the largest map number among the keys, not their count. Example: keys {1, 2, 5}
		// give 5, and an empty map gives 0.
		for(Map.Entry<Integer, MapInfo> entry : guildStageMgr.getMapInfoMaps().entrySet())
		{
			int mapNum = entry.getKey();
			if(result < mapNum)
			{
				result = mapNum;
			}
		}
		return result;
	}
	
	/**
	 * 周循环移动步数
	 * @param playerNode
	 * @param cd
	 * @return
	 */
	public static int getCircleCostMoveCount(PlayerNode playerNode, ConfigDatabase cd)
	{
		int result = 0;
		Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerNode.getPlayerId());
		
		if(guild == null)
		{
			return result;
		}
		
		// Without guild stage data on the player, returns 0 and skips the refresh.
		GuildStageData stageData = playerNode.getPlayerInfo().getGuildStageData();
		if(stageData == null)
		{
			return result;
		}
		
		GuildStageSystemRefresh(playerNode, cd, guild);
		return guild.getGuildStageMgr().getCircleCostMoveCount(playerNode.getPlayerId());
	}
	
	public static int getCircleCostBossChallengeCount(PlayerNode playerNode, ConfigDatabase cd)
	{
		int result = 0;
		Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerNode.getPlayerId());
		
		if(guild == null)
		{
			return result;
		}
		
		GuildStageData stageData = playerNode.getPlayerInfo().getGuildStageData();
		if(stageData == null)
		{
			return result;
		}
		
		GuildStageSystemRefresh(playerNode, cd, guild);
		// Returns the manager's per-player weekly boss challenge count, the same figure
		// getThisWeekPlayerBossChallengeCount reads, but only after a refresh.
		return guild.getGuildStageMgr().getWeekCostBossChallengeCount(playerNode.getPlayerId());
	}
	
	/**
	 * Sums kills over all maps: bossType 3 counts pass bosses, 4 counts challenge bosses, and any
	 * other value gives 0.
	 */
	public static int getCircleKillBossCount(PlayerNode playerNode, ConfigDatabase cd, int bossType)
	{
		int result = 0;
		Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerNode.getPlayerId());
		
		if(guild == null)
		{
			return result;
		}
		GuildStageMgr guildStageMgr = guild.getGuildStageMgr();
		GuildStageSystemRefresh(playerNode, cd, guild);
		for(Map.Entry<Integer, MapInfo> entry : guildStageMgr.getMapInfoMaps().entrySet())
		{
			int mapNum = entry.getKey();
			// Looks the map up again by its key; a null result is skipped rather than counted.
			MapInfo mapInfo = guildStageMgr.getMapInfoByMapNum(mapNum);
			if(mapInfo == null)
			{
				continue;
			}
			
			if(bossType == 3)
			{
				result += mapInfo.getKilledPassBossCount();
			}
			else if (bossType == 4)
			{
				result += mapInfo.getKilledChallengeBossCount();
			}
		}
		return result;
	}
	
	/**
	 * Sums kills only on map numbers minNum to maxNum inclusive. Numbers with no MapInfo add
	 * nothing, and minNum greater than maxNum gives 0. Example: 2 and 4 read maps 2, 3 and 4.
	 */
	public static int getCircleKillBossCount(PlayerNode playerNode, ConfigDatabase cd, int bossType, int minNum, int maxNum)
	{
		int result = 0;
		Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerNode.getPlayerId());
		
		if(guild == null)
		{
			return result;
		}
		
		GuildStageMgr guildStageMgr = guild.getGuildStageMgr();
		GuildStageSystemRefresh(playerNode, cd, guild);
		for(int i = minNum; i <= maxNum; i++)
		{
			MapInfo mapInfo = guildStageMgr.getMapInfoByMapNum(i);
			if(mapInfo == null)
			{
				continue;
			}
			
			if(bossType == 3)
			{
				result += mapInfo.getKilledPassBossCount();
			}
			else if(bossType == 4)
			{
				result += mapInfo.getKilledChallengeBossCount();
			}
		}
		return result;
	}
	
	public static int getLastWeekGuildProgressPoint(PlayerNode playerNode, ConfigDatabase cd)
	{
		int result = 0;
		Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerNode.getPlayerId());
		
		if(guild == null)
		{
			return result;
		}
		
		GuildStageSystemRefresh(playerNode, cd, guild);
		// Reads the guild's point from GuildMgr's progress rank.
		return GuildMgr.getInstance().getProgressRank().getPointById(guild.getGuildId());
	}
	
	public static int getThisWeekKillBossCountByType(PlayerNode playerNode, ConfigDatabase cd, int bossType)
	{
		int result = 0;
		Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerNode.getPlayerId());
		
		if(guild == null)
		{
			return result;
		}
		
		GuildStageMgr guildStageMgr = guild.getGuildStageMgr();
		GuildStageSystemRefresh(playerNode, cd, guild);
		int bossCount = 0;
		// Reads guild-wide weekly totals; a bossType other than 3 or 4 returns 0.
		switch (bossType)
		{
		case 3:
			bossCount = guildStageMgr.getWeekKillPassBossCount();
			break;
		case 4:
			bossCount = guildStageMgr.getWeekKillChallengeBossCount();
			break;
		default:
			break;
		}
		return bossCount;
	}
	
	/**
	 *  本周移动步数只算玩家
	 * @param playerNode
	 * @param cd
	 * @return
	 */
	public static int getThisWeekPlayerMoveCount(PlayerNode playerNode, ConfigDatabase cd)
	{
		int result = 0;
		Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerNode.getPlayerId());
		
		if(guild == null)
		{
			return result;
		}
		
		GuildStageSystemRefresh(playerNode, cd, guild);
		// Reads this player's own weekly move count from the guild stage manager.
		return guild.getGuildStageMgr().getWeekCostMoveCount(playerNode.getPlayerId());
	}
	
	public static int getThisWeekGuildSpeedRank(PlayerNode playerNode, ConfigDatabase cd)
	{
		int result = 0;
		Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerNode.getPlayerId());
		
		if(guild == null)
		{
			return result;
		}
		
		GuildStageSystemRefresh(playerNode, cd, guild);
		int rank = GuildMgr.getInstance().getSpeedRank().getRankById(guild.getGuildId());
		// Caps the rank at the configured speed rank size. Example: rank 25 with size 20 returns
		// 20.
		int rankSize = cd.get_GuildStageConfig().get_BaseInfos().get_GuildSpeedRankSize();
		if(rank > rankSize)
		{
			rank = rankSize;
		}
		return rank;
	}
	
	public static int getThisWeekPlayerBossChallengeCount(PlayerNode playerNode)
	{
		int result = 0;
		Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerNode.getPlayerId());
		
		if(guild == null)
		{
			return result;
		}
		
		// Unlike the other queries, this does not refresh first, so it reads whatever state the
		// manager currently holds.
		return guild.getGuildStageMgr().getWeekCostBossChallengeCount(playerNode.getPlayerId());
	}
	
	/**
	 * Order: handle this guild's activity change, read GuildMgr's activity number, refresh the
	 * global ranks and this guild's stage with that number, then run the player's daily refresh.
	 * The open flag returned by systemRefreshAndGetIsStageOpen is discarded.
	 */
	public static void GuildStageSystemRefresh(PlayerNode playerNode, ConfigDatabase cd, Guild guild)
	{
		GuildStageConfig guildStageCfg = cd.get_GuildStageConfig();
		GuildStageMgr guildStageMgr = guild.getGuildStageMgr();
		// All refresh steps receive this one timestamp, so they judge the same instant.
		long now = System.currentTimeMillis();
		guildStageMgr.activityChange(playerNode, cd, guild.getGuildId());
		int activityNum = GuildMgr.getInstance().getStageActivityNum();
		GuildMgr.getInstance().rankRefresh(cd, now, activityNum);
		guildStageMgr.systemRefreshAndGetIsStageOpen(playerNode, cd, now, activityNum, guild);
		StageUtil.playerDayRefresh(playerNode, guildStageCfg, now, guild.getGuildId());
	}
}
