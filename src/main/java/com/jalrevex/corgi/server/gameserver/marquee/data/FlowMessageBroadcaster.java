/*
 * Builds marquee and system announcement text for player events and hands each finished message to
 * FlowMessageMgr. Format templates and quality labels are looked up in the default strings config
 * under the UI group, using the keys held in the enums. Resource names are coloured by quality
 * through ArgumentsGenerator and QualityColor, which put a colour string before the name and the
 * default colour after it. The reward-based methods keep only resources that CommonConfigMgr flags
 * for syncing, and event types that build no message are dropped without any output.
 */
package com.jalrevex.corgi.server.gameserver.marquee.data;

import ClientServerCommon.AssetDescConfig;
import ClientServerCommon.AvatarConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.EquipmentConfig;
import ClientServerCommon.SkillConfig;
import ClientServerCommon.color;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.gamedata.commonconfig.CommonConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Consume;
import com.jalrevex.gamedata.player.costandreward.ItemType;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;

public class FlowMessageBroadcaster
{
	/**
	 * Group key under which every template and label in this class is looked up in the strings
	 * config.
	 */
	private static final String TEXT_UI = "UI";
	private static final String TEXT_MARQUEE_GETREWARD = "Marquee_GetReward";
	private static final String TEXT_MARQUEE_MIX = "Marquee_Mix";
	private static final String TEXT_MARQUEE_AVATARBREAKTHROUGH = "Marquee_AvatarBreakthrough";
	private static final String TEXT_MARQUEE_EQUIPMENTBREAKTHROUGH = "Marquee_EquipmentBreakthrough";
	private static final String TEXT_MARQUEE_ARENARANK = "Marquee_ArenaRank";
	private static final String TEXT_MARQUEE_GETCOUNTERREWARD = "Marquee_GetCounterReward";
	private static final String TEXT_MARQUEE_CREATEGUILD = "Marquee_CreateGuild";


	private static final String TEXT_MARQUEE_GETREWARD_POSITION_START_SERVER_REWARD = "Marquee_GetReward_Position_Start_Server_Reward";
	private static final String TEXT_MARQUEE_GETREWARD_POSITION_GACHA = "Marquee_GetReward_Position_Gacha";
	private static final String TEXT_MARQUEE_GETREWARD_POSITION_DUNGEON = "Marquee_GetReward_Position_Dungeon";
	private static final String TEXT_MARQUEE_GETREWARD_POSITION_TAVERN = "Marquee_GetReward_Position_Tavern";
	private static final String TEXT_MARQUEE_GETREWARD_POSITION_ACTIVITY = "Marquee_GetReward_Position_Activity";
	private static final String TEXT_MARQUEE_GETREWARD_POSITION_MYSTERYSHOP = "Marquee_GetReward_Position_MysteryShop";
	private static final String TEXT_MARQUEE_GETREWARD_POSITION_TRAVEL = "Marquee_GetReward_Position_Travel";

	private static final String TEXT_MARQUEE_QUALITY_4 = "Marquee_Quality_4";
	private static final String TEXT_MARQUEE_QUALITY_5 = "Marquee_Quality_5";
	
	/**
	 * Each constant carries the strings-config key of its format template.
	 */
	public static enum BroadcastType
	{
		GETREWARD(TEXT_MARQUEE_GETREWARD),
		MIX(TEXT_MARQUEE_MIX),
		AVATARBREAKTHROUGH(TEXT_MARQUEE_AVATARBREAKTHROUGH),
		EQUIPMENTBREAKTHROUGH(TEXT_MARQUEE_EQUIPMENTBREAKTHROUGH),
		ARENARANK(TEXT_MARQUEE_ARENARANK),
		CREATEGUILD(TEXT_MARQUEE_CREATEGUILD),
		;
		private String formatString;
		private BroadcastType(String formatString)
		{
			this.formatString = formatString;
		}
		public String getFormatString()
		{
			return this.formatString;
		}
	}
	/**
	 * The colour constants are built from the default config when the enum is first used, so that
	 * config must already be loaded; an exception at that point stops the enum from initialising.
	 */
	public static enum QualityColor
	{
		DEFAULT(CfgDB.getDefautConfig().get_ChatAndMarqueeConfig().get_marqueeDefaultColor()),
		QUALITY4(CfgDB.getDefautConfig().get_ChatAndMarqueeConfig().get_marqueeQuality4Color()),
		QUALITY5(CfgDB.getDefautConfig().get_ChatAndMarqueeConfig().get_marqueeQuality5Color()),
		;

