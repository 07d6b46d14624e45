/*
 * Builds the display text for guild news entries. For each news type it looks up a format template
 * under the "UI" section of the strings config and fills it with String.format. A member's name is
 * wrapped by getColorStr: the color of the member's role, then the player name, then the default
 * color string, so any text after the name continues in the default color. genNews uses the
 * template unchanged, while genNewsWithColor puts the default color string in front of it. Each
 * public genXxxNews helper picks a NewsType and passes its arguments in the order that type's
 * template expects.
 */
package com.jalrevex.corgi.server.gameserver.guild.data;

import ClientServerCommon.GuildConfig;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMemberMgr.GuildMember;
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;

public class GuildNewsGen
{
	private static final String TEXT_UI = "UI";
	private static final String TEXT_JOIN = "ServerText_Guild_News_Guild_Join";
	private static final String TEXT_CHANGE_LEADER = "ServerText_Guild_News_Guild_Change_Leader";
	private static final String TEXT_KICKED = "ServerText_Guild_News_Guild_Kicked";
	private static final String TEXT_LEAVE = "ServerText_Guild_News_Guild_Leave";
	private static final String TEXT_CHAPATER_PASS = "ServerText_Guild_News_Guild_Chapater_Pass";
	private static final String TEXT_APPLY = "ServerText_Guild_News_Guild_Apply";
	private static final String TEXT_LEVEL_UP = "ServerText_Guild_News_Guild_LevelUp";
	private static final String TEXT_EXPLORE_RANK_REWARD = "ServerText_Guild_News_Explore_Rank_Reward";
	private static final String TEXT_OPEN_STAGE = "ServerText_Guild_News_Guild_Open_Stage";
	private static final String TEXT_FIND_BOSS = "ServerText_Guild_News_Guild_Find_Boss";
	private static final String TEXT_KILL_BOSS = "ServerText_Guild_News_Guild_Kill_Boss";
	
	private final static String DEFAULT_COLOR_STR = "RGBA(0.941, 0.816, 0.557, 1.000)";
	
	/**
	 * Maps each kind of news event to the key of its template in the strings config.
	 */
	public enum NewsType
	{
		JOIN(TEXT_JOIN),
		CHANGE_LEADER(TEXT_CHANGE_LEADER),
		KICKED(TEXT_KICKED),
		LEAVE(TEXT_LEAVE),
		CHAPATER_PASS(TEXT_CHAPATER_PASS),
		APPLY(TEXT_APPLY),
		LEVEL_UP(TEXT_LEVEL_UP),
		EXPLORE_RANK_REWRAD(TEXT_EXPLORE_RANK_REWARD),
		OPEN_STAGE(TEXT_OPEN_STAGE),
		FIND_BOSS(TEXT_FIND_BOSS),
		KILL_BOSS(TEXT_KILL_BOSS);

		private String text;
		
		private NewsType(String text)
		{
			this.text = text;
		}
		
		public String getText()
		{
			return text;
		}
	}
	
	public static String genJoinNews(GuildMember member)
	{
		return genNews(NewsType.JOIN, getColorStr(member));
	}
	
	/**
	 * Returns "" if either member is null; otherwise the old leader's colored name is the first
	 * format argument and the new leader's is the second.
	 */
	public static String genChangeLeaderNews(GuildMember leaderMember, GuildMember destLeaderMember)
	{
		if (leaderMember == null || destLeaderMember == null)
		{
			return "";
		}
		return genNews(NewsType.CHANGE_LEADER, getColorStr(leaderMember), getColorStr(destLeaderMember));
	}
	
	/**
	 * Returns "" if either member is null; otherwise the kicked member fills the first placeholder
	 * and the leader fills the second.
	 */
	public static String genKickedNews(GuildMember memberKicked, GuildMember memberLeader)
	{
		if (memberKicked == null || memberLeader == null)
		{
			return "";
		}
		return genNews(NewsType.KICKED, getColorStr(memberKicked), getColorStr(memberLeader));
	}
	
	public static String genLeaveNews(GuildMember member)
	{
		return genNews(NewsType.LEAVE, getColorStr(member));
	}
	
	public static String genExploreRewardNews()
	{
		return genNewsWithColor(NewsType.EXPLORE_RANK_REWRAD);
	}
	
	public static String genOpenStageNews(GuildMember member)
	{
		return genNews(NewsType.OPEN_STAGE, getColorStr(member));
	}
	
	/**
	 * Arguments in order: the member's colored name, the layer as a decimal string, then the boss
	 * name.
	 */
	public static String genFindBossNews(GuildMember member, int stageLayer, String bossName)
	{
		return genNews(NewsType.FIND_BOSS, getColorStr(member), String.valueOf(stageLayer), bossName);
	}
	
	/**
	 * The argument order differs from genFindBossNews: layer, boss name, then the colored member
	 * name last, and the template gets the default color prefix.
	 */
	public static String genKillBossNews(GuildMember member, int stageLayer, String bossName)
	{
		return genNewsWithColor(NewsType.KILL_BOSS, String.valueOf(stageLayer), bossName, getColorStr(member));
	}
	
	public static String genChapaterPassNews(int passChapater)
	{
		return genNewsWithColor(NewsType.CHAPATER_PASS, String.valueOf(passChapater));
	}
	
	public static String genApplyNews()
	{
		return genNewsWithColor(NewsType.APPLY);
	}
	
	public static String genLevelUpNews(int guildLevel)
	{
		return genNewsWithColor(NewsType.LEVEL_UP, String.valueOf(guildLevel));
	}
	
	/**
	 * String.format throws IllegalFormatException if the template has more specifiers than there
	 * are arguments; extra arguments are ignored.
	 */
	public static String genNews(NewsType type, Object... args)
	{
		String formatStr = CfgDB.getDefautConfig().get_StringsConfig().GetString(TEXT_UI, type.getText());
		return String.format(formatStr, args);
	}
	
	public static String genNewsWithColor(NewsType type, Object... args)
	{
		// The prefix contains no '%', so it consumes no format arguments and only changes the
		// color of the text before the first colored name.
		String formatStr = DEFAULT_COLOR_STR + CfgDB.getDefautConfig().get_StringsConfig().GetString(TEXT_UI, type.getText());
		return String.format(formatStr, args);
	}
	
	/**
	 * Falls back to the default color when the guild config is missing or has no role for roleId,
	 * e.g. for an unknown role id.
	 */
	private static String getColorByRoleId(int roleId)
	{
		ClientServerCommon.GuildConfig guildCfg = CfgDB.getDefautConfig().get_GuildConfig();
		if (guildCfg != null)
		{
			if (guildCfg.GetRoleByRoleId(roleId) != null)
			{
				return guildCfg.GetRoleByRoleId(roleId).get_Color();
			}
		}
		return DEFAULT_COLOR_STR;
	}
	
	/**
	 * For example, a member whose role color is C gives C + name + the default color string.
	 */
	public static String getColorStr(GuildMember member)
	{
		return getColorByRoleId(member.getRoleId()) + GuildUtil.getPlayerName(member.getPlayerId()) + DEFAULT_COLOR_STR;
	}
}
