/*
 * Static helpers for the game server's guild features: they read players held in memory, read
 * guild level, role and right settings from the config database, compute refresh and start times
 * in the area time zone, and fill protobuf messages about guilds, members, chat messages, shop
 * goods and construction tasks for clients. The proto builders lean on the lookups here. The
 * mini-info and construction builders sum per-level construct thresholds through
 * getGuildLevelConfig, private goods pull their text from getLimitDesc, and the construction
 * builders use the fromServerCommon converters. No state is kept between calls except the public
 * DAY_PER_MS field.
 */
package com.jalrevex.corgi.server.gameserver.guild.util;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.ConvertTicksToMs;
import ClientServerCommon.CostAsset;
import ClientServerCommon.GuildConfig;
import ClientServerCommon.GuildPrivateShopConfig;
import ClientServerCommon.GuildPublicShopConfig;
import ClientServerCommon.ItemEx;
import ClientServerCommon.Reward;

import com.jalrevex.corgi.gameconfiguration.AreaData;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.protocol.CommonGuild;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.arena.data.ArenaManager;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMemberMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMsgMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayer;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayerConstruct;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayerPrivateShop;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageUtil;
import com.jalrevex.gamedata.player.GamePlayer;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;

import java.util.Calendar;
import java.util.TimeZone;

import system.DateTime;

public class GuildUtil
{

	/**
	 * Milliseconds in one day: 24 * 60 * 60 * 1000 = 86400000.
	 */
	public static long DAY_PER_MS = 86400000L;

	/**
	 * Reads only the in-memory player node. A player not loaded in memory yields an empty string
	 * rather than null, so callers can set it on a proto field directly.
	 */
	static public String getPlayerName(int playerId)
	{
		PlayerNode node = ServerDataGS.playerManager.getMemoryPlayerNode(playerId);
		if (node != null)
		{
			return node.getGamePlayer().getFixName();
		}

		return "";
	}

	/**
	 * Same in-memory lookup as getPlayerName; a player not held in memory reports level 0.
	 */
	static public int getPlayerLevel(int playerId)
	{
		PlayerNode node = ServerDataGS.playerManager.getMemoryPlayerNode(playerId);
		if (node != null)
		{
			return node.getGamePlayer().getLevel();
		}

		return 0;
	}

	/**
	 * 获得时间// cfg配制中只有绝对时间,没有相对时间
	 *
	 * @param cfgDateTime
	 * @return
	 */
	static public long getJavaTime(DateTime cfgDateTime)
	{
		// The config DateTime is first turned into a millisecond count. ServerUtil.getLongForJava
		// then adjusts it with the area time zone from TimeZoneData. nextRefreshTime repeats the
		// same two steps for its start time.
		long cfgTime = ConvertTicksToMs.DateTimeToInt64(cfgDateTime);
		long cfgTimeWithZone = ServerUtil.getLongForJava(cfgTime, TimeZoneData.getTimeZone());
		return cfgTimeWithZone;
	}

	/**
	 * 获取帮派等级配置，等级不存在时返回最后一个等级配置
	 *
	 * @param cd
	 * @param guildLevel
	 * @return
	 */
	static public GuildConfig.GuildLevel getGuildLevelConfig(ConfigDatabase cd, int guildLevel)
	{
		GuildConfig.GuildLevel level = cd.get_GuildConfig().GetGuildLevelByLevel(guildLevel);
		if (level != null)
		{
			return level;
		}
		// Fallback for a level with no entry, such as one above the highest configured level: the
		// last entry in the level list is used. This relies on the list holding at least one
		// level.
		level = cd.get_GuildConfig().Get_GuildLevelsByIndex(cd.get_GuildConfig().Get_GuildLevelsCount() - 1);
		return level;
	}

	/**
	 *
	 * @param cd
	 * @param roleId
	 * @return
	 */
	static public GuildConfig.Role getRoleConfigByRoleId(ConfigDatabase cd, int roleId)
	{
		GuildConfig.Role roleCfg = cd.get_GuildConfig().GetRoleByRoleId(roleId);
		return roleCfg;
	}

