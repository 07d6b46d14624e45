/*
 * Builds the PlayerNode for a new account; both paths construct a GamePlayer and PlayerInfo with
 * the node passed in and then attach them to it. The config-driven path reads the player section
 * of InitPlayerConfig, copies scalar stats and currencies onto the GamePlayer, then creates
 * avatars, equipment, dans and skills by resource id and appends them to the PlayerInfo lists. It
 * also fills consumables. Only after every list is filled does it scan the avatar, equipment and
 * skill lists to record basic cards, so those scans see the finished lists.
 */
package com.jalrevex.gamedata.player.genplayer;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.InitPlayerConfig;

import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.avatar.data.Card;
import com.jalrevex.corgi.server.gameserver.dan.data.Dan;
import com.jalrevex.corgi.server.gameserver.dan.util.DanUtil;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.gamedata.player.GamePlayer;
import com.jalrevex.gamedata.player.PlayerInfo;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.List;

/**
 * Creates PlayerNodes for new accounts.
 */
public class GenNewPlayerNode
{

	/**
	 * Only wires up an empty GamePlayer and PlayerInfo; no InitPlayerConfig values are applied.
	 */
	public static PlayerNode genNewPlayer_ForNormal(int playerId, ConfigDatabase cd)
	{
		PlayerNode playerNode = new PlayerNode(playerId);

		GamePlayer gamePlayer = new GamePlayer(playerNode, cd);
		PlayerInfo playerInfo = new PlayerInfo(playerNode, cd);

		playerNode.setPlayerInfo(playerInfo);
		playerNode.setGamePlayer(gamePlayer);

		return playerNode;
	}

