/*
 * Keeps the wolf smoke mode's per-avatar remaining HP, stored on each WolfAvatar as a fraction of
 * max HP. Absolute HP is converted to and from that fraction through a CombatPlayer rebuilt from
 * the stored mirror player, the formation and the front and back modifier sets. Stored fractions
 * are migrated once from the old format (hpVersion 0), healed before a stage from configured
 * additions, rescaled when max HP multipliers or rows change, and refreshed from the last battle
 * record. Modifier lists are built from addition ids by loadModifierList, then summed per
 * attribute type by mergeModifier, then wrapped by genModifierSet, and that order is kept
 * everywhere. An enemy player id is also drawn from a random slice of the player's arena grade
 * ranking.
 */
package com.jalrevex.corgi.server.gameserver.wolfsmoke.util;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.EmBattleAttribute;
import ClientServerCommon.PositionConfig;
import ClientServerCommon.PropertyModifier;
import ClientServerCommon.PropertyModifierSet;
import ClientServerCommon.WolfSmokeConfig;

import com.jalrevex.combat.record.Attribute;
import com.jalrevex.combat.record.AvatarResult;
import com.jalrevex.combat.record.BattleRecord;
import com.jalrevex.combat.record.CombatAvatarData;
import com.jalrevex.combat.record.CombatPlayer;
import com.jalrevex.combat.record.TeamRecord;
import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.arena.data.ArenaGradeRankData;
import com.jalrevex.corgi.server.gameserver.arena.data.ArenaManager;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.WolfSmokeData;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.WolfSmokeMgr;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.struct.WolfAvatar;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.genplayer.GenCombatNormalPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WolfCoreUtil
{
	private static final Logger logger = LoggerFactory.getLogger(WolfCoreUtil.class);

	/**
	 * 修改之前版本记录的狼烟数据中血量修改成1的bug
	 */
	public static void fixOldVersionHP(PlayerNode playerNode, ConfigDatabase cd)
	{
		WolfSmokeData wolfSmokeData = playerNode.getPlayerInfo().getWolfSmokeData();

		WolfSmokeConfig wolfSmokeCfg = cd.get_WolfSmokeConfig();

		/** 0：数据还是老版本 */
		if (wolfSmokeData.getHpVersion() == 0)
		{
			// Runs only while the stored hp version is 0; each branch ends with updateHpVersion,
			// so the migration happens once per player.
			List<WolfAvatar> wolfAvatars = wolfSmokeData.getWolfAvatars();

			// 狼烟第一阶段,只能更新1作为hp数据
			if (wolfSmokeData.isNowFirstStage(wolfSmokeCfg))
			{
				// In the first stage every avatar is reset to 1, full health as a fraction, and
				// the early return skips the value-to-percent conversion.
				for (WolfAvatar wolfAvatar : wolfAvatars)
				{
					wolfAvatar.setLeftHP(1d);
				}

				WolfSmokeMgr.updateHpVersion(playerNode);
				return;
			}

			// 算出上次打怪时候的前后排增加血量百分比
			Map<Integer, Integer> additions = wolfSmokeData.getAdditionsClone();
			List<PropertyModifier> fronts = new ArrayList<PropertyModifier>();
			List<PropertyModifier> backs = new ArrayList<PropertyModifier>();
			// Rebuilds the front and back modifier sets from the saved additions, so the combat
			// player built later has the same max HP the old absolute values were recorded
			// against.
			loadModifierList(wolfSmokeCfg, additions, fronts, backs);
			mergeModifier(fronts);
			mergeModifier(backs);
			PropertyModifierSet modifierSetFront = genModifierSet(fronts);
			PropertyModifierSet modifierSetBack = genModifierSet(backs);

			// 读取上次通关时候的阵型
			Map<String, Integer> battleLocations = wolfSmokeData.getBattleLocations();
			CommonProtocols.Position.Builder battlePositionBuilder = CommonProtocols.Position.newBuilder();

			DBProtocolsForServer.MirrorPlayerDB wolfPlayer = wolfSmokeData.getWolfPlayer().getWolfPlayer();

			// Finds the guid that held the mirror player's employ location, so its location in the
			// saved formation can be found; if several locations match, the last one wins.
			int oldemployLocationId = wolfPlayer.getPosition().getEmployLocationId();

			String employGuid = null;
			for (int i = 0; i < wolfPlayer.getPosition().getAvatarLocationsCount(); i++)
			{
				CommonProtocols.Location location = wolfPlayer.getPosition().getAvatarLocations(i);
				if (location.getLocationId() == oldemployLocationId)
				{
					employGuid = location.getGuid();
				}
			}

			// Default employ location id, kept when employGuid is null or not among
			// battleLocations.
			battlePositionBuilder.setEmployLocationId(65538);
			for (Map.Entry<String, Integer> entry : battleLocations.entrySet())
			{
				CommonProtocols.Location.Builder locationBuilder = CommonProtocols.Location.newBuilder();
				locationBuilder.setGuid(entry.getKey());
				locationBuilder.setLocationId(entry.getValue());

				// 替换成当前位置信息
				if (entry.getKey().equals(employGuid))
				{
					battlePositionBuilder.setEmployLocationId(entry.getValue());
				}

				battlePositionBuilder.addAvatarLocations(locationBuilder.build());
			}

			// Negative HP is set to 1 before dividing, and fixMaxHp clamps afterwards. For
			// example, 1200 over max 1500 becomes 0.8, while 1800 becomes 1.2 and is clamped to
			// 1.0.
			fixFirstStageHp(wolfAvatars);

			// 修正上次战斗后的hp为百分比
			fixHpFromValueToPercent(wolfSmokeData, wolfAvatars, cd, battlePositionBuilder.build(), modifierSetFront,
				modifierSetBack);

			// 修正血量过大
			fixMaxHp(wolfAvatars);

			WolfSmokeMgr.updateHpVersion(playerNode);
		}

	}

	/**
	 * 修正血量过大
	 */
	public static void fixMaxHp(List<WolfAvatar> copyAvatars)
	{
		// Any value outside [0, 1] becomes 1.0, so a negative value is treated as full health; 0
		// and 1 are kept.
		for (WolfAvatar wolfAvatar : copyAvatars)
		{
			if (wolfAvatar.getLeftHP() > 1.0
				|| wolfAvatar.getLeftHP() < 0)
			{
				wolfAvatar.setLeftHP(1.0);
			}
		}
	}

	/**
	 * 修复第一阶段的血量数据
	 */
	public static void fixFirstStageHp(List<WolfAvatar> copyAvatars)
	{
		// Only negative values are reset to 1.0; values above 1 are left for fixMaxHp.
		for (WolfAvatar wolfAvatar : copyAvatars)
		{
			if (wolfAvatar.getLeftHP() < 0.0)
			{
				wolfAvatar.setLeftHP(1.0);
			}
		}
	}

	/**
	 * 修正血量为bug数据,把记录的hp绝对值换算成百分比
	 */
	public static void fixHpFromValueToPercent(WolfSmokeData wolfSmokeData, List<WolfAvatar> copyAvatars, ConfigDatabase cd, CommonProtocols.Position clientBattlePosition, PropertyModifierSet propertyModifierSetFront, PropertyModifierSet propertyModifierSetBack)
	{
		// With no avatars it returns before building a combat player.
		if (copyAvatars.size() <= 0) return;

		// 生成战斗player
		CombatPlayer combatPlayer = GenCombatNormalPlayer.loadCombatPlayerForWolfSmokePlayer(
			wolfSmokeData.getWolfPlayer().getWolfPlayer(), clientBattlePosition, cd, propertyModifierSetFront,
			propertyModifierSetBack, wolfSmokeData.getWolfIllusionDB());

		// hp绝对值 换算成百分比
		for (CombatAvatarData combatAvatar : combatPlayer.getCombatAvatarDatas())
		{
			// Attribute 1's value serves as max HP under the given formation and modifier sets.
			// For example, stored 900 with max 1200 becomes 0.75.
			double maxHp = combatAvatar.getAttribute(1).getValue();

			Guid guid = combatAvatar.getGuid();

			// Matching is by guid; combat avatars with no WolfAvatar in the list are skipped.
			WolfAvatar wolfAvatar = WolfSmokeUtil.getWolfAvatar(copyAvatars, guid);

			// 要此时英雄还没有死亡
			if (wolfAvatar != null)
			{
				wolfAvatar.setLeftHP(wolfAvatar.getLeftHP() / maxHp);
			}
		}
	}

	// 按新旧最大血量加成的比例修正剩余血量
	public static void fixFirstStageLeftHP(List<WolfAvatar> wolfAvatars, CombatPlayer combatPlayer, Map<Float, Float> oldAddMaxHPPercent, Map<Float, Float> newAddMaxHPPercent)
	{
		// Each map holds one entry: the key is the front-row multiplier and the value is the
		// back-row one, as built by getAddMaxHPPercent. Only the first entry is read, so an empty
		// map throws NoSuchElementException.
		float oldAddFront = oldAddMaxHPPercent.entrySet().iterator().next().getKey();
		float oldAddBack = oldAddMaxHPPercent.entrySet().iterator().next().getValue();

		float newAddFront = newAddMaxHPPercent.entrySet().iterator().next().getKey();
		float newAddBack = newAddMaxHPPercent.entrySet().iterator().next().getValue();

		for (int i = 0; i < combatPlayer.getCombatAvatarDatas().size(); i++)
		{
			CombatAvatarData combatAvatar = combatPlayer.getCombatAvatarDatas().get(i);

			WolfAvatar wolfAvatar = WolfSmokeUtil.getWolfAvatar(wolfAvatars, combatAvatar.getGuid());

			// Row 0 is scaled by the new/old front ratio and row 1 by the back ratio; other rows
			// are unchanged. For example, 0.6 with old front 1.2 and new front 1.5 gives 0.6 *
			// 1.25 = 0.75. Every combat avatar needs a WolfAvatar, or the call throws.
			switch (combatAvatar.getBattlePositionRow())
			{
				// 前排
				case 0:

					wolfAvatar.setLeftHP(wolfAvatar.getLeftHP() * (newAddFront / oldAddFront));

					break;
				// 后排
				case 1:

					wolfAvatar.setLeftHP(wolfAvatar.getLeftHP() * (newAddBack / oldAddBack));

					break;
			}
		}
	}

	/**
	 * Like fixFirstStageLeftHP, but the old multiplier comes from the row stored on the WolfAvatar
	 * and the new one from the row the combat avatar holds now, so moving between rows rescales
	 * the fraction. For example, stored row 1 (old back 1.1) moved to row 0 (new front 1.32) turns
	 * 0.5 into 0.5 * 1.32 / 1.1 = 0.6.
	 */
	public static void fixLeftHP(List<WolfAvatar> wolfAvatars, CombatPlayer combatPlayer, Map<Float, Float> oldAddMaxHPPercent, Map<Float, Float> newAddMaxHPPercent)
	{
		float oldAddFront = oldAddMaxHPPercent.entrySet().iterator().next().getKey();
		float oldAddBack = oldAddMaxHPPercent.entrySet().iterator().next().getValue();

		float newAddFront = newAddMaxHPPercent.entrySet().iterator().next().getKey();
		float newAddBack = newAddMaxHPPercent.entrySet().iterator().next().getValue();

		for (int i = 0; i < combatPlayer.getCombatAvatarDatas().size(); i++)
		{
			CombatAvatarData combatAvatar = combatPlayer.getCombatAvatarDatas().get(i);

			WolfAvatar wolfAvatar = WolfSmokeUtil.getWolfAvatar(wolfAvatars, combatAvatar.getGuid());

			switch (combatAvatar.getBattlePositionRow())
			{
				// 前排
				case 0:

					// The inner switch picks the old divisor from the avatar's previous row; a
					// previous row other than 0 or 1 leaves HP unchanged.
					switch (wolfAvatar.getBattlePositionRow())
					{
						case 0:

							wolfAvatar.setLeftHP(wolfAvatar.getLeftHP() * (newAddFront / oldAddFront));

							break;
						case 1:

							wolfAvatar.setLeftHP(wolfAvatar.getLeftHP() * (newAddFront / oldAddBack));
							break;

					}

					break;
				// 后排
				case 1:

					switch (wolfAvatar.getBattlePositionRow())
					{
						case 0:

							wolfAvatar.setLeftHP(wolfAvatar.getLeftHP() * (newAddBack / oldAddFront));

							break;
						case 1:

							wolfAvatar.setLeftHP(wolfAvatar.getLeftHP() * (newAddBack / oldAddBack));
							break;

					}

					break;
			}
		}
	}

	/**
	 * Returns a single-entry map: the key is the front-row max HP multiplier and the value is the
	 * back-row one. Callers read it with iterator().next().
	 */
	public static Map<Float, Float> getAddMaxHPPercent(Map<Integer, Integer> additions, WolfSmokeConfig wolfSmokeCfg, ConfigDatabase cd)
	{
		List<PropertyModifier> fronts = new ArrayList<PropertyModifier>();
		List<PropertyModifier> backs = new ArrayList<PropertyModifier>();
		// 根据上次使用的加成，生成PropertyModifier
		loadModifierList(wolfSmokeCfg, additions, fronts, backs);
		// 合并相同的PropertyModifier
		mergeModifier(fronts);
		mergeModifier(backs);

		// 前排 初始加成
		float frontAddMaxHPPercent = 1;
		// 后排 初始加成
		float backsAddMaxHPPercent = 1;

		PositionConfig positionCfg = cd.get_PositionConfig();
		// 拿出配置的初始属性加成
		EmBattleAttribute frontEmBattleAttribute = positionCfg.GetEmBattleAttributeByType(1);
		for (int i = 0; i < positionCfg.GetEmBattleAttributeByType(1)
			.Get_modifiersCount(); i++)
		{
			PropertyModifier propertyModifier = frontEmBattleAttribute.Get_modifiersByIndex(i);
			if (propertyModifier.get_attributeType() == 1)
			{
				frontAddMaxHPPercent += propertyModifier.get_attributeValue();
				break;
			}
		}

		EmBattleAttribute backsEmBattleAttribute = positionCfg.GetEmBattleAttributeByType(2);
		for (int i = 0; i < backsEmBattleAttribute.Get_modifiersCount(); i++)
		{
			PropertyModifier propertyModifier = backsEmBattleAttribute.Get_modifiersByIndex(i);
			if (propertyModifier.get_attributeType() == 1)
			{
				backsAddMaxHPPercent += propertyModifier.get_attributeValue();
				break;
			}
		}

		// 真实加成
		for (PropertyModifier propertyModifier : fronts)
		{
			// Every merged type-1 modifier multiplies the base, e.g. 1.1 * (1 + 0.2) = 1.32.
			// mergeModifier leaves at most one modifier per type, so the break only in the back
			// loop gives the same result as the front loop.
			if (propertyModifier.get_attributeType() == 1)
			{
				frontAddMaxHPPercent *= (1 + propertyModifier.get_attributeValue());
			}
		}

		for (PropertyModifier propertyModifier : backs)
		{
			if (propertyModifier.get_attributeType() == 1)
			{
				backsAddMaxHPPercent *= (1 + propertyModifier.get_attributeValue());
				break;
			}
		}

		Map<Float, Float> addMaxHPPercent = new HashMap<Float, Float>();
		addMaxHPPercent.put(frontAddMaxHPPercent, backsAddMaxHPPercent);

		return addMaxHPPercent;
	}





	/**
	 * Copies each combat avatar's battle position onto its WolfAvatar, matched by guid; a guid
	 * with no WolfAvatar throws NullPointerException.
	 */
	public static void savaBattlePosition(List<WolfAvatar> wolfAvatars, CombatPlayer combatPlayer)
	{
		for (CombatAvatarData combatAvatar : combatPlayer.getCombatAvatarDatas())
		{
			WolfAvatar avatar = WolfSmokeUtil.getWolfAvatar(wolfAvatars, combatAvatar.getGuid());
			avatar.setBattlePosition(combatAvatar.getBattlePosition());
		}

	}

	/**
	 * 存储阶段开始时候的hp,阶段开始时候的hp转换为绝对值
	 */
	public static void turnHpFromPercentToValue(WolfSmokeData wolfSmokeData, List<WolfAvatar> copyAvatars, ConfigDatabase cd, CommonProtocols.Position clientBattlePosition, PropertyModifierSet propertyModifierSetFront, PropertyModifierSet propertyModifierSetBack)
	{
		// The inverse of fixHpFromValueToPercent: the fraction is multiplied by attribute-1 max
		// HP, e.g. 0.75 * 2000 = 1500. Calling it twice without a reverse conversion would
		// multiply twice.
		if (copyAvatars.size() <= 0) return;

		// 生成战斗player
		CombatPlayer combatPlayer = GenCombatNormalPlayer.loadCombatPlayerForWolfSmokePlayer(
			wolfSmokeData.getWolfPlayer().getWolfPlayer(), clientBattlePosition, cd, propertyModifierSetFront,
			propertyModifierSetBack, wolfSmokeData.getWolfIllusionDB());

		// hp百分比 换算成绝对值
		for (CombatAvatarData combatAvatar : combatPlayer.getCombatAvatarDatas())
		{
			double maxHp = combatAvatar.getAttribute(1).getValue();

			Guid guid = combatAvatar.getGuid();

			WolfAvatar wolfAvatar = WolfSmokeUtil.getWolfAvatar(copyAvatars, guid);

			// 要此时英雄还没有死亡
			if (wolfAvatar != null)
			{
				wolfAvatar.setLeftHP(maxHp * wolfAvatar.getLeftHP());
			}
		}

	}

	/**
	 * 保存英雄剩余血量
	 */
	public static void saveAvatarLeftHP(WolfSmokeData wolfSmokeData, List<BattleRecord> battleRecords)
	{
		/** 最后一场战斗录像 */
		int battleRecordsCount = battleRecords.size();
		// Only the last record counts; an empty list makes get(-1) throw
		// IndexOutOfBoundsException.
		BattleRecord battleRecord = battleRecords.get(battleRecordsCount - 1);

		/** 获取攻方的战队战斗记录 */
		TeamRecord teamRecord = battleRecord.getTeamRecords().get(0);

		/** 每次打完一关怪后保存所有英雄的hp */
		for (AvatarResult avatarResult : teamRecord.getAvatarResults())
		{
			double leftHP = avatarResult.getLeftHP();
			double maxHp = avatarResult.getMaxHP();

			logger.info("---------------------leftHp: " + leftHP + "------maxHp: " + maxHp + "-----percent" + leftHP / maxHp);

			// Avatars are matched by battle position, not guid, and stored as a fraction, e.g. 300
			// / 1200 = 0.25.
			int battlePosition = avatarResult.getCombatAvatarData().getBattlePosition();
			WolfAvatar wolfAvatar = wolfSmokeData.getWolfAvatar(battlePosition);

			// 要此时英雄还没有死亡
			if (wolfAvatar != null)
			{
				wolfAvatar.setLeftHP(leftHP / maxHp);
			}
		}

	}

	/** 根据竞技场排名随机匹配一个敌人 */
	public static int randomEnemyPlayerId(PlayerNode playerNode, ConfigDatabase cd, int stageId)
	{
		WolfSmokeConfig wolfSmokeCfg = cd.get_WolfSmokeConfig();

		// Returns 0 as a no-enemy result when arena registration or the grade lookup fails.
		if (!ArenaManager.getInstance().checkAddPlayerAndRank(playerNode, cd))
		{
			logger.debug("wolf smoke: checkAddPlayerAndRank    error");

			return 0;
		}

		int gradeId = ArenaManager.getInstance().getArenaGradeIdByPlayerId(playerNode.getPlayerId());
		if (gradeId == 0)
		{
			logger.debug("wolf smoke:  getArenaGradeIdByPlayerId    error");

			return 0;
		}
		ConcurrentHashMap<Integer, ArenaGradeRankData> arenaGradeRankDatas = ArenaManager.getInstance()
			.getArenaGradesCopy();

		ArenaGradeRankData arenaGradeRankData = arenaGradeRankDatas.get(gradeId);
		// Both limits are fractions of the grade's rank count capped by MaxNum; the config's up
		// limit sets minNum and its low limit sets maxNum.
		int arenaMaxNum = arenaGradeRankData.getAllRank().size();

		float min = wolfSmokeCfg.get_RandomEnemys().GetRandomRangeByStageId(stageId).get_UpLimit();
		float max = wolfSmokeCfg.get_RandomEnemys().GetRandomRangeByStageId(stageId).get_LowLimit();

		int minNum = getEnemyLimtNum(arenaMaxNum, wolfSmokeCfg, min);
		int maxNum = getEnemyLimtNum(arenaMaxNum, wolfSmokeCfg, max);

		Random random = new Random();
		// Rank is uniform in [minNum, maxNum] and 1-based, hence the -1 index. For example, 500
		// ranks, MaxNum 200 and limits 0.1 and 0.5 give ranks 20 to 100. If maxNum < minNum,
		// nextInt throws IllegalArgumentException.
		int rank = random.nextInt(maxNum - minNum + 1) + minNum;

		return arenaGradeRankDatas.get(gradeId).getAllRank().get(rank - 1);
	}

	/**
	 * Truncates percent * min(MaxNum, arenaMaxNum) and floors the result at 1, so rank - 1 is
	 * never negative; e.g. 0.003 * 200 = 0.6 truncates to 0 and becomes 1.
	 */
	private static int getEnemyLimtNum(int arenaMaxNum, WolfSmokeConfig wolfSmokeCfg, float percent)
	{
		return Math.max(1, (int) ((percent) * Math.min(wolfSmokeCfg.get_RandomEnemys().get_MaxNum(), arenaMaxNum)));
	}

	/** 恢复英雄血量,每关开始之前恢复重要 */
	public static void restoreHP(List<WolfAvatar> wolfAvatars, CombatPlayer combatPlayer, WolfSmokeConfig wolfSmokeCfg, WolfSmokeConfig.WolfStage stageCfg, int additionId)
	{
		// positionRow uses the addition types (-1 all, 1 front, 2 back), while combat rows below
		// are 0 and 1. An additionId of -1 leaves addHP at 0, so nothing is healed.
		int positionRow = 0;
		float addHP = 0;

		if (additionId != -1)
		{
			// 拿出每关对应的加hp 阵型(前排，后排），加hp百分比
			WolfSmokeConfig.Addition addition = wolfSmokeCfg.GetAdditionById(additionId);
			EmBattleAttribute selectedAddition = addition.get_EmBattleAttribute();

			// Only the first attribute-type-2 modifier supplies the heal, which is added directly
			// to the stored fraction.
			switch (selectedAddition.get_type())
			{
				// 全体
				case -1:

					for (int j = 0; j < selectedAddition.Get_modifiersCount(); j++)
					{
						PropertyModifier propertyModifier = selectedAddition.Get_modifiersByIndex(j);
						if (propertyModifier.get_attributeType() == 2)
						{
							positionRow = -1;
							addHP = propertyModifier.get_attributeValue();
							break;
						}
					}

					break;
				// 前排
				case 1:

					for (int j = 0; j < selectedAddition.Get_modifiersCount(); j++)
					{
						PropertyModifier propertyModifier = selectedAddition.Get_modifiersByIndex(j);
						if (propertyModifier.get_attributeType() == 2)
						{
							positionRow = 1;
							addHP = propertyModifier.get_attributeValue();
							break;
						}
					}

					break;
				// 后排
				case 2:

					for (int j = 0; j < selectedAddition.Get_modifiersCount(); j++)
					{
						PropertyModifier propertyModifier = selectedAddition.Get_modifiersByIndex(j);
						if (propertyModifier.get_attributeType() == 2)
						{
							positionRow = 2;
							addHP = propertyModifier.get_attributeValue();
							break;
						}
					}

					break;
			}
		}

		// 阶段开始时候的hp
		// 非第一阶段，取wolfAvatars数据
		for (int i = 0; i < combatPlayer.getCombatAvatarDatas().size(); i++)
		{
			CombatAvatarData combatAvatar = combatPlayer.getCombatAvatarDatas().get(i);

			WolfAvatar wolfAvatar = WolfSmokeUtil.getWolfAvatar(wolfAvatars, combatAvatar.getGuid());

			switch (combatAvatar.getBattlePositionRow())
			{
				// 前排
				case 0:

					// The heal adds to the fraction and caps at 1.0, e.g. 0.7 + 0.5 = 1.2 becomes
					// 1.0; avatars outside the chosen row keep their HP.
					double leftHP = wolfAvatar.getLeftHP();

					// 如果是前排加成或者全体加成
					if (positionRow == 1 || positionRow == -1)
					{
						leftHP += addHP;
						leftHP = leftHP > 1.0 ? 1.0 : leftHP;
						wolfAvatar.setLeftHP(leftHP);
					}

					break;
				// 后排
				case 1:

					leftHP = wolfAvatar.getLeftHP();

					// 如果是后排加成或者全体加成
					if (positionRow == 2 || positionRow == -1)
					{
						leftHP += addHP;
						leftHP = leftHP > 1.0 ? 1.0 : leftHP;
						wolfAvatar.setLeftHP(leftHP);
					}

					break;
			}
		}
	}

	/** 每次战斗之前，保存hp数据 */
	public static void saveHpToCombatPlayer(List<WolfAvatar> wolfAvatars, CombatPlayer combatPlayer)
	{
		// 阶段开始时候的hp
		// 取wolfAvatars数据
		for (int i = 0; i < combatPlayer.getCombatAvatarDatas().size(); i++)
		{
			CombatAvatarData combatAvatar = combatPlayer.getCombatAvatarDatas().get(i);

			WolfAvatar wolfAvatar = WolfSmokeUtil.getWolfAvatar(wolfAvatars, combatAvatar.getGuid());
			// Copies the stored fraction unchanged into leftHP and the current attribute-1 value
			// into leftMaxHP; no conversion happens here, and a guid with no WolfAvatar throws.
			double leftHP = wolfAvatar.getLeftHP();

			Attribute attributeMaxHp = combatAvatar.getAttribute(1);

			// 保存上次战斗的hp等 剩余hp 剩余hp对应的最大hp
			combatAvatar.leftHP = leftHP;
			combatAvatar.leftMaxHP = attributeMaxHp.getValue();
		}
	}

	/**
	 * Adds the modifiers in list order to a new set; an empty list gives an empty set.
	 */
	public static PropertyModifierSet genModifierSet(List<PropertyModifier> modifiers)
	{
		PropertyModifierSet modifierSet = new PropertyModifierSet();

		for (PropertyModifier properModifier : modifiers)
		{
			modifierSet.AddOneModifier(properModifier);
		}

		return modifierSet;
	}

	/**
	 * Only whole-team (-1) enemy additions are appended to alls; any other type adds nothing.
	 */
	public static void loadEnemyModifierList(WolfSmokeConfig wolfSmokeCfg, int stageId, List<PropertyModifier> alls)
	{
		EmBattleAttribute emBattleAttribute = wolfSmokeCfg.GetStageById(stageId).get_EnemyAddition();
		switch (emBattleAttribute.get_type())
		{
			// 全体
			case -1:
				for (int j = 0; j < emBattleAttribute.Get_modifiersCount(); j++)
				{
					PropertyModifier propertyModifier = emBattleAttribute.Get_modifiersByIndex(j);
					alls.add(propertyModifier);
				}
				break;
		}

	}

	/**
	 * Map keys are ignored and each value is an addition id. Whole-team modifiers go to both lists
	 * as the same object; front-only go to fronts and back-only go to backs. The lists are
	 * appended to, never cleared.
	 */
	public static void loadModifierList(WolfSmokeConfig wolfSmokeCfg, Map<Integer, Integer> additionIds, List<PropertyModifier> fronts, List<PropertyModifier> backs)
	{
		for (Map.Entry<Integer, Integer> entry : additionIds.entrySet())
		{
			WolfSmokeConfig.Addition addition = wolfSmokeCfg.GetAdditionById(entry.getValue());

			EmBattleAttribute emBattleAttribute = addition.get_EmBattleAttribute();
			switch (emBattleAttribute.get_type())
			{
				// 全体
				case -1:
					for (int j = 0; j < emBattleAttribute.Get_modifiersCount(); j++)
					{
						PropertyModifier propertyModifier = emBattleAttribute.Get_modifiersByIndex(j);
						fronts.add(propertyModifier);
						backs.add(propertyModifier);
					}
					break;
				// 前排
				case 1:
					for (int j = 0; j < emBattleAttribute.Get_modifiersCount(); j++)
					{
						PropertyModifier propertyModifier = emBattleAttribute.Get_modifiersByIndex(j);
						fronts.add(propertyModifier);
					}
					break;
				// 后排
				case 2:
					for (int j = 0; j < emBattleAttribute.Get_modifiersCount(); j++)
					{
						PropertyModifier propertyModifier = emBattleAttribute.Get_modifiersByIndex(j);
						backs.add(propertyModifier);
					}
					break;
			}

		}

	}

	/**
	 * 合并 PropertyModifier详情类型
	 */
	public static void mergeModifier(List<PropertyModifier> modifiers)
	{
		if (modifiers.size() < 1)
		{
			return;
		}

		// Sums values per attribute type into new PropertyModifier objects, so config modifiers
		// shared by both lists are not changed. modifyType comes from the first modifier seen of
		// each type.
		Map<Integer, PropertyModifier> type_Modifiers = new HashMap<Integer, PropertyModifier>();

		for (PropertyModifier propertyModifier : modifiers)
		{
			Integer attributeType = propertyModifier.get_attributeType();

			// 详情里有对应的类型
			if (type_Modifiers.containsKey(attributeType))
			{
				PropertyModifier tmp = type_Modifiers.get(attributeType);

				tmp.set_attributeValue(tmp.get_attributeValue() + propertyModifier.get_attributeValue());
			}
			else
			{
				PropertyModifier tmp = new PropertyModifier();

				tmp.set_type(1);
				tmp.set_modifyType(propertyModifier.get_modifyType());
				tmp.set_attributeType(attributeType);
				tmp.set_attributeValue(propertyModifier.get_attributeValue());

				type_Modifiers.put(attributeType, tmp);
			}
		}

		// The list is replaced in HashMap iteration order, not input order. For example, two
		// type-1 modifiers of 0.1 and 0.2 become one of 0.3.
		modifiers.clear();

		for (Map.Entry<Integer, PropertyModifier> entry : type_Modifiers.entrySet())
		{
			modifiers.add(entry.getValue());
		}

	}

}