	/**
	 *
	 * @param cd
	 * @param roleType
	 * @return
	 */
	static public GuildConfig.Role getRoleConfigByRoleType(ConfigDatabase cd, int roleType)
	{
		// roleType is used as a position in the role list, not as a role id. Out-of-range values
		// return null instead of failing on the index; with 4 roles, types 0 to 3 are valid and 4
		// returns null.
		if (roleType < 0 || roleType >= cd.get_GuildConfig().Get_RolesCount())
		{
			return null;
		}
		GuildConfig.Role role = cd.get_GuildConfig().Get_RolesByIndex(roleType);
		return role;
	}

	/**
	 * 判断职位是否有roleRightType权限
	 *
	 * @param roleId
	 * @param roleRightType
	 * @param cd
	 * @return
	 */
	static public boolean haveRoleRight(int roleId, int roleRightType, ConfigDatabase cd)
	{
		GuildConfig.Role roleCfg = cd.get_GuildConfig().GetRoleByRoleId(roleId);
		// An unknown role id is treated as having no rights at all.
		if (roleCfg == null)
			return false;
		return haveRoleRight(roleCfg, roleRightType);
	}

	/**
	 *
	 * @param roleCfg
	 * @param roleRightType
	 * @return
	 */
	static public boolean haveRoleRight(GuildConfig.Role roleCfg, int roleRightType)
	{
		// Linear scan of the role's rights list that stops at the first match. A role with an
		// empty list has no rights.
		for (int i = 0; i < roleCfg.Get_RightsCount(); i++)
		{
			if (roleRightType == roleCfg.Get_RightsByIndex(i))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 *
	 * @param playerId
	 * @return
	 */
	static public int getArenaRank(int playerId)
	{
		int arenaGradeId = ArenaManager.getInstance().getArenaGradeIdByPlayerId(playerId);
		// A grade id of 0 is treated as not ranked and reported as -1. Otherwise the rank within
		// that grade comes from ArenaManager.
		if (arenaGradeId == 0)
		{
			return -1;
		}

		int rank = ArenaManager.getInstance().getPlayerRank(playerId, arenaGradeId);
		return rank;
	}

	/**
	 * 是否在时间限制内
	 *
	 * @param goodsCfg
	 * @return
	 */
	public static boolean timeValid(GuildPrivateShopConfig.GuildPrivateGoods goodsCfg)
	{
		long openTime = getJavaTime(goodsCfg.get_OpenDateTime());
		long closeTime = getJavaTime(goodsCfg.get_CloseDateTime());
		long timeNow = System.currentTimeMillis();
		// Both ends are inclusive: a current time equal to the open or the close time still counts
		// as valid.
		if (timeNow < openTime || timeNow > closeTime)
		{
			return false;
		}

		return true;
	}

	/**
	 *
	 * @param timeNow
	 * @param resetType
	 *            刷新类型
	 * @param cfgStartTime
	 *            刷新起始时间点
	 * @note 获取nextResetTimeStamp
	 */
	static public long nextRefreshTime(long timeNow, int resetType, DateTime cfgStartTime)
	{
		long nextRefreshTime = 0;
		// The start time is converted exactly as getJavaTime does. It is the anchor from which
		// every period below is counted.
		long cfgTime = ServerUtil.getLongForJava(ConvertTicksToMs.DateTimeToInt64(cfgStartTime),
		        TimeZoneData.getTimeZone());
		// Type 3 steps in calendar months and type 8 in weeks, both in the area time zone. Type 4
		// is left to ServerUtil. Any other type gets a fixed far-future time, so it is not
		// refreshed.
		switch (resetType)
		{
			case 3:
			{
				// 获取一个类型的实例，并设置成地区时间
				TimeZone tz = TimeZone.getTimeZone(ServerUtil.getTimeZoneStringFromInt(TimeZoneData.getTimeZone()));
				Calendar c = Calendar.getInstance(tz);
				c.setTimeInMillis(cfgTime);
				// Calendar.add clamps the day to the month length, so a cfg day of 31 becomes 28,
				// 29 or 30 in a short month. Each step adds from cfgTime, so later months keep the
				// cfg day.
				int months = 1;
				c.add(Calendar.MONTH, months);
				// The two loops find the first cfgTime plus a whole number of months that lies
				// strictly after timeNow. The first walks back while the candidate is still in the
				// future, so months can go below zero when the config start is later than now. The
				// second walks forward. Example: start Jan 10 10:00, now Mar 20 gives Feb 10,
				// which is not after now, so the first loop is skipped; Mar 10 is still not after
				// now; Apr 10 10:00 is returned.
				while (c.getTimeInMillis() > timeNow)
				{
					c.setTimeInMillis(cfgTime);
					c.add(Calendar.MONTH, --months);
				}
				// Using <= means a candidate equal to timeNow is pushed one more month on. The
				// result is therefore always later than timeNow.
				while (c.getTimeInMillis() <= timeNow)
				{
					c.setTimeInMillis(cfgTime);
					c.add(Calendar.MONTH, ++months);
				}
				nextRefreshTime = c.getTimeInMillis();
				break;
			}
			case 4:
			{
				nextRefreshTime = ServerUtil.getNextRefreshTime(timeNow, cfgTime);
				break;
			}
			case 8:
			{
				TimeZone tz = TimeZone.getTimeZone(ServerUtil.getTimeZoneStringFromInt(TimeZoneData.getTimeZone()));
				Calendar resetTimeWeek = Calendar.getInstance(tz);
				resetTimeWeek.setTimeInMillis(cfgTime);
				int index = resetTimeWeek.get(Calendar.WEEK_OF_YEAR) + 1; // 获得一年中的第几周
				// Starts one week after the week of the config time and then walks in whole weeks,
				// which keeps the config weekday and time of day. Example: start Monday 05:00, now
				// Wednesday gives the next Monday 05:00, strictly after now.
				resetTimeWeek.set(Calendar.WEEK_OF_YEAR, index);
				while (resetTimeWeek.getTimeInMillis() > timeNow)
				{
					resetTimeWeek.add(Calendar.WEEK_OF_YEAR, -1);
				}
				while (resetTimeWeek.getTimeInMillis() <= timeNow)
				{
					resetTimeWeek.add(Calendar.WEEK_OF_YEAR, 1);
				}
				nextRefreshTime = resetTimeWeek.getTimeInMillis();
				break;
			}
			default:
			{
				// 未知类型：使用一个很远的未来时间点
				nextRefreshTime = 2421204930000L;
				break;
			}
		}
		return nextRefreshTime;
	}

	/**
	 * 得到具体赛事的开始时间
	 * 
	 * @param reseType
	 * @return
	 */
	public static long getDurationStartTime(int reseType)
	{
		// Starts from the area opening time, read in the area time zone, and truncates it to the
		// start of its day, week or month according to the type.
		TimeZone tz = TimeZone.getTimeZone(ServerUtil.getTimeZoneStringFromInt(TimeZoneData.getTimeZone()));
		Calendar tmpCalendar = Calendar.getInstance(tz);
		// Monday as the first day makes set(DAY_OF_WEEK, MONDAY) go back to the Monday of the same
		// week. An opening on a Sunday maps to the Monday six days earlier, not the following day.
		tmpCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		tmpCalendar.setTimeInMillis(AreaData.getAreaStartTimeMS());// 区服开服时间
		switch (reseType)
		{
			// Unknown types keep the opening time itself, apart from the second added at the end.
			default:
				break;
			case 4:
			{// 天的从0刷起
				tmpCalendar.set(Calendar.SECOND, 0);
				tmpCalendar.set(Calendar.MINUTE, 0);
				tmpCalendar.set(Calendar.HOUR_OF_DAY, 0);
				break;
			}
			case 8:
			{// 周的从 周一 开始
				tmpCalendar.set(Calendar.SECOND, 0);
				tmpCalendar.set(Calendar.MINUTE, 0);
				tmpCalendar.set(Calendar.HOUR_OF_DAY, 0);
				tmpCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				break;
			}
			case 3:
			{// 月 从 月初开始
				tmpCalendar.set(Calendar.SECOND, 0);
				tmpCalendar.set(Calendar.MINUTE, 0);
				tmpCalendar.set(Calendar.HOUR_OF_DAY, 0);
				tmpCalendar.set(Calendar.DAY_OF_MONTH, 1);
				break;
			}
		}

		// The result sits one second after the truncated boundary; for type 4 that is 00:00:01 on
		// the opening day.
		return tmpCalendar.getTimeInMillis() + 1000;
	}

	/**
	 * 得到限制信息
	 * 
	 * @param goodsCfg
	 * @param guild
	 * @param playerNode
	 * @return
	 */
	public static String getLimitDesc(GuildPrivateShopConfig.GuildPrivateGoods goodsCfg, Guild guild,
	        PlayerNode playerNode)
	{
		StringBuilder result = new StringBuilder();
		// Each limit is written as a color prefix followed by its formatted text, with two spaces
		// between entries. Limits the guild or player does not meet get notPassColor and the rest
		// get the default color. Type 1 compares against the guild level and type 2 against the
		// player level; other types add nothing. Example: guild level 3 with a guild limit of 5
		// and a player limit of 10 for a level 12 player gives the not-pass color with the guild
		// text, two spaces, then the default color with the player text.
		String notPassColor = "RGBA(0.855,0.184,0.235,1)";

		for (int i = 0; i < goodsCfg.Get_LimitInfosCount(); i++)
		{
			GuildPrivateShopConfig.LimitInfo limitInfo = goodsCfg.Get_LimitInfosByIndex(i);
			int limitValue = limitInfo.get_LimitValue();
			String colorStr = "RGBA(0.941,0.816,0.557,1)";
			switch (limitInfo.get_LimitType())
			{
				case 1:
				{
					if (guild.getGuildLevel() < limitValue)
					{
						colorStr = notPassColor;
					}
					// The UI string is a format pattern that takes the limit value as its single
					// argument.
					String formatStr = CfgDB.getDefautConfig().get_StringsConfig().GetString("UI",
					        "ServerText_Guild_Goods_Limit_Guild_Level");
					if (result.length() > 0)
					{
						result.append("  ");
					}
					result.append(colorStr).append(String.format(formatStr, limitValue));
					break;
				}
				case 2:
				{
					if (playerNode.getGamePlayer().getLevel() < limitValue)
					{
						colorStr = notPassColor;
					}
					String formatStr = CfgDB.getDefautConfig().get_StringsConfig().GetString("UI",
					        "ServerText_Guild_Goods_Limit_Player_Level");
					if (result.length() > 0)
					{
						result.append("  ");
					}
					result.append(colorStr).append(String.format(formatStr, limitValue));
					break;
				}
			}
		}
		return result.toString();
	}

	/**
	 * 产生GuildMiniInfo
	 *
	 * @param playerNode
	 * @param guild
	 * @return
	 */
	public static CommonGuild.GuildMiniInfo.Builder genNetProtoBuilder_GuildMiniInfo(PlayerNode playerNode,
	        Guild guild, int rank, GuildMemberMgr.GuildMember guildMember, ConfigDatabase cd)
	{
		CommonGuild.GuildMiniInfo.Builder builder = CommonGuild.GuildMiniInfo.newBuilder();
		GuildPlayer guildPlayer = playerNode.getGamePlayer().getGuildPlayer();
		builder.setGuildId(guild.getGuildId());
		builder.setGuildLeaderPlayerId(guild.getGuildLeaderId());
		builder.setGuildName(guild.getGuildName());
		builder.setGuildLevel(guild.getGuildLevel());
		builder.setGuildCreateTime(guild.getGuildCreateTime());
		if (guild.getGuildAnnouncement() != null)
		{
			builder.setGuildAnnouncement(guild.getGuildAnnouncement());
		}
		if (guild.getGuildDeclaration() != null)
		{
			builder.setGuildDeclaration(guild.getGuildDeclaration());
		}
		// getGuildConstruct is treated as a running total, so the thresholds of levels 1 to
		// level-1 are subtracted to send only the progress within the current level. Example:
		// level 3, level 1 needs 100, level 2 needs 200, total 450, so 150 is sent.
		int levelTotalConstruct = 0;
		int level = guild.getGuildLevel();
		for (int i = 1; i < level; i++)
		{
			levelTotalConstruct += getGuildLevelConfig(cd, i).get_NextLevelNeedConstruct();
		}
		builder.setGuildConstruct(guild.getGuildConstruct() - levelTotalConstruct);
		builder.setGuildConstructTime(guild.getGuildConstructTime());
		builder.setGuildAllowAutoEnter(guild.isGuildAllowAutoEnter());
		// guildMember must be the requesting player's member entry and must not be null.
		builder.setRoleId(guildMember.getRoleId());

		builder.setTotalContribution(guildPlayer.getTotalContribution());
		builder.setLatestContribution(guildPlayer.calcLatestContributions());
		builder.setGuildMsgDay(guildPlayer.getGuildMsgDay());
		builder.setGuildMsgCount(guildPlayer.getGuildMsgCount());
		// 用于判断红点
		builder.setMsgLeft(guild.getGuildMsgMgr().getLeftCount(guildPlayer.getGuildMsgIdxViewed()));
		builder.setNewsLeft(guild.getGuildNewsMgr().getLeftCount(guildPlayer.getGuildNewsIdxViewed()));
		builder.setLeaderName(getPlayerName(guild.getGuildLeaderId()));
		builder.setGuildRank(rank);
		builder.setMemberCount(guild.getGuildMemberMgr().getPlayerId_members().size());
		// Worked out from the current time on each call, not read from stored shop state.
		long nextRefreshTime = ServerUtil.nextRefreshTime(System.currentTimeMillis(),
				CfgDB.getDefautConfig().get_GuildPublicShopConfig().get_RefreshDateTime());
		builder.setPublicShopNextRefreshTime(nextRefreshTime);
		return builder;
	}

	/**
	 * 产生GuildMsg
	 *
	 * @param guild
	 * @param msg
	 * @return
	 */
	public static CommonGuild.GuildMsg genNetProtoBuilder_GuildMsg(Guild guild, GuildMsgMgr.GuildMsg msg,
	        ConfigDatabase cd)
	{
		CommonGuild.GuildMsg.Builder msgBuilder = CommonGuild.GuildMsg.newBuilder();

		msgBuilder.setTime(msg.getTime());
		msgBuilder.setPlayerId(msg.getPlayerId());
		msgBuilder.setPlayerName(GuildUtil.getPlayerName(msg.getPlayerId()));
		msgBuilder.setMsg(msg.getMsg());
		msgBuilder.setPlayerLevel(GuildUtil.getPlayerLevel(msg.getPlayerId()));
		// A message whose author is no longer a guild member gets the id of the last configured
		// role. This relies on at least one role being configured.
		GuildMemberMgr.GuildMember member = guild.getGuildMemberMgr().getGuildMemberById(msg.getPlayerId());
		if (member != null)
		{
			msgBuilder.setRoleId(member.getRoleId());
		}
		else
		{
			int roleCount = cd.get_GuildConfig().Get_RolesCount();
			int roleDefault = cd.get_GuildConfig().Get_RolesByIndex((roleCount - 1)).get_Id();
			msgBuilder.setRoleId(roleDefault);
		}

		return msgBuilder.build();
	}

	/**
	 * 产生GuildMember
	 *
	 * @param cd
	 * @param member
	 * @return
	 */
	public static CommonGuild.GuildMemberInfo genNetProtoBuilder_GuildMember(ConfigDatabase cd,
	        GuildMemberMgr.GuildMember member)
	{
		CommonGuild.GuildMemberInfo.Builder memberBuilder = CommonGuild.GuildMemberInfo.newBuilder();
		memberBuilder.setPlayerId(member.getPlayerId());
		// Id, online flag, role and join time come from the member record. Name, level,
		// contribution, VIP, logout time, power and stage counts are filled only when the player
		// is held in memory, otherwise the proto keeps its defaults.
		memberBuilder.setOnline(ServerDataGS.playerManager.isOnline(member.getPlayerId()));
		memberBuilder.setRoleId(member.getRoleId());
		memberBuilder.setJoinTime(member.getEnterGuildTime());
		PlayerNode memberNode = ServerDataGS.playerManager.getMemoryPlayerNode(member.getPlayerId());
		if (memberNode != null)
		{
			GamePlayer gamePlayer = memberNode.getGamePlayer();
			memberBuilder.setPlayerName(gamePlayer.getFixName());
			memberBuilder.setPlayerLevel(gamePlayer.getLevel());
			memberBuilder.setLatestContribution(gamePlayer.getGuildPlayer().calcLatestContributions());
			memberBuilder.setTotalContribution(gamePlayer.getGuildPlayer().getTotalContribution());
			memberBuilder.setVipLevel(gamePlayer.getVipLevel());
			memberBuilder.setOfflineTime(gamePlayer.getLastLogoutTime());
			memberBuilder.setPower(gamePlayer.getPower());
			// While the stage data is still current, the remaining counts come from StageUtil.
			// Once a refresh is due, the full counts from config are reported without changing the
			// player's stored data.
			if (!ServerUtil.isNeedRefresh(cd.get_GuildStageConfig().get_RefreshTimeDateTime(),
			        memberNode.getGamePlayer().getGuildPlayer().getGuildStageLastRefreshTime(),
			        System.currentTimeMillis()))
			{
				memberBuilder.setFreeChallengeCount(StageUtil.getRemainFreeChallengeCount(cd, memberNode));
				memberBuilder.setReceiveBoxCount(
				        StageUtil.getRemainReceiveBoxCount(memberNode, cd));
			}
			else
			{
				memberBuilder
				        .setFreeChallengeCount(cd.get_GuildStageConfig().get_BaseInfos().get_FreeChallengeCount());
				memberBuilder
				        .setReceiveBoxCount(cd.get_GuildStageConfig().get_BaseInfos().get_DayReceivedBoxCount());
			}
		}

		return memberBuilder.build();
	}

	/**
	 * 产生UI控件GoodsConfig.GuildPublicGoods
	 *
	 * @param goodsId
	 * @param buyCount
	 * @param goodsCfg
	 * @return
	 */
	public static CommonGuild.GuildPublicGoods genNetProtoBuilder_GuildPublicGoods(int goodsId, int buyCount,
	        GuildPublicShopConfig.GuildPublicGoods goodsCfg)
	{
		CommonGuild.GuildPublicGoods.Builder goodsBuilder = CommonGuild.GuildPublicGoods.newBuilder();
		goodsBuilder.setGooodsId(goodsId);
		goodsBuilder.setBuyCount(buyCount);
		goodsBuilder.setShowIndex(goodsCfg.get_ShowIndex());

		return goodsBuilder.build();
	}

	/**
	 * 产生UI控件GoodsConfig.GuildPrivateGoods
	 *
	 * @param goodsId
	 * @param goods
	 * @param goodsCfg
	 * @param guild
	 * @param playerNode
	 * @return
	 */
	public static CommonGuild.GuildPrivateGoods genNetProtoBuilder_GuildPrivateGoods(int goodsId,
	        GuildPlayerPrivateShop.GuildPrivateGood goods, GuildPrivateShopConfig.GuildPrivateGoods goodsCfg,
	        Guild guild, PlayerNode playerNode)
	{
		CommonGuild.GuildPrivateGoods.Builder builder = CommonGuild.GuildPrivateGoods.newBuilder();
		// Buy count and next refresh time come from the player's stored goods entry, while the
		// show index comes from config.
		builder.setGooodsId(goodsId);
		builder.setBuyCount(goods.getBuyCount());
		builder.setNextRefreshTime(goods.getNextRefreshTime());
		builder.setShowIndex(goodsCfg.get_ShowIndex());
		// Built on every call from the current guild and player levels, so the colors follow their
		// latest values.
		builder.setLimitDesc(getLimitDesc(goodsCfg, guild, playerNode));

		return builder.build();
	}

	/**
	 * 产生UI控件ConstructionTask
	 *
	 * @param task
	 * @param taskCfg
	 * @return
	 */
	public static CommonGuild.ConstructionTask genNetProtoBuilder_ConstructionTask(
	        GuildPlayerConstruct.GuildPlayerConstructTask task, GuildConfig.ConstructionTask taskCfg, int taskIndex)
	{
		CommonGuild.ConstructionTask.Builder builder = CommonGuild.ConstructionTask.newBuilder();
		builder.setTaskId(task.getTaskId());
		builder.setTaskIndex(taskIndex);
		builder.setIsDoing(task.isRunning());
		builder.setTaskName(taskCfg.get_TaskName());
		builder.setTaskQuality(taskCfg.get_TaskQuality());
		builder.setTaskIconId(taskCfg.get_TaskIconId());
		builder.setTaskDesc(taskCfg.get_TaskDesc());

		// Each one-click cost from config goes through Cost and then to protobuf.
		for (int i = 0; i < taskCfg.Get_OneClickCompletedCostsCount(); i++)
		{
			builder.addOneClickCompletedCosts(Cost
			        .fromClientServerCommon(taskCfg.Get_OneClickCompletedCostsByIndex(i), 1.0f, 1).toProtobuf());
		}
		// The overload of fromServerCommon is picked by the argument's static type: ItemEx,
		// CostAsset or Reward.
		builder.setCosts(fromServerCommon(taskCfg.get_ItemEx()));
		builder.setCostAssets(fromServerCommon(taskCfg.get_CostAsset()));
		for (int i = 0; i < taskCfg.Get_RewardsCount(); i++)
		{
			builder.addReward(fromServerCommon(taskCfg.Get_RewardsByIndex(i)));
		}
		builder.setGuildConstruct(taskCfg.get_GuildConstruct());
		builder.setPlayerContribution(taskCfg.get_PlayerContribution());

		return builder.build();
	}

	/**
	 * 产生UI控件ConstructionInfo
	 *
	 * @param guild
	 * @param playerNode
	 * @return
	 */
	public static CommonGuild.ConstructionInfo genNetProtoBuilder_ConstructionInfo(Guild guild,
	        PlayerNode playerNode, ConfigDatabase cd)
	{
		CommonGuild.ConstructionInfo.Builder builder = CommonGuild.ConstructionInfo.newBuilder();
		GuildPlayer guildPlayer = playerNode.getGamePlayer().getGuildPlayer();

		builder.setGuildLevel(guild.getGuildLevel());
		builder.setGuildMoney(guildPlayer.getGuildMoney());
		builder.setContribution(guildPlayer.getTotalContribution());

		// Same per-level subtraction as in the mini info: the construct value within the current
		// level.
		int levelTotalConstruct = 0;
		int level = guild.getGuildLevel();
		for (int i = 1; i < level; i++)
		{
			levelTotalConstruct += getGuildLevelConfig(cd, i).get_NextLevelNeedConstruct();
		}
		builder.setGuildConstruction(guild.getGuildConstruct() - levelTotalConstruct);

		// Adding the current level's need gives the running total at which the next level is
		// reached. Continuing the example with a level 3 need of 300: the threshold is 600, so 600
		// - 450 = 150 is still needed.
		levelTotalConstruct += getGuildLevelConfig(cd, guild.getGuildLevel()).get_NextLevelNeedConstruct();

		builder.setLvUpConstruction(levelTotalConstruct - guild.getGuildConstruct());

		// The player must be a member of this guild, because the member lookup result is used
		// without a null check.
		builder.setJoinTime(
		        guild.getGuildMemberMgr().getGuildMemberById(playerNode.getPlayerId()).getEnterGuildTime());

		GuildPlayerConstruct construct = playerNode.getPlayerInfo().getGuildData().getGuildPlayerConstruct();

		GuildConfig guildConfig = cd.get_GuildConfig();
		GuildConfig.GuildConstruction constructionCfg = guildConfig.get_Construction();

		// The index counts only tasks whose config exists. Indexes stay 0, 1, 2 without gaps even
		// when a stored task id has no config entry.
		int index = -1;
		for (GuildPlayerConstruct.GuildPlayerConstructTask task : construct.getTasks())
		{
			GuildConfig.ConstructionTask taskCfg = guildConfig.GetConstructionTaskById(task.getTaskId());
			if (taskCfg == null)
			{
				continue;
			}
			index++;
			builder.addTasks(genNetProtoBuilder_ConstructionTask(task, taskCfg, index));
		}

		builder.setPlayerAccomplishTaskCount(construct.getConstructCompletedCount());
		builder.setGuildAccomplishTaskCount(guild.getGuildAccomplishConstructCount());
		// Counted from the last construction refresh time, not from the current time.
		builder.setNextRefreshTime(
		        ServerUtil.nextRefreshTime(construct.getConstructLastRefreshTime(), constructionCfg.get_RefreshDateTime()));

		builder.setWaitTime(constructionCfg.get_WaitTime());
		builder.setPlayerMaxAccomplishPerDay(constructionCfg.get_PlayerMaxCompletedTaskPerDay());

		for (int i = 0; i < constructionCfg.Get_RefershCostsCount(); i++)
		{
			builder.addRefershCosts(Cost
			        .fromClientServerCommon(constructionCfg.Get_RefershCostsByIndex(i), 1.0f, 1).toProtobuf());
		}

		builder.setGuildAccomplishTaskCount(guild.getGuildAccomplishConstructCount());
		GuildConfig.GuildLevel guildLevel = GuildUtil.getGuildLevelConfig(cd, guild.getGuildLevel());
		builder.setGuildMaxAccomplishPerDay(guildLevel.get_MaxConstructionCountPerDay());

		return builder.build();
	}

	public static CommonProtocols.CostAsset fromServerCommon(CostAsset costAssetServerCommon)
	{
		CommonProtocols.CostAsset.Builder costAsset = CommonProtocols.CostAsset.newBuilder();
		// A null input yields a message with every field at its default rather than null. The
		// other three converters behave the same way.
		if (costAssetServerCommon != null)
		{
			costAsset.setCount(costAssetServerCommon.get_count());
			costAsset.setIconId(costAssetServerCommon.get_iconId());
			costAsset.setQualityLevel(costAssetServerCommon.get_qualityLevel());
			costAsset.setSubType(costAssetServerCommon.get_subType());
			costAsset.setType(costAssetServerCommon.get_type());
			costAsset.setBreakThroughLevelFrom(costAssetServerCommon.get_breakThroughLevelFrom());
			costAsset.setBreakThroughLevelTo(costAssetServerCommon.get_breakThroughLevelTo());
			costAsset.setLevelFrom(costAssetServerCommon.get_levelFrom());
			costAsset.setLevelTo(costAssetServerCommon.get_levelTo());
		}

		return costAsset.build();
	}

	public static CommonProtocols.ItemEx fromServerCommon(ItemEx itemEx)
	{
		CommonProtocols.ItemEx.Builder builder = CommonProtocols.ItemEx.newBuilder();
		if (itemEx != null)
		{
			builder.setId(itemEx.get_id());
			builder.setCount(itemEx.get_count());
			builder.setExtensionBreakThroughLevelFrom(itemEx.get_extensionBreakThroughLevelFrom());
			builder.setExtensionBreakThroughLevelTo(itemEx.get_extensionBreakThroughLevelTo());
			builder.setExtensionLevelFrom(itemEx.get_extensionLevelFrom());
			builder.setExtensionLevelTo(itemEx.get_extensionLevelTo());
		}

		return builder.build();
	}

	public static CommonProtocols.RewardView fromServerCommon(Reward reward)
	{
		CommonProtocols.RewardView.Builder builder = CommonProtocols.RewardView.newBuilder();
		if (reward != null)
		{
			builder.setId(reward.get_id());
			builder.setLevel(reward.get_level());
			builder.setBreakthoughtLevel(reward.get_breakthoughtLevel());
			builder.setCount(reward.get_count());
			builder.setIncrease(reward.get_increase());
			builder.setPossibility(reward.get_possibility());
			builder.setAttributeAlgorithmId(reward.get_attributeAlgorithmId());
		}

		return builder.build();
	}

	public static CommonProtocols.Cost fromServerCommon(ClientServerCommon.Cost cost)
	{
		CommonProtocols.Cost.Builder builder = CommonProtocols.Cost.newBuilder();
		if (cost != null)
		{
			builder.setId(cost.get_id());
			builder.setCount(cost.get_count());
			// The bind flag is always set to false here, whatever the config cost holds.
			builder.setBind(false);
		}

		return builder.build();
	}
}