		/**
		 * The field initializer runs before the constructor body, which always replaces this
		 * value, so it is never seen after construction.
		 */
		private String colorStr = "RGBA(1,1,1,1)";
		private QualityColor(color c)
		{
			// Builds an inline colour tag of the form RGBA(r,g,b,a) from the configured colour's
			// components; the tag is put in front of the text it colours.
			colorStr = "RGBA(" + c.get_r() + "," + c.get_g() + "," + c.get_b() + "," + c.get_a() + ")";
		}

		public String getColorString()
		{
			return colorStr;
		}
		
		/**
		 * Only levels 4 and 5 are coloured: for level 5 and "Sword" the result is the quality-5
		 * colour string, then "Sword", then the default colour string, which resets any text that
		 * follows. Any other level, including the 0 returned for unknown resources, returns the
		 * name unchanged.
		 */
		public static String wrappedWithColor(int qualityLevel, String resourceName)
		{
			String result = null;
			
			switch (qualityLevel)
			{
			case 4:
				result = QUALITY4.getColorString() + resourceName + DEFAULT.getColorString();
				break;
			case 5:
				result = QUALITY5.getColorString() + resourceName + DEFAULT.getColorString();
				break;
			default:
				result = resourceName;
				break;
			}
			return result;
		}
	}
	/**
	 * Each constant holds the strings-config key for where a reward came from; NULL is used when
	 * the caller supplies its own position text.
	 */
	public static enum Position
	{
		NULL(""),
		StartServerReward(TEXT_MARQUEE_GETREWARD_POSITION_START_SERVER_REWARD),
		GACHA(TEXT_MARQUEE_GETREWARD_POSITION_GACHA),
		DUNGEON(TEXT_MARQUEE_GETREWARD_POSITION_DUNGEON),
		TAVERN(TEXT_MARQUEE_GETREWARD_POSITION_TAVERN),
		ACTIVITY(TEXT_MARQUEE_GETREWARD_POSITION_ACTIVITY),
		MYSTERYSHOP(TEXT_MARQUEE_GETREWARD_POSITION_MYSTERYSHOP),
		TRAVEL(TEXT_MARQUEE_GETREWARD_POSITION_TRAVEL),
		;

		public Activity activity;
		
		private String descString;
		private Position(String descString)
		{
			this.descString = descString;
		}
		public String getDescString()
		{
			return descString;
		}
	}
	

	public static enum Activity
	{
		DailySign,
		test,
		
	}
	
	public static enum Quality
	{
		Quality4(4, TEXT_MARQUEE_QUALITY_4),
		Quality5(5, TEXT_MARQUEE_QUALITY_5),
		;
		
		private String descString;
		private int qualityLevel;
		private Quality(int qualityLevel, String descString)
		{
			this.qualityLevel = qualityLevel;
			this.descString = descString;
		}
		public String getDescString()
		{
			return descString;
		}
		public int getQualityLevel()
		{
			return qualityLevel;
		}
		/**
		 * Searches the constants one by one; any level other than 4 or 5 gives back the empty
		 * string.
		 */
		public static String getDescString(int qualityLevel)
		{
			String desc = "";
			for (Quality q : Quality.values())
			{
				if (q.getQualityLevel() == qualityLevel)
				{
					desc = q.getDescString();
					break;
				}
			}
			
			return desc;
		}
	}
	
