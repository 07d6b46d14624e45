/*
 * Helper logic for the wolf smoke feature, mostly read-only checks over a player's WolfSmokeData
 * and the WolfSmokeConfig. It picks which enemy avatar to display, checks that a submitted
 * position still holds every avatar of the stored lineup, and builds the WolfAvatar list from a
 * live position. It also decides whether the feature is open and whether the failed and reset
 * counts are still under their VIP limits. Finally it rolls the random parts of a stage: shop
 * goods weighted by the lineup's avatars, and one reward per egg place.
 */
package com.jalrevex.corgi.server.gameserver.wolfsmoke.util;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.Npc;
import ClientServerCommon.NpcConfig;
import ClientServerCommon.PropertyModifier;
import ClientServerCommon.RobotConfig;
import ClientServerCommon.VipConfig;
import ClientServerCommon.WolfSmokeConfig;

import com.jalrevex.common.Guid;
import com.jalrevex.common.ValueRandomer;
import com.jalrevex.corgi.gameconfiguration.AreaData;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.diner.data.Diner;
import com.jalrevex.corgi.server.gameserver.diner.data.DinerData;
import com.jalrevex.corgi.server.gameserver.position.data.Location;
import com.jalrevex.corgi.server.gameserver.position.data.Position;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.WolfSmokeData;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.struct.WolfAvatar;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Consume;
import com.jalrevex.gamedata.player.costandreward.ItemType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WolfSmokeUtil
{
	private static final Logger logger = LoggerFactory.getLogger(WolfSmokeUtil.class);
	/**
	 * For a robot enemy, the display avatar is the first NPC in its config. For a real enemy, it
	 * is the avatar at the lowest location id in the stored position. Example with locations 3, 1
	 * and 2, all with nonzero resource ids: the first sets the minimum to 3, the second replaces
	 * it with 1, and the third is not lower, so location 1 wins. A location with resource id 0
	 * does not lock in a choice, so the next location replaces it.
	 */
	public static CommonProtocols.Avatar getShowAvatar(ConfigDatabase cd, WolfSmokeData wolfSmokeData)
	{
		CommonProtocols.Avatar.Builder builder = CommonProtocols.Avatar.newBuilder();
		int minLocationId = 0;
		int recourseId = 0;
		if (wolfSmokeData.getEnemyPlayer().isRobot())
		{
			RobotConfig.Robot robot = cd.get_RobotConfig().getRobotByRobotId(wolfSmokeData.getEnemyPlayer().getRobotId());
			Npc npc = robot.Get_npcsByIndex(0);
			NpcConfig.Npc npcCfg = cd.get_NpcConfig().GetNpcById(npc.get_npcId());
			builder.setResourceId(npcCfg.get_avatarId());
			builder.setBreakthoughtLevel(npcCfg.get_breakthroughLevel());
		}
		else
		{
			DBProtocolsForServer.MirrorPlayerDB enemyPlayer = wolfSmokeData.getEnemyPlayer().getWolfPlayer();
			String Guid = "null";
			for (int i = 0; i < enemyPlayer.getPosition().getAvatarLocationsCount(); i++)
			{
				CommonProtocols.Location location = enemyPlayer.getPosition().getAvatarLocations(i);
				if (location.getLocationId() < minLocationId || recourseId == 0)
				{
					minLocationId = location.getLocationId();
					recourseId = location.getRecourseId();
					Guid = location.getGuid();
				}
			}
			// When every location had resource id 0, this falls back to the first location and
			// leaves the breakthrough level unset.
			if (recourseId == 0)
			{
				Guid = enemyPlayer.getPosition().getAvatarLocations(0).getGuid();
				recourseId = enemyPlayer.getPosition().getAvatarLocations(0).getRecourseId();
			}
			else
			{
				// The breakthrough level comes from the mirrored avatar list, matched by the guid
				// string of the chosen location.
				for (int i = 0; i < enemyPlayer.getAvatarsCount(); i++)
				{
					CommonProtocols.Avatar avatarPro = enemyPlayer.getAvatars(i);
					if (avatarPro.getGuid().equals(Guid))
					{
						builder.setBreakthoughtLevel(avatarPro.getBreakthoughtLevel());
					}
				}
			}
			builder.setResourceId(recourseId);
		}
		logger.debug("__________________________________________WolfSmoke  ShowAvatar.  IsRobot:" + wolfSmokeData.getEnemyPlayer().isRobot() + " RocureseId: "
			+ builder.getResourceId() + " BreakThoughLevel: " + builder.getBreakthoughtLevel());
		return builder.build();
	}
	
	/**
	 * Uses the same selection as getShowAvatar but returns only the resource id, without the
	 * breakthrough lookup.
	 */
	public static int getShowAvatarId(ConfigDatabase cd, WolfSmokeData wolfSmokeData)
	{
		int minLocationId = 0;
		int recourseId = 0;
		if (wolfSmokeData.getEnemyPlayer().isRobot())
		{
			RobotConfig.Robot robot = cd.get_RobotConfig().getRobotByRobotId(wolfSmokeData.getEnemyPlayer().getRobotId());
			Npc npc = robot.Get_npcsByIndex(0);
			NpcConfig.Npc npcCfg = cd.get_NpcConfig().GetNpcById(npc.get_npcId());
			return npcCfg.get_avatarId();
		}
		
		for (int i = 0; i < wolfSmokeData.getEnemyPlayer().getWolfPlayer().getPosition().getAvatarLocationsCount(); i++)
		{
			CommonProtocols.Location location = wolfSmokeData.getEnemyPlayer().getWolfPlayer().getPosition().getAvatarLocations(i);
			if (location.getLocationId() < minLocationId || recourseId == 0)
			{
				minLocationId = location.getLocationId();
				recourseId = location.getRecourseId();
			}
		}
		
		if (recourseId != 0)
		{
			return recourseId;
		}
		
		return wolfSmokeData.getEnemyPlayer().getWolfPlayer().getPosition().getAvatarLocations(0).getRecourseId();
	}
	
	/**
	 * Returns true only when every avatar guid in the stored lineup appears in position. Extra
	 * guids in position and differing location ids are accepted, and an empty stored lineup always
	 * passes.
	 */
	public static boolean checkPosition(CommonProtocols.Position position, WolfSmokeData wolfSmokeData)
	{
		CommonProtocols.Position wolfPosition = wolfSmokeData.getWolfPlayer().getWolfPlayer().getPosition();
		for (CommonProtocols.Location avatarLocation : wolfPosition.getAvatarLocationsList())
		{
			if (getAvatarLocation(position, avatarLocation.getGuid()) == null)
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Linear search by guid string. Returns null when no location matches, which checkPosition
	 * treats as a missing avatar.
	 */
	public static CommonProtocols.Location getAvatarLocation(CommonProtocols.Position position, String guid)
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
	 * Returns the first WolfAvatar whose guid equals guid, or null if none does.
	 */
	public static WolfAvatar getWolfAvatar(List<WolfAvatar> wolfAvatars, Guid guid)
	{
		for (WolfAvatar wolfAvatar : wolfAvatars)
		{
			if (wolfAvatar.getGuid().equals(guid))
			{
				return wolfAvatar;
			}
		}
		
		return null;
	}
	
	/**
	 * Takes every avatar-type location of the player's position. A location at the position's
	 * employ slot is checked against the diner data: it is skipped when no diner record exists or
	 * the deadline is not after the current time. LeftHP is not set here.
	 */
	public static List<WolfAvatar> genWolfAvatarList(PlayerNode playerNode, int positionId)
	{
		List<WolfAvatar> avatars = new ArrayList<>();
		Position position = playerNode.getPlayerInfo().getPositionData().getPositions().get(positionId);
		for (Map.Entry<Guid, Location> entry : position.getLocations().entrySet())
		{
			Location location = entry.getValue();
			if (ItemType.isAvatar(location.getResourceId()))
			{
				if (location.getLocationId() == position.getEmployLocationId())
				{
					DinerData dinerData = playerNode.getPlayerInfo().getDinerInfoData().getDinerData();
					Diner diner = dinerData.getDiner(entry.getValue().getGuid());
					if (diner == null || diner.getDeadLineTime() <= System.currentTimeMillis())
					{
						continue;
					}
				}
				
				WolfAvatar avatar = new WolfAvatar();
				avatar.setGuid(location.getGuid());
				avatar.setResourceId(location.getResourceId());
				avatars.add(avatar);
			}
		}
		return avatars;
	}
	
	/**
	 * Negative player ids mark robot opponents; 0 and positive ids count as real players.
	 */
	public static boolean isRobot(int playerId)
	{
		return playerId < 0;
	}
	
	public static CommonProtocols.WolfSmokeAddition getWolfSmokeAddition(int affectType, List<PropertyModifier> modifiers)
	{
		CommonProtocols.WolfSmokeAddition.Builder builder = CommonProtocols.WolfSmokeAddition.newBuilder();
		builder.setAffectType(affectType);
		for (PropertyModifier propertyModifier : modifiers)
		{
			builder.addModifiers(WolfProtoUtil.propertyModifierToProtocolBuf(propertyModifier));
		}
		
		return builder.build();
	}
	
	/**
	 * Stages follow their index order in config. The loop stops one short so that i + 1 stays in
	 * range, which means -1 is returned both for the last stage and for an id that is not found.
	 */
	public static int getNextStageId(WolfSmokeConfig wolfSmokeCfg, int stageId)
	{
		for (int i = 0; i < wolfSmokeCfg.Get_StagesCount() - 1; i++)
		{
			WolfSmokeConfig.WolfStage stage = wolfSmokeCfg.Get_StagesByIndex(i);
			if (stage.get_StageId() == stageId)
			{
				return wolfSmokeCfg.Get_StagesByIndex(i + 1).get_StageId();
			}
		}
		
		return -1;
	}
	
	/**
	 * True while the stored failed count is below the VIP limit for the player's level; for
	 * example, a limit of 3 allows counts 0 to 2.
	 */
	public static boolean hasFailedTimes(ConfigDatabase cd, PlayerNode playerNode)
	{
		VipConfig vipCfg = cd.get_VipConfig();
		int vipLevel = playerNode.getGamePlayer().getVipLevel();
		int count = vipCfg.GetVipLimitByVipLevel(vipLevel, 30);
		int failedTimes = playerNode.getPlayerInfo().getWolfSmokeData().getFailedTimes();
		return failedTimes < count;
	}
	
	/**
	 * Same rule as hasFailedTimes, but compares the reset count with a different VIP limit.
	 */
	public static boolean hasResetTimes(ConfigDatabase cd, PlayerNode playerNode)
	{
		VipConfig vipCfg = cd.get_VipConfig();
		int vipLevel = playerNode.getGamePlayer().getVipLevel();
		int count = vipCfg.GetVipLimitByVipLevel(vipLevel, 31);
		int resetTimes = playerNode.getPlayerInfo().getWolfSmokeData().getResetTimes();
		return resetTimes < count;
	}
	
	public static boolean refreshWolfSmoke(PlayerNode playerNode, WolfSmokeConfig wolfSmokeCfg)
	{
		return playerNode.getPlayerInfo().getWolfSmokeData().refreshWolfSmoke(playerNode, wolfSmokeCfg);
	}
	
	/**
	 * Returns 0 when the feature is open, otherwise the nonzero code of the first check that
	 * fails. The general function-open check runs first, then each OpenLimit in config order.
	 * Limit types other than 1 and 2 are ignored.
	 */
	public static int satisfyOpenLimit(ConfigDatabase cd, PlayerNode playerNode)
	{
		if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 51))
		{
			return 5439712;
		}
		
		WolfSmokeConfig wolfSmokeCfg = cd.get_WolfSmokeConfig();
		for (int i = 0; i < wolfSmokeCfg.Get_OpenLimitsCount(); i++)
		{
			WolfSmokeConfig.OpenLimit openLimit = wolfSmokeCfg.Get_OpenLimitsByIndex(i);
			switch (openLimit.get_Type())
			{
				// limit counted from the area start time
				case 1:
				{
					if (!isTimePass(openLimit.get_Value(), AreaData.getAreaStartTimeMS(), TimeZoneData.getTimeZone()))
					{
						return 6488288;
					}
				}
					break;
				
				// limit counted from the account creation time
				case 2:
				{
					long accountCreateTime = playerNode.getPlayerInfo().getClientLoginMessage().getCreateTime();
					if (!isTimePass(openLimit.get_Value(), accountCreateTime, TimeZoneData.getTimeZone()))
					{
						return 7536864;
					}
				}
					break;
				
				default:
					break;
			}
		}
		
		return 0;
	}
	
	/**
	 * True only strictly after oldTime plus addDays days, so at the exact boundary millisecond the
	 * limit still holds.
	 */
	private static boolean isTimePass(Integer addDays, long oldTime, int timeZone)
	{
		return System.currentTimeMillis() > addDays(addDays, oldTime, timeZone);
	}
	
	/**
	 * Adds calendar days in the server time zone rather than fixed 24-hour blocks, so a span
	 * crossing a daylight saving change keeps the same wall-clock time.
	 */
	private static long addDays(Integer addDays, long oldTime, int timeZone)
	{
		Calendar newTime = Calendar.getInstance();
		TimeZone timezone = TimeZone.getTimeZone(ServerUtil.getTimeZoneStringFromInt(timeZone));
		newTime.setTimeZone(timezone);
		newTime.setTimeInMillis(oldTime);
		newTime.add(Calendar.DAY_OF_MONTH, addDays);
		return newTime.getTimeInMillis();
	}
	
	/**
	 * Pools the goods weights of every avatar's shop entry into one ValueRandomer, so goods listed
	 * under several avatars gain weight each time they appear. It then draws MaxGoodsCount results
	 * from that single pool.
	 */
	public static List<Integer> randomGoodsId(List<WolfAvatar> wolfAvatars, WolfSmokeConfig.WolfShop wolfShopCfg)
	{
		ValueRandomer random = new ValueRandomer();
		for (WolfAvatar wolfAvatar : wolfAvatars)
		{
			WolfSmokeConfig.AvatarGoods avatarGoods = wolfShopCfg.GetAvatarGoodsByAvatarId(wolfAvatar.getResourceId());
			for (int i = 0; i < avatarGoods.Get_GoodsWeightCount(); i++)
			{
				random.addValue(avatarGoods.Get_GoodsWeightByIndex(i).get_Weight(), avatarGoods.Get_GoodsWeightByIndex(i).get_GoodsId());
			}
		}
		
		random.SetTotalValue();
		
		List<Integer> goods = new ArrayList<Integer>();
		for (int i = 0; i < wolfShopCfg.get_MaxGoodsCount(); i++)
		{
			goods.add((Integer) random.RandomData());
		}
		
		return goods;
	}
	
	/**
	 * Each egg place independently picks one egg group by weight, using the group's index as the
	 * drawn value, then rolls an amount in the inclusive range CountMin to CountMax. Example: min
	 * 2 and max 5 give nextInt(4), which yields 0 to 3, plus 2, for a range of 2 to 5. The map key
	 * is the place index.
	 */
	public static Map<Integer, Consume> randomEggsPlaceIndexAndReward(WolfSmokeConfig.WolfStage stageCfg)
	{
		Map<Integer, Consume> placeIndex_Reward = new HashMap<Integer, Consume>();
		for (int i = 0; i < stageCfg.Get_EggsPlacesCount(); i++)
		{
			WolfSmokeConfig.EggsPlace eggsPlaceCfg = stageCfg.Get_EggsPlacesByIndex(i);
			ValueRandomer valueRandomer = new ValueRandomer();
			for (int j = 0; j < eggsPlaceCfg.Get_EggsCount(); j++)
			{
				WolfSmokeConfig.Eggs eggsCfg_tmp = eggsPlaceCfg.Get_EggsByIndex(j);
				valueRandomer.addValue(eggsCfg_tmp.get_Weight(), j);
			}
			valueRandomer.SetTotalValue();
			
			// 从蛋池中随机一组蛋，以weight为权重
			Object indexObject = valueRandomer.RandomData();
			// A place whose draw returns null gets no entry, so the map can have fewer keys than
			// there are egg places.
			if (indexObject != null)
			{
				int eggsIndex = (Integer)indexObject;
				WolfSmokeConfig.Eggs eggsCfg = eggsPlaceCfg.Get_EggsByIndex(eggsIndex);
				
				// 随机此蛋的奖励
				int rewardId = eggsCfg.get_RewardId();
				Random random = new Random();
				int min = eggsCfg.get_CountMin();
				int max = eggsCfg.get_CountMax();
				int count = random.nextInt(max - min + 1) + min;
				
				Consume cosume = new Consume();
				cosume.setId(rewardId);
				cosume.setAmount(count);
				placeIndex_Reward.put(i, cosume);
			}
		}
		
		return placeIndex_Reward;
	}
}
