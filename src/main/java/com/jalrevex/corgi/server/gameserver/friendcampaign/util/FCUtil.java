/*
 * Static helpers for the friend campaign mode, holding no state besides a logger; each method
 * reads the PlayerNode or ConfigDatabase it is given. They check whether an avatar stands in a
 * player's lineup or its partner slots. They build robot and HP protocol messages and turn a
 * lineup into FriendAvatar lists for the player side and the enemy side. They also step through
 * the configured stages and pick a random opponent from the caller's arena grade within a
 * stage-dependent rank window. A negative player id marks a robot opponent, and genEnemyPlayer
 * uses that to choose between storing a robot id and snapshotting a real player's master lineup.
 */
package com.jalrevex.corgi.server.gameserver.friendcampaign.util;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.FriendCampaignConfig;
import ClientServerCommon.Npc;
import ClientServerCommon.NpcConfig;
import ClientServerCommon.RobotConfig;
import ClientServerCommon.VipConfig;

import com.jalrevex.combat.record.CombatAvatarData;
import com.jalrevex.combat.record.CombatPlayer;
import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.arena.data.ArenaGradeRankData;
import com.jalrevex.corgi.server.gameserver.arena.data.ArenaManager;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.avatar.data.AvatarMgr;
import com.jalrevex.corgi.server.gameserver.diner.data.Diner;
import com.jalrevex.corgi.server.gameserver.diner.data.DinerData;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.FriendCampaignData;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.struct.FriendAvatar;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.struct.FriendCampaignPlayer;
import com.jalrevex.corgi.server.gameserver.partner.data.PartnerData;
import com.jalrevex.corgi.server.gameserver.position.data.Location;
import com.jalrevex.corgi.server.gameserver.position.data.Position;
import com.jalrevex.corgi.server.gameserver.position.data.PositionData;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.ItemType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FCUtil
{
	private static final Logger logger = LoggerFactory.getLogger(FCUtil.class);

	/**
	 * Returns true when guid is a key of the lineup's locations for positionId, or when a partner
	 * registered for that position resolves through AvatarMgr to an avatar with that guid. An
	 * unknown positionId returns false before partners are examined.
	 */
	public static boolean isOnPosition(PlayerNode playerNode, Guid guid, int positionId)
	{
		PositionData positionData = playerNode.getPlayerInfo().getPositionData();
		Position position = positionData.getPositions().get(positionId);
		if (position == null)
		{
			return false;
		}

		for (Map.Entry<Guid, Location> shortLocationEntry : position.getLocations().entrySet())
		{
			Guid tmpGuid = shortLocationEntry.getKey();
			if (guid.equals(tmpGuid))
			{
				return true;
			}
		}

		// Partners are only consulted once the guid was not found among the lineup's own
		// locations.
		PartnerData partnerData = playerNode.getPlayerInfo().getPartnerData();
		HashMap<Integer, Guid> partnerId_Guid = partnerData.getPartners(positionId);
		// 对应着guid
		if (partnerId_Guid != null)
		{
			for (Map.Entry<Integer, Guid> partnerEntry : partnerId_Guid.entrySet())
			{
				Avatar avatar = AvatarMgr.getAvatar(partnerEntry.getValue(), playerNode);
				if (avatar != null && guid.equals(avatar.getGuid()))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * The isRobot flag is always set, but the name and NPC list are filled only when useRobot is
	 * true and robotCfg is non-null. A non-empty name argument overrides the name manager lookup
	 * by robot id.
	 */
	public static CommonProtocols.RobotInfo genRobotInfo(boolean useRobot, ConfigDatabase cd, RobotConfig.Robot robotCfg, String name)
	{
		CommonProtocols.RobotInfo.Builder builder = CommonProtocols.RobotInfo.newBuilder();
		builder.setIsRobot(useRobot);
		if (useRobot && robotCfg != null)
		{
			if (name != null && !name.equals(""))
			{
				builder.setName(name);
			}
			else
			{
				builder.setName(ServerDataGS.nameMgr.findRobPlayerNameById(robotCfg.get_robetId()));
			}
			// 机器角色
			for (int j = 0; j < robotCfg.Get_npcsCount(); j++)
			{
				Npc npc = robotCfg.Get_npcsByIndex(j);

				// Display fields come from the NpcConfig entry for the npc id, while the battle
				// position comes from the robot's own npc entry.
				NpcConfig.Npc npcCfg = cd.get_NpcConfig().GetNpcById(npc.get_npcId());

				CommonProtocols.RobotNpc.Builder npcBuilder = CommonProtocols.RobotNpc.newBuilder();
				npcBuilder.setRecourseId(npcCfg.get_avatarId());
				npcBuilder.setName(npcCfg.get_name());
				npcBuilder.setLevel(npcCfg.get_level());
				npcBuilder.setQuality(npcCfg.get_qualityType());
				npcBuilder.setBreakthoughtLevel(npcCfg.get_breakthroughLevel());
				npcBuilder.setTraitType(npcCfg.get_traitType());
				// 这里不是位置
				npcBuilder.setBattlePosition(npc.get_battlePosition());

				builder.addRobotNpcs(npcBuilder.build());

			}
		}
		return builder.build();
	}

	/**
	 * Carries the avatar's fixed HP value as leftHP, keyed by its battle position so the client
	 * can match it to a slot.
	 */
	public static CommonProtocols.HpInfo genHpInfo(FriendAvatar enemyAvatar)
	{
		CommonProtocols.HpInfo.Builder enemyHpBuilder = CommonProtocols.HpInfo.newBuilder();
		enemyHpBuilder.setLeftHP(enemyAvatar.getFixHp());
		enemyHpBuilder.setLocationId(enemyAvatar.getBattlePosition());
		return enemyHpBuilder.build();
	}

	/**
	 * Joins with the ideographic comma and no leading separator, so ["A","B","C"] gives "A、B、C",
	 * one name gives just that name, and an empty list gives "".
	 */
	public static String mergeNames(List<String> names)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.size(); i++)
		{
			if (i == 0)
			{
				sb.append(names.get(i));
			}
			else
			{
				sb.append("、").append(names.get(i));
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the resource id of the avatar on the master lineup with the smallest battle
	 * position, or 0 when there is no master position or no avatar on it.
	 */
	public static int getShowAvatarId(PlayerNode palyerNode)
	{
		int minBattleLocationId = 0;
		int recourseId = 0;

		PositionData positionData = palyerNode.getPlayerInfo().getPositionData();
		int masterPositionId = positionData.getMasterPositionId();
		Position position = positionData.getPositions().get(masterPositionId);
		if (position == null)
		{
			return recourseId;
		}

		// Inverts the battle-position-to-location map so a location id can be turned into its
		// battle position.
		HashMap<Integer, Integer> location2BattlePositon = new HashMap<>();
		for (Map.Entry<Integer, Integer> entry : position.getBattlePosition2Location().entrySet())
		{
			location2BattlePositon.put(entry.getValue(), entry.getKey());
		}

		for (Map.Entry<Guid, Location> locationEntry : position.getLocations().entrySet())
		{
			Location location = locationEntry.getValue();

			if (ItemType.isAvatar(location.getResourceId()))
			{
				int battleLocationId = location2BattlePositon.get(location.getLocationId());
				// The recourseId == 0 test lets the first avatar seed the minimum, since
				// minBattleLocationId starts at 0. For avatars at battle positions 3 then 1, the
				// one at 3 is taken first and then replaced by the one at 1.
				if (battleLocationId < minBattleLocationId || recourseId == 0)
				{
					minBattleLocationId = battleLocationId;
					recourseId = location.getResourceId();
				}
			}
		}
		return recourseId;
	}

	/**
	 * Delegates to the player's FriendCampaignData, passing the node back so it can read other
	 * player state.
	 */
	public static void systemRefresh(PlayerNode playerNode, FriendCampaignConfig friendCampaignCfg)
	{
		playerNode.getPlayerInfo().getFriendCampaignData().systemRefresh(playerNode, friendCampaignCfg);
	}

	/**
	 * Copies each combat avatar's battle position onto the FriendAvatar with the same guid. It
	 * expects every guid in the combat record to be present in friendAvatars.
	 */
	public static void savaBattlePosition(List<FriendAvatar> friendAvatars, CombatPlayer combatPlayer)
	{
		for (CombatAvatarData combatAvatar : combatPlayer.getCombatAvatarDatas())
		{
			FriendAvatar avatar = getAvatarByGuid(friendAvatars, combatAvatar.getGuid());
			avatar.setBattlePosition(combatAvatar.getBattlePosition());
		}
	}

	/**
	 * Stage id 0 means no stage yet and maps to the first configured stage. Otherwise returns the
	 * id that follows stageId in config order. With stages [101, 102, 103], 102 gives 103, while
	 * 103 or an unknown id gives -1.
	 */
	public static int getNextStageId(FriendCampaignConfig friendCampaignCfg, int stageId)
	{
		if (stageId == 0)
		{
			return friendCampaignCfg.GetFirstStage().get_StageId();
		}
		// The loop stops one short of the end, so the last stage has no successor.
		for (int i = 0; i < (friendCampaignCfg.Get_StagesCount() - 1); i++)
		{
			FriendCampaignConfig.Stage stage = friendCampaignCfg.Get_StagesByIndex(i);
			if (stage.get_StageId() == stageId)
			{
				return friendCampaignCfg.Get_StagesByIndex(i + 1).get_StageId();
			}
		}
		return -1;
	}

	/**
	 * Linear search that returns the first avatar whose guid equals the argument, or null when
	 * none matches.
	 */
	public static FriendAvatar getAvatarByGuid(List<FriendAvatar> avatars, Guid guid)
	{
		for (FriendAvatar friendAvatar : avatars)
		{
			if (friendAvatar.getGuid().equals(guid))
			{
				return friendAvatar;
			}
		}
		return null;
	}

	/**
	 * Same linear search keyed on battle position, returning the first match or null.
	 */
	public static FriendAvatar getAvatarByBattlePosition(List<FriendAvatar> avatars, int battlePosition)
	{
		for (FriendAvatar friendAvatar : avatars)
		{
			if (friendAvatar.getBattlePosition() == (battlePosition))
			{
				return friendAvatar;
			}
		}
		return null;
	}

	/**
	 * True when every avatar guid in the friend's stored position also appears in the submitted
	 * position. Extra avatars in the submission are allowed, and a stored position with no avatars
	 * always passes.
	 */
	public static boolean checkPosition(
			PlayerNode playerNode,
			CommonProtocols.Position position,
			int playerId,
			FriendCampaignData friendCampaignData)
	{
		CommonProtocols.Position friendPosition =
				friendCampaignData.getFriendPlayerById(playerNode, playerId).getFriendPlayer().getPosition();
		for (CommonProtocols.Location avatarLocation : friendPosition.getAvatarLocationsList())
		{
			if (getAvatarLocation(position, avatarLocation.getGuid()) == null)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Matches on the guid string and returns the first location found, or null.
	 */
	private static CommonProtocols.Location getAvatarLocation(
			CommonProtocols.Position position,
			String guid)
	{
		for (CommonProtocols.Location location : position.getAvatarLocationsList())
		{
			if (location.getGuid().equals(guid))
			{
				return location;
			}
		}
		return null;
	}

	/**
	 * Returns 0 when the arena registration check fails or the player has no grade. Otherwise
	 * picks a uniformly random rank between two bounds derived from the stage's range and returns
	 * that rank's entry in the grade's rank list.
	 */
	public static int randomEnemyPlayerId(PlayerNode playerNode, ConfigDatabase cd, int stageId)
	{
		FriendCampaignConfig friendCampaignConfig = cd.get_FriendCampaignConfig();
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

		ConcurrentHashMap<Integer, ArenaGradeRankData> arenaGradeRankDatas =
				ArenaManager.getInstance().getArenaGradesCopy();

		ArenaGradeRankData arenaGradeRankData = arenaGradeRankDatas.get(gradeId);

		int arenaMaxNum = arenaGradeRankData.getAllRank().size();

		// The range's UpLimit feeds the lower rank bound and LowLimit the upper one.
		float min = friendCampaignConfig.get_RandomEnemys()
				.GetRandomRangeByStageId(stageId)
				.get_UpLimit();
		float max = friendCampaignConfig.get_RandomEnemys()
				.GetRandomRangeByStageId(stageId)
				.get_LowLimit();

		int minNum = getEnemyLimtNum(arenaMaxNum, friendCampaignConfig, min);

		int maxNum = getEnemyLimtNum(arenaMaxNum, friendCampaignConfig, max);

		Random random = new Random();
		// With MaxNum 100, 50 ranked players, UpLimit 0.2 and LowLimit 0.6, the cap is 50 and
		// ranks 10 through 30 are possible. Random.nextInt throws if maxNum is below minNum.
		int rank = random.nextInt((maxNum - minNum) + 1) + minNum;
		// Ranks are 1-based, so rank 1 reads index 0; getEnemyLimtNum never returns less than 1.
		return arenaGradeRankDatas.get(gradeId).getAllRank().get(rank - 1);
	}

	/**
	 * Scales percent by the smaller of the configured MaxNum and the grade's size, truncates, and
	 * clamps to at least 1. For example, 0.05 × 10 = 0.5 truncates to 0 and becomes 1.
	 */
	private static int getEnemyLimtNum(
			int arenaMaxNum,
			FriendCampaignConfig friendCampaignConfig,
			float percent)
	{
		return Math.max(1,
			(int) (percent * Math.min(friendCampaignConfig.get_RandomEnemys().get_MaxNum(), arenaMaxNum)));
	}

	/**
	 * Robot opponents use negative ids; 0 and positive ids are treated as real players.
	 */
	public static boolean isRobot(int playerId)
	{
		return playerId < 0;
	}

	/**
	 * Builds one full-HP entry (leftHP 1.0) with guid and resource id for each avatar on the
	 * lineup; the battle position is not set here. The position must exist, since it is
	 * dereferenced without a check.
	 */
	public static List<FriendAvatar> genPlayerAvatarList(PlayerNode playerNode, int positionId)
	{
		List<FriendAvatar> avatars = new ArrayList<>();
		Position position = playerNode.getPlayerInfo().getPositionData().getPositions().get(positionId);

		for (Map.Entry<Guid, Location> locationEntry : position.getLocations().entrySet())
		{
			Location location = locationEntry.getValue();

			if (ItemType.isAvatar(location.getResourceId()))
			{
				// The hired slot is kept only while its diner record exists and its deadline is
				// still in the future.
				if (location.getLocationId() == position.getEmployLocationId())
				{
					DinerData dinerData = playerNode.getPlayerInfo().getDinerInfoData().getDinerData();
					Diner diner = dinerData.getDiner(locationEntry.getValue().getGuid());

					/* 雇佣时间过期 */
					if (diner == null || diner.getDeadLineTime() <= System.currentTimeMillis())
						continue;
				}

				FriendAvatar avatar = new FriendAvatar();
				avatar.setGuid(location.getGuid());
				avatar.setResourceId(location.getResourceId());
				avatar.setLeftHP(1.0);
				avatars.add(avatar);
			}
		}

		return avatars;
	}

	/**
	 * Like genPlayerAvatarList, but each entry gets only a battle position and full HP, with no
	 * guid or resource id. Enemy entries are therefore told apart by battle position.
	 */
	public static List<FriendAvatar> genEnemyAvatarList(PlayerNode playerNode, int positionId)
	{
		List<FriendAvatar> avatars = new ArrayList<>();
		Position position = playerNode.getPlayerInfo().getPositionData().getPositions().get(positionId);
		HashMap<Integer, Integer> location2BattlePositon = new HashMap<>();
		for (Map.Entry<Integer, Integer> entry : position.getBattlePosition2Location().entrySet())
		{
			location2BattlePositon.put(entry.getValue(), entry.getKey());
		}
		for (Map.Entry<Guid, Location> locationEntry : position.getLocations().entrySet())
		{
			Location location = locationEntry.getValue();
			// The battle position is looked up for every location before the avatar test, so it is
			// ready when the entry is built.
			Integer battlePosition = location2BattlePositon.get(location.getLocationId());

			if (ItemType.isAvatar(location.getResourceId()))
			{
				if (location.getLocationId() == position.getEmployLocationId())
				{
					DinerData dinerData = playerNode.getPlayerInfo().getDinerInfoData().getDinerData();
					Diner diner = dinerData.getDiner(locationEntry.getValue().getGuid());

					/* 雇佣时间过期 */
					if (diner == null || diner.getDeadLineTime() <= System.currentTimeMillis())
						continue;
				}

				FriendAvatar avatar = new FriendAvatar();
				avatar.setBattlePosition(battlePosition);
				avatar.setLeftHP(1.0);
				avatars.add(avatar);
			}
		}

		return avatars;
	}
	
	public static boolean hasResetTimes(ConfigDatabase cd,PlayerNode playerNode)
	{
		VipConfig vipCfg = cd.get_VipConfig();
		int vipLevel = playerNode.getGamePlayer().getVipLevel();
		// 34: VIP limit type for friend campaign resets
		int count = vipCfg.GetVipLimitByVipLevel(vipLevel, 34);
		int resetTimes = playerNode.getPlayerInfo().getFriendCampaignData().getResetTimes();
		// For example, with a VIP allowance of 2, one reset used gives true and two used gives
		// false.
		return resetTimes < count;
	}

	/**
	 * For a robot id only the robot id is stored and enemyPlayerNode is not read. For a real
	 * player the enemy's master lineup is snapshotted through FCProtoUtil.
	 */
	public static FriendCampaignPlayer genEnemyPlayer(PlayerNode enemyPlayerNode, int enemyPlayerId, ConfigDatabase cd)
	{
		FriendCampaignPlayer enemyPlayer = new FriendCampaignPlayer();
		if (isRobot(enemyPlayerId))
		{
			enemyPlayer.setRobotId(enemyPlayerId);
		}
		else
		{
			int positionId = enemyPlayerNode.getPlayerInfo().getPositionData().getMasterPositionId();
			logger.debug("genFriendCampaignEnemyPlayer playerId = " + enemyPlayerId + " positionId = " + positionId);
			enemyPlayer.setFriendPlayer(FCProtoUtil.toFriendPositionDBProtoBuffer(enemyPlayerNode, positionId, cd));
		}
		return enemyPlayer;
	}
}