	/**
	 * 准备广播信息
	 * 
	 * @param playerNode
	 * @param resourceId
	 * @param type
	 * @param otherInfo
	 */
	public static void prepareBroadcastMsg(PlayerNode playerNode, int resourceId, BroadcastType type, int otherInfo)
	{
		// 检查物品是否需要同步
		if (resourceId != 0 && !CommonConfigMgr.getInstance().isNeedSycFlowMsg(resourceId))
		{
			// A resourceId of 0 skips the sync-flag check; any other id is announced only when
			// CommonConfigMgr flags it.
			return;
		}

		String msg = null;

		String source = CfgDB.getDefautConfig().get_StringsConfig().GetString(TEXT_UI, type.getFormatString());
		ArgumentsGenerator ag = new ArgumentsGenerator(playerNode, resourceId);
		// GETREWARD and CREATEGUILD leave msg null, so this method sends nothing for them. Format
		// arguments are: for MIX, the name, the quality label and the coloured resource; for both
		// breakthrough types, the name, the coloured resource and otherInfo; for ARENARANK, the
		// name and otherInfo.
		switch (type)
		{
		case GETREWARD:

			break;

		case MIX:
			String qualityStr = CfgDB.getDefautConfig().get_StringsConfig().GetString(TEXT_UI, Quality.getDescString(ag.getQualityLevel()));
			msg = String.format(source, ag.getPalyerName(), qualityStr, ag.getResourceNameWithColor());
			break;
		case AVATARBREAKTHROUGH:
			msg = String.format(source, ag.getPalyerName(), ag.getResourceNameWithColor(), otherInfo);
			break;
			
		case EQUIPMENTBREAKTHROUGH:
			msg = String.format(source, ag.getPalyerName(), ag.getResourceNameWithColor(), otherInfo);
			break;
		case ARENARANK:
			msg = String.format(source, ag.getPalyerName(), otherInfo);
			break;
		case CREATEGUILD:
			
			break;
			
		default:
			break;
		}

		if (msg != null)
		{
			FlowMessageMgr.getInstance().prepareBrodcastFlowMessage(msg);
		}
	}