	/**
	 * Returns null when InitPlayerConfig or its player section is absent; otherwise seeds stats,
	 * resources and starting cards from it.
	 */
	public static PlayerNode genNewPlayerFromConfig(int playerId, ConfigDatabase cd)
	{
		InitPlayerConfig initConfig = cd.get_InitPlayerConfig();

		// config stays null when either the whole InitPlayerConfig or just its player section is
		// missing, and the single check below covers both cases.
		InitPlayerConfig.Player config = null;
		if (initConfig != null)
			config = initConfig.get_player();

		if (config == null)
			return null;

		// 以默认配置生成角色
		PlayerNode playerNode = new PlayerNode(playerId);

		GamePlayer gamePlayer = new GamePlayer(playerNode, cd);
		PlayerInfo playerInfo = new PlayerInfo(playerNode, cd);

		// 设置PlayerNode里面的gamePlayer与playerInfo;
		playerNode.setPlayerInfo(playerInfo);
		playerNode.setGamePlayer(gamePlayer);

		// 设置角色基本信息
		gamePlayer.setLevel(config.get_player_level());
		// Scalar values are copied as given; nothing here clamps or checks their ranges.
		gamePlayer.setExperience(config.get_player_experience());
		gamePlayer.setGameMoney(config.get_game_money());
		gamePlayer.setRealMoney(config.get_real_money());
		gamePlayer.setVipLevel(config.get_vip_level(), false);
		gamePlayer.getArenaPlayerData().setGradePoint(config.get_grade_point());
		gamePlayer.setBadge(config.get_badge());
		gamePlayer.getStamina().setStamina(config.get_strength_point());
		gamePlayer.getEnergy().setEnergy(config.get_energy());
		gamePlayer.setSoul(config.get_soulCount());
		gamePlayer.setIron(config.get_iron());
		gamePlayer.setSpirit(config.get_spirit());
		gamePlayer.setToken(config.get_three_token());
		gamePlayer.setTrialStamp(config.get_trial_stamp());
		gamePlayer.setMedals(config.get_medals());
		gamePlayer.setWineSoul(config.get_wineSoul());
		gamePlayer.setZentia(config.get_zentia());
		// One timestamp keeps the game-side and login-message login times equal.
		long now = System.currentTimeMillis();
		
		gamePlayer.setLoginTime(now);
		playerInfo.getClientLoginMessage().setLoginTime(now);
		// Create time comes from a second clock read, so it can be slightly later than the login
		// time set just above.
		playerInfo.getClientLoginMessage().setCreateTime(System.currentTimeMillis());

		// 设置答题次数
		playerInfo.getQinInfoAnswerCount().setAnswerCount(config.get_qinInfoAnserCount());
		// 添加卡牌
		Avatar avatar = null;
		// Each configured avatar is built from its resource id; if genNewAvatar returns null the
		// entry is skipped, so the avatar list can end up shorter than Get_avatarsCount().
		for (int i = 0; i < config.Get_avatarsCount(); ++i)
		{
			InitPlayerConfig.Avatar avatarConfig = config.Get_avatarsByIndex(i);
			avatar = Avatar.genNewAvatar(avatarConfig.get_resource_id());
			if (avatar == null)
				continue;
			avatar.setBreakthoughtLevel(avatarConfig.get_breakthought_level());
			avatar.setExperience(avatarConfig.get_experience());
			avatar.setLevel(avatarConfig.get_level());

			if (avatar != null)
				playerNode.getPlayerInfo().getAvatarData().getAvatars().add(avatar);
		}

		// 添加装备
		Equipment equip = null;
		// Equipment follows the avatar pattern: build from the resource id, skip on null, then
		// copy breakthrough, experience and level from the config entry.
		for (int i = 0; i < config.Get_equipmentsCount(); ++i)
		{
			InitPlayerConfig.Equipment equipmentConfig = config.Get_equipmentsByIndex(i);
			equip = Equipment.genNewEquip(equipmentConfig.get_resource_id());
			if (equip == null)
				continue;
			equip.setBreakthoughtLevel(equipmentConfig.get_breakthought_level());
			equip.setExperience(equipmentConfig.get_experience());
			equip.setLevel(equipmentConfig.get_level());

			if (equip != null)
				playerNode.getPlayerInfo().getEquipData().getEquips().add(equip);
		}

		// 添加丹
		Dan dan = null;
		// Dans are built like the cards above, but they also get attributes computed from the
		// config's algorithm id rather than copied from config.
		for (int i = 0; i < config.Get_dansCount(); ++i)
		{
			InitPlayerConfig.Dan danConf = config.Get_dansByIndex(i);
			dan = Dan.genNewDan(danConf.get_resource_id());
			if (dan == null)
				continue;
			dan.setLevel(danConf.get_level());
			dan.setBreakthoughtLevel(danConf.get_breakthought_level());

			// Runs after setLevel and setBreakthoughtLevel because it reads level and breakthrough
			// back from the dan.
			List<Integer> attrs = DanUtil.genAttributesByAlgorithmId(dan.getResourceId(), dan.getLevel(), dan.getBreakthoughtLevel(),
					danConf.get_algorithmId());
			// The generated attribute list is stored on the dan before the dan is added to the
			// player's list.
			dan.setAttributes(attrs);

			if (dan != null)
				playerNode.getPlayerInfo().getDanData().getDans().add(dan);
		}

		// 添加技能
		Skill skill = null;
		// Skills copy only experience and level; no breakthrough value is set here.
		for (int i = 0; i < config.Get_skillsCount(); ++i)
		{
			InitPlayerConfig.Skill skillConfig = config.Get_skillsByIndex(i);
			skill = Skill.genNewSkill(skillConfig.get_resource_id());
			if (skill == null)
				continue;
			skill.setExperience(skillConfig.get_experience());
			skill.setLevel(skillConfig.get_level());

			if (skill != null)
				playerNode.getPlayerInfo().getSkillData().getSkills().add(skill);
		}

		// 消耗品
		InitPlayerConfig.Consumable consumableConfig = null;
		// Consumables are put into a collection keyed by consumable id. If that collection is a
		// map, a repeated id keeps only the last configured amount.
		for (int i = 0; i < config.Get_consumablesCount(); ++i)
		{
			consumableConfig = config.Get_consumablesByIndex(i);
			if (consumableConfig != null)
				playerInfo.getConsumableData().getConsumables().put(consumableConfig.get_consumable_id(), consumableConfig.get_amount());
		}

		// 被克隆基础卡列表初始化
		for (Avatar basicAvatar : playerNode.getPlayerInfo().getAvatarData().getAvatars())
		{
			// The whole playerNode is passed so isBasicCard can judge each avatar against the
			// player's state. Each match adds its resource id to the avatar basic-card record.
			if (Card.isBasicCard(playerNode, basicAvatar))
				playerNode.getPlayerInfo().getAvatarData().addBasicCard(basicAvatar.getResourceId());
		}

		// Equipment basic cards are recorded the same way. Dans are not scanned for basic cards.
		for (Equipment basicEquip : playerNode.getPlayerInfo().getEquipData().getEquips())
		{
			if (Card.isBasicCard(playerNode, basicEquip))
				playerNode.getPlayerInfo().getEquipData().addBasicCard(basicEquip.getResourceId());
		}

		for (Skill basicSkill : playerNode.getPlayerInfo().getSkillData().getSkills())
		{
			if (Card.isBasicCard(playerNode, basicSkill))
				playerNode.getPlayerInfo().getSkillData().addBasicCard(basicSkill.getResourceId());
		}

		// The returned node already holds its GamePlayer, PlayerInfo and all generated items, with
		// basic-card records derived from them.
		return playerNode;
	}
}