	/**
	 * 准备公会创立系统消息广播
	 * 
	 * @param leaderName
	 * @param guildName
	 */
	public static void prepareBroadcastGuildCreateMsg(String leaderName, String guildName)
	{
		// Both names are wrapped in the quality-5 colour whatever their content, and the message
		// goes to the system channel rather than the flow-message channel.
		String nameColor = QualityColor.wrappedWithColor(5, leaderName);
		String guildNameColor = QualityColor.wrappedWithColor(5, guildName);

		String source = CfgDB.getDefautConfig().get_StringsConfig().GetString(TEXT_UI, BroadcastType.CREATEGUILD.getFormatString());
		String msg = String.format(source, nameColor, guildNameColor);
		if (msg != null)
		{
			FlowMessageMgr.getInstance().prepareBrodcastSystemMessage(msg);
		}
	}
	
	
	/**
	 * 准备广播奖励系统公告
	 * 
	 * @param playerNode
	 * @param itemId
	 * @param reward
	 */
	public static void prepareRewardBroadcastMsg(PlayerNode playerNode, int itemId, Reward reward)
	{
		// 获取公告字符串
		String msg = null;
		// Template arguments are, in order: the coloured player name, the current time text from
		// ServerUtil, the quality-5 coloured name of itemId, and the joined reward names. Unlike
		// prepareBroadcastRewardMsg, no sync-flag filter is applied here and consumables are not
		// listed.
		String source = CfgDB.getDefautConfig().get_StringsConfig().GetString(TEXT_UI, TEXT_MARQUEE_GETCOUNTERREWARD);
		// 获取到的奖品文本
		String defaultColor = FlowMessageBroadcaster.QualityColor.DEFAULT.getColorString();
		// The player name is coloured with a fixed colour literal rather than a QualityColor
		// constant, and the default colour is put back after it.
		String playerName = "RGBA(0.95,0.59,0.36,1.0)" + playerNode.getGamePlayer().getFixName() + defaultColor;
		String itemName = FlowMessageBroadcaster.QualityColor.QUALITY5.getColorString() + CfgDB.getDefautConfig().get_AssetDescConfig().GetAssetDescById(itemId).get_name() + defaultColor;
		String rewardName = "";
		
		for (Avatar avatar : reward.getAvatars())
		{
			ArgumentsGenerator ag = new ArgumentsGenerator(playerNode, avatar.getResourceId());
			rewardName = rewardName + ag.getResourceNameWithColor() + "、";
		}

		for (Equipment equip : reward.getEquipments())
		{
			ArgumentsGenerator ag = new ArgumentsGenerator(playerNode, equip.getResourceId());
			rewardName = rewardName + ag.getResourceNameWithColor() + "、";
		}

		for (Skill skill : reward.getSkills())
		{
			ArgumentsGenerator ag = new ArgumentsGenerator(playerNode, skill.getResourceId());
			rewardName = rewardName + ag.getResourceNameWithColor() + "、";
		}
		// Every name is followed by '、', so cutting at the last one removes the trailing
		// separator, for example "A、B、" becomes "A、B". With no avatars, equipment or skills the
		// index is -1 and the text stays empty.
		int lastSeparator = rewardName.lastIndexOf('、');
		if (lastSeparator >= 0)
		{
			rewardName = rewardName.substring(0, lastSeparator);
		}
		msg = String.format(source, playerName, ServerUtil.getChineseTime(), itemName, rewardName);
		FlowMessageMgr.getInstance().prepareBrodcastSystemMessage(msg);
	}

	/**
	 * 根据奖励情况广播跑马灯信息
	 * 
	 * @param playerNode
	 * @param reward
	 * @param position
	 * @param positionStr
	 */
	public static void prepareBroadcastRewardMsg(PlayerNode playerNode, Reward reward, Position position, String positionStr)
	{
		// Ids are gathered from avatars, equipment, skills and consumables in that order, keeping
		// only those that CommonConfigMgr flags. Each kept id, duplicates included, produces its
		// own flow message.
		ArrayList<Integer> broadcastIds = new ArrayList<>();

		for (Avatar avatar : reward.getAvatars())
		{
			if (CommonConfigMgr.getInstance().isNeedSycFlowMsg(avatar.getResourceId()))
			{
				broadcastIds.add(avatar.getResourceId());
			}
		}

		for (Equipment equip : reward.getEquipments())
		{
			if (CommonConfigMgr.getInstance().isNeedSycFlowMsg(equip.getResourceId()))
			{
				broadcastIds.add(equip.getResourceId());
			}
		}

		for (Skill skill : reward.getSkills())
		{
			if (CommonConfigMgr.getInstance().isNeedSycFlowMsg(skill.getResourceId()))
			{
				broadcastIds.add(skill.getResourceId());
			}
		}

		for (Consume consume : reward.getConsumables())
		{
			if (CommonConfigMgr.getInstance().isNeedSycFlowMsg(consume.getId()))
			{
				broadcastIds.add(consume.getId());
			}
		}

		for (int resourceId : broadcastIds)
		{
			String source = CfgDB.getDefautConfig().get_StringsConfig().GetString(TEXT_UI, BroadcastType.GETREWARD.getFormatString());
			ArgumentsGenerator ag = new ArgumentsGenerator(playerNode, resourceId);

			// Because the parameter is reassigned, the position text is looked up only for the
			// first message and then reused. A non-blank string from the caller always takes
			// priority over the Position key.
			if (positionStr == null || positionStr.trim().equals(""))
			{
				positionStr = CfgDB.getDefautConfig().get_StringsConfig().GetString(TEXT_UI, position.getDescString());
			}
			String qualityStr = CfgDB.getDefautConfig().get_StringsConfig().GetString(TEXT_UI, Quality.getDescString(ag.getQualityLevel()));

			// Arguments are the player name, the position text, the quality label looked up
			// through Quality's key for the resource's level, and the coloured resource name.
			String msg = String.format(source, ag.getPalyerName(), positionStr, qualityStr, ag.getResourceNameWithColor());

			FlowMessageMgr.getInstance().prepareBrodcastFlowMessage(msg);
		}
	}

	/**
	 * 根据奖励情况广播跑马灯信息
	 * 
	 * @param playerNode
	 * @param reward
	 * @param position
	 */
	public static void prepareBroadcastRewardMsg(PlayerNode playerNode, Reward reward, Position position)
	{
		// Passing a null position string makes the main overload fall back to the Position's
		// config text.
		prepareBroadcastRewardMsg(playerNode, reward, position, null);
	}

	/**
	 * 根据奖励情况广播跑马灯信息
	 * 
	 * @param playerNode
	 * @param reward
	 * @param positionStr
	 */
	public static void prepareBroadcastRewardMsg(PlayerNode playerNode, Reward reward, String positionStr)
	{
		// Position.NULL is passed because the caller supplies the position text directly.
		prepareBroadcastRewardMsg(playerNode, reward, Position.NULL, positionStr);
	}
	
	/**
	 * Computes message arguments for one player and one resource each time a getter is called.
	 * Nothing is cached, so every getter reads the config again, and getResourceNameWithColor
	 * looks up the quality a second time.
	 */
	public static class ArgumentsGenerator
	{
		private PlayerNode playerNode;
		private int resourceId;

		public ArgumentsGenerator(PlayerNode playerNode, int resourceId)
		{
			this.playerNode = playerNode;
			this.resourceId = resourceId;
		}

		public String getPalyerName()
		{
			return playerNode.getGamePlayer().getFixName();
		}

		public String getResourceName()
		{
			// The name comes from the asset description config for every kind of resource, whereas
			// the quality is read from a config specific to the resource's kind.
			AssetDescConfig.AssetDesc assetCfg = CfgDB.getDefautConfig().get_AssetDescConfig().GetAssetDescById(this.resourceId);
			return assetCfg.get_name();
		}

		public String getResourceNameWithColor()
		{
			return QualityColor.wrappedWithColor(getQualityLevel(), getResourceName());
		}

		public int getQualityLevel()
		{
			return getQualityLevel(this.resourceId);
		}

		/**
		 * Chooses the avatar, equipment or skill config according to ItemType. Ids of any other
		 * kind, and ids missing from their config, give 0, which leaves names uncoloured and
		 * matches no Quality label.
		 */
		private int getQualityLevel(int resourceId)
		{
			ConfigDatabase cd = CfgDB.getDefautConfig();
			
			int qualityLevel = 0;
			
			if (ItemType.isAvatar(resourceId))
			{
				AvatarConfig.Avatar avatarCfg = cd.get_AvatarConfig().GetAvatarById(resourceId);
				if (avatarCfg != null)
				{
					qualityLevel = avatarCfg.get_qualityLevel();
				}
			}
			else if (ItemType.isEquipment(resourceId))
			{
				EquipmentConfig.Equipment equipCfg = cd.get_EquipmentConfig().GetEquipmentById(resourceId);
				if (equipCfg != null)
				{
					qualityLevel = equipCfg.get_qualityLevel();
				}
			}

			else if (ItemType.isSkill(resourceId))
			{
				SkillConfig.Skill skillCfg = cd.get_SkillConfig().GetSkillById(resourceId);
				if (skillCfg != null)
				{
					qualityLevel = cd.get_SkillConfig().GetSkillById(resourceId).get_qualityLevel();
				}
			}
			
			return qualityLevel;
		}

	}
}
