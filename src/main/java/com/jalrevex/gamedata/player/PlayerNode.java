/*
 * Holds one player's id, saved data (PlayerInfo) and online data (GamePlayer), guarded by a
 * reentrant lock that callers take through lock()/unlock(). toProtoBuffer reads both data objects,
 * plus guild, rank, quest and illusion helpers, into one CommonProtocols.Player message for the
 * client. Both setters must have been called first, or it logs an error and returns an empty
 * message. The static playerNodeFix rewrites saved data in place against the ConfigDatabase. It
 * drops items whose resource id has no config entry, then partner entries and formation locations
 * whose guid no longer resolves, then duplicate or over-limit items in the same slot.
 */
package com.jalrevex.gamedata.player;

import ClientServerCommon.AvatarConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.DanConfig;
import ClientServerCommon.DinerConfig;
import ClientServerCommon.EquipmentConfig;
import ClientServerCommon.SkillConfig;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.avatar.data.AvatarMgr;
import com.jalrevex.corgi.server.gameserver.beast.data.Beast;
import com.jalrevex.corgi.server.gameserver.dan.data.Dan;
import com.jalrevex.corgi.server.gameserver.dan.data.DanMgr;
import com.jalrevex.corgi.server.gameserver.diner.data.Diner;
import com.jalrevex.corgi.server.gameserver.email.data.EmailData;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.equipment.data.EquipmentMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.illusion.util.IllusionUtil;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.RankMgr;
import com.jalrevex.corgi.server.gameserver.position.data.Location;
import com.jalrevex.corgi.server.gameserver.position.data.Position;
import com.jalrevex.corgi.server.gameserver.position.data.PositionData;
import com.jalrevex.corgi.server.gameserver.qininfo.data.struct.QinInfoAnswerCount;
import com.jalrevex.corgi.server.gameserver.quest.util.QuestUtil;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.corgi.server.gameserver.skill.data.SkillMgr;
import com.jalrevex.gamedata.player.costandreward.ItemType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerNode
{
	// 记录错误日志的logger
	private static final Logger logger = LoggerFactory.getLogger(PlayerNode.class);

	// 玩家id
	private int playerId;
	// 玩家存档数据
	private PlayerInfo playerInfo;
	// 玩家在线数据
	private GamePlayer gamePlayer;

	/**
	 * Declared as Lock but always constructed as a ReentrantLock, which isLocked relies on when it
	 * casts; the same thread may lock again, and each lock() needs its own unlock().
	 */
	private Lock lock = new ReentrantLock();

	public PlayerNode(int playerId)
	{
		this.playerId = playerId;
	}

	public void lock()
	{
		lock.lock();
	}

	public void unlock()
	{
		lock.unlock();
	}

	/**
	 * True while any thread holds the lock, not only the caller, so it cannot tell a caller
	 * whether it owns the lock.
	 */
	public boolean isLocked()
	{
		return ((ReentrantLock) lock).isLocked();
	}


	public int getPlayerId()
	{
		return playerId;
	}

	/**
	 * toProtoBuffer uses this id for the message's playerId, the guild lookup and the weekly rank
	 * lookup, so changing it redirects all three.
	 */
	public void setPlayerId(int playerId)
	{
		this.playerId = playerId;
	}

	public PlayerInfo getPlayerInfo()
	{
		return playerInfo;
	}

	public void setPlayerInfo(PlayerInfo playerInfo)
	{
		this.playerInfo = playerInfo;
	}

	public GamePlayer getGamePlayer()
	{
		return gamePlayer;
	}

	public void setGamePlayer(GamePlayer gamePlayer)
	{
		this.gamePlayer = gamePlayer;
	}

	/**
	 * Builds the full client snapshot. Consumables, level, currencies, stamina, energy, mail
	 * counts, tutorials, chat, owned items, hired diners and the feature blocks are all added to
	 * one builder, which is built once at the end.
	 */
	public CommonProtocols.Player toProtoBuffer(ConfigDatabase cd)
	{
		// Both objects are needed because fields come from each; the stack trace of a fresh
		// Throwable records who called too early, and a default instance is returned rather than
		// null.
		if (gamePlayer == null || playerInfo == null)
		{
			logger.error("playerInfo is null, can not toProtoBuffer!!! {}", ExceptionUtils.getStackTrace(new Throwable()));
			return CommonProtocols.Player.newBuilder().build();
		}

		CommonProtocols.Player.Builder playerBuilder = CommonProtocols.Player.newBuilder();

		// 添加玩家消耗品
		Set<Entry<Integer, Integer>> entry = playerInfo.getConsumableData().getConsumables().entrySet();
		// One Consumable per map entry (id to amount), in the map's iteration order.
		for (Entry<Integer, Integer> kv : entry)
		{
			CommonProtocols.Consumable.Builder builder = CommonProtocols.Consumable.newBuilder();
			builder.setId(kv.getKey());
			builder.setAmount(kv.getValue());
			playerBuilder.addConsumables(builder);
		}

		// 添加等级相关信息
		CommonProtocols.LevelAttrib.Builder levelAttributeBuilder = CommonProtocols.LevelAttrib.newBuilder();
		levelAttributeBuilder.setLevel(gamePlayer.getLevel());
		levelAttributeBuilder.setExperience(gamePlayer.getExperience());

		playerBuilder.setLevelAttrib(levelAttributeBuilder.build());

		// 设置充值信息
		if (playerInfo.getPurchaseData().getAllCostRMB() > 0)
		{
			// Charged only when the total spend is strictly positive: a total of 0 gives false;
			// the raw total and remaining amount are still sent just below.
			playerBuilder.setDidCharge(true);
		}
		else
		{
			playerBuilder.setDidCharge(false);
		}
		playerBuilder.setTotalCostRMB(playerInfo.getPurchaseData().getAllCostRMB());
		playerBuilder.setRemainningCostRMB(playerInfo.getPurchaseData().getRemainingCostRMB());

		playerBuilder.setName(gamePlayer.getFixName());
		playerBuilder.setPlayerId(playerId);

		playerBuilder.setGameMoney(gamePlayer.getGameMoney());
		playerBuilder.setRealMoney(gamePlayer.getRealMoney());
		playerBuilder.setSoul(gamePlayer.getSoul());
		playerBuilder.setSpirit(gamePlayer.getSpirit());
		playerBuilder.setIron(gamePlayer.getIron());
		playerBuilder.setThreeToken(gamePlayer.getToken());

		playerBuilder.setVipLevel(gamePlayer.getVipLevel());
		playerBuilder.setBadge(gamePlayer.getBadge());
		playerBuilder.setMedals(gamePlayer.getMedals());
		playerBuilder.setWineSoul(gamePlayer.getWineSoul());
		playerBuilder.setZentia(gamePlayer.getZentia());

		playerBuilder.setGuildMoney(gamePlayer.getGuildPlayer().getGuildMoney());
		playerBuilder.setGuildBossCount(gamePlayer.getGuildPlayer().getGuildBossCount());

		playerBuilder.setPower(gamePlayer.getPower());

		// The cast narrows the grade point to the int field the message expects.
		playerBuilder.setGradePoint((int) gamePlayer.getArenaPlayerData().getGradePoint());
		playerBuilder.setGradePointLastCalculateTime(gamePlayer.getArenaPlayerData().getLastUpdateGradePointTime());
		playerBuilder.setChallengePoint(gamePlayer.getArenaPlayerData().getChallengePoint());
		playerBuilder.setResetChallengePointTime(gamePlayer.getArenaPlayerData().getResetChallengePointTime());

		playerBuilder.setStamina(gamePlayer.getStamina().getStamina());
		playerBuilder.setStaminaLastCalculateTime(gamePlayer.getStamina().getLastIntervalTime());

		playerBuilder.setStaminaBuyCount(gamePlayer.getStamina().getBuyStaminaCount());
		playerBuilder.setStaminaBuyCountLastResetTime(gamePlayer.getStamina().getBuyStaminaCountLastResetTime());
		playerBuilder.setTrialStamp(gamePlayer.getTrialStamp());

		playerBuilder.setEnergy(this.getGamePlayer().getEnergy().getEnergy());
		playerBuilder.setEnergyLastCalculateTime(this.getGamePlayer().getEnergy().getEnergyLastIntervalTime());

		playerBuilder.setEnergyBuyCount(this.getGamePlayer().getEnergy().getBuyEnergyCount());
		playerBuilder.setEnergyBuyCountLastResetTime(this.getGamePlayer().getEnergy().getBuyEnergyCountLastResetTime());

		QinInfoAnswerCount qinInfoAnswerCount = playerInfo.getQinInfoAnswerCount();
		playerBuilder.setQinInfoAnswerCount(qinInfoAnswerCount.getAnswerCount());
		playerBuilder.setQinInfoAnswerCountRecoverTime(qinInfoAnswerCount.getAnswerCountRecoverTime());

		playerBuilder.setCurentPickedLevel(playerInfo.getLevelUpRewardData().getCurrentPickedLevel());

		playerBuilder.setTimeZone(TimeZoneData.getTimeZone());

		//玩家评论信息
		playerBuilder.setCancelEvaluateLevel(playerInfo.getEvaluateData().getCancelEvaluateLevel());
		playerBuilder.setHasEvaluate(playerInfo.getEvaluateData().isHasEvaluate());

		// 设置未读邮件信息
		EmailData emailData = playerInfo.getEmailData();
		// Each counter is filled from getUnReadEmailCount with a fixed numeric type code; swapping
		// these arguments would move counts between the combat, friend, system and guild fields.
		playerBuilder.setNewCombatEmailCount(emailData.getUnReadEmailCount(3));

		playerBuilder.setNewFriendEmailCount(emailData.getUnReadEmailCount(2));

		playerBuilder.setNewSystemEmailCount(emailData.getUnReadEmailCount(1));

		playerBuilder.setNewGuildEmailCount(emailData.getUnReadEmailCount(4));

		// 设置未完成的新手教程
		playerBuilder.addAllUnDoneTutorialIds(playerInfo.getTutorialData().getUnDoTutorialIds(cd));

		// 设置聊天数据
		playerBuilder.setCurrentChatCount(playerInfo.getWorldChat().getWorldChatCount());
		playerBuilder.setLastResetChatTime(playerInfo.getWorldChat().getLastResetChatTime());
		playerBuilder.setUnreadPrivateMsgCount(playerInfo.getChatData().getUnreadPrivateMsgCount());

		// 获取当前玩家的公会
		Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
		// The guild unread count is set only for guild members; for anyone else the field keeps
		// its protobuf default.
		if (guild != null)
		{
			int chatIdViewed = gamePlayer.getGuildPlayer().getGuildChatIdxViewed();
			// The index of the last guild chat entry this player viewed is passed in, so the guild
			// chat manager can count what is left after it.
			playerBuilder.setGuildUnreadChatCount(guild.getGuildChatMgr().getLeftCount(chatIdViewed));
		}

		playerBuilder.setLoginTime(playerInfo.getClientLoginMessage().getLoginTime());

		Avatar myAvatar;
		// Owned avatars go first; unexpired hired diners are appended to the same avatars list
		// further down, so the client receives owned avatars followed by hired ones.
		for (Iterator<Avatar> i = getPlayerInfo().getAvatarData().getAvatars().iterator(); i.hasNext();)
		{
			myAvatar = i.next();
			playerBuilder.addAvatars(myAvatar.toProtoBuffer(this, cd));
		}

		Equipment myEquipment;
		for (Iterator<Equipment> i = getPlayerInfo().getEquipData().getEquips().iterator(); i.hasNext();)
		{
			myEquipment = i.next();
			playerBuilder.addEquipments(myEquipment.toProtoBuffer());
		}

		Skill mySkill;
		for (Iterator<Skill> i = getPlayerInfo().getSkillData().getSkills().iterator(); i.hasNext();)
		{
			mySkill = i.next();
			playerBuilder.addSkills(mySkill.toProtoBuffer());
		}

		Dan myDan;
		for (Iterator<Dan> i = getPlayerInfo().getDanData().getDans().iterator(); i.hasNext();)
		{
			myDan = i.next();
			playerBuilder.addDans(myDan.toProtoBuffer());
		}

		Beast myBeast;
		// Beasts are stored in a map, so only its values are sent, in the map's order.
		for (Iterator<Beast> i = getPlayerInfo().getBeastData().getBeasts().values().iterator(); i.hasNext();)
		{
			myBeast = i.next();
			playerBuilder.addBeasts(myBeast.toProtoBuffer());
		}

		// 添加雇佣酒娃信息
		CommonProtocols.HireDinerData.Builder hiredDinerDataBuilder = CommonProtocols.HireDinerData.newBuilder();

		DinerConfig cfgDiner = cd.get_DinerConfig();
		for (Entry<Integer, ArrayList<Diner>> diners : getPlayerInfo().getDinerInfoData().getDinerData().getDiners().entrySet())
		{
			for (Diner diner : diners.getValue())
			{
				// The comparison is strict: a diner whose deadline equals the current millisecond
				// is already treated as expired. Expired diners are skipped here but not removed
				// from the saved data.
				if (System.currentTimeMillis() < diner.getDeadLineTime())
				{

					// 将未到期的雇佣酒娃显示在头像列表里
					CommonProtocols.Avatar avatar = new Avatar().toProtoBuffer(cd, diner);
					playerBuilder.addAvatars(avatar);

					CommonProtocols.HiredDiner.Builder hiredDinerBuilder = CommonProtocols.HiredDiner.newBuilder();
					hiredDinerBuilder.setAvatarGuid(diner.getAvatarGuid().toString());
					hiredDinerBuilder.setDinerId(diner.getDinerId());
					hiredDinerBuilder.setEndTime(diner.getDeadLineTime());
					hiredDinerBuilder.setHireTime(diner.getLastHireOrRenewTime());
					// The state comes from the diner config row for this diner id, not from the
					// saved diner.
					hiredDinerBuilder.setState(cfgDiner.GetDinerById(diner.getDinerId()).get_State());
					hiredDinerBuilder.setQualityType(diner.getQualityType());
					hiredDinerDataBuilder.addHireDiners(hiredDinerBuilder);
				}
			}
		}
		// Set even when no diner is active, in which case the client gets an empty HireDinerData.
		playerBuilder.setHireDinerData(hiredDinerDataBuilder);

		// 签到信息
		playerBuilder.setSignData(this.getPlayerInfo().getSignData().toProtobuf(cd.get_DailySignInConfig()));

		// 开服奖励信息
		playerBuilder.setStartServerRewardInfo(this.getPlayerInfo().getStartServerRewardData().toProtoBuf(cd));

		//快速任务数量
		playerBuilder.setQuestQuick(QuestUtil.genQuestQuickPro(this, cd));

		//位置信息
		playerBuilder.setPositionData(this.playerInfo.getPositionData().toProtoBuffer(this));

		//千层楼本周排行中的当日积分
		playerBuilder.setMfDayPoint(RankMgr.getInstance().getPlayerRank(playerId, RankMgr.getThisWeek(), true).getDayPoint());

		// Each id in the first-purchase list is sent as an apple good id, in list order.
		for (Integer apple_good_id : this.playerInfo.getFirstPurchase().getFirstPurchaseList())
		{
			playerBuilder.addAppleGoodIds(apple_good_id);
		}

		//幻境数据信息
		playerBuilder.setIllusionData(IllusionUtil.genIllusionDataPro(this, cd));
		return playerBuilder.build();
	}

	/**
	 * Order matters: item lists are pruned by config first, then partners and formation locations
	 * are checked by guid through the manager lookups, and only then are slot limits enforced.
	 * Phase 2 reads the equipment and dan config rows of every item it counts.
	 */
	public static void playerNodeFix(PlayerNode playerNode, ConfigDatabase cd)
	{
		//移除配置表中不存在的id
		AvatarConfig avatarConfig = cd.get_AvatarConfig();
		ArrayList<Avatar> avatars = playerNode.getPlayerInfo().getAvatarData().getAvatars();
		Iterator<Avatar> it = avatars.iterator();
		// Removal goes through the iterator so the list can shrink while it is being walked; the
		// same pattern repeats for equipment, skills and dans below.
		while (it.hasNext())
		{
			Avatar tmpAvatar = it.next();
			if (avatarConfig.GetAvatarById(tmpAvatar.getResourceId()) == null)
			{
				it.remove();
			}
		}

		EquipmentConfig equipmentConfig = cd.get_EquipmentConfig();
		ArrayList<Equipment> equips = playerNode.getPlayerInfo().getEquipData().getEquips();
		Iterator<Equipment> equipIt = equips.iterator();
		while (equipIt.hasNext())
		{
			Equipment tmpEquipment = equipIt.next();
			if (equipmentConfig.GetEquipmentById(tmpEquipment.getResourceId()) == null)
			{
				equipIt.remove();
			}
		}

		SkillConfig skillConfig = cd.get_SkillConfig();
		ArrayList<Skill> skills = playerNode.getPlayerInfo().getSkillData().getSkills();
		Iterator<Skill> skillIt = skills.iterator();
		while (skillIt.hasNext())
		{
			Skill tmpSkill = skillIt.next();
			if (skillConfig.GetSkillById(tmpSkill.getResourceId()) == null)
			{
				skillIt.remove();
			}
		}

		DanConfig danConfig = cd.get_DanConfig();
		ArrayList<Dan> dans = playerNode.getPlayerInfo().getDanData().getDans();
		Iterator<Dan> danIt = dans.iterator();
		while (danIt.hasNext())
		{
			Dan tmpDan = danIt.next();
			if (danConfig.GetDanById(tmpDan.getResourceId()) == null)
			{
				danIt.remove();
			}
		}

		//移除伙伴中不存在avatar的
		HashMap<Integer, HashMap<Integer, Guid>> partners = playerNode.getPlayerInfo().getPartnerData().getPartners();

		{
			// Partner maps are nested (outer key to inner key to avatar guid). Keys to drop are
			// gathered first and removed after the scan, because removing from the inner map while
			// its entry iterator is open would invalidate it. Inner maps left empty are kept.
			Iterator<HashMap<Integer, Guid>> it_partner = partners.values().iterator();
			while (it_partner.hasNext())
			{
				HashMap<Integer, Guid> partner = it_partner.next();
				//该化身是不存在的，则清除
				Iterator<Entry<Integer, Guid>> it_guid = partner.entrySet().iterator();
				HashSet<Integer> rm_key = new HashSet<Integer>();
				while (it_guid.hasNext())
				{
					Entry<Integer, Guid> e = it_guid.next();
					// A null from AvatarMgr.getAvatar for this node means the guid is not resolved
					// to any avatar, so the partner slot is cleared.
					if (AvatarMgr.getAvatar(e.getValue(), playerNode) == null)
					{
						rm_key.add(e.getKey());
					}
				}

				for (Integer key : rm_key)
				{
					partner.remove(key);
				}
			}
		}

		//移除位置中的无效物品
		PositionData positionData = playerNode.getPlayerInfo().getPositionData();

		//1.首先移除已不存在的物品  遍历所有位置
		{
			// Phase 1 of the formation cleanup: every location in every position is checked for
			// ownership by guid, according to its item type; locations of any other type are left
			// alone.
			for (Entry<Integer, Position> it_position : positionData.getPositions().entrySet())
			{
				// Guids are collected per position and removed after the location loop, so the map
				// is not modified during iteration.
				List<Guid> rm_arr = new ArrayList<Guid>();
				for (Entry<Guid, Location> it_location : it_position.getValue().getLocations().entrySet())
				{
					Location location = it_location.getValue();
					if (ItemType.isAvatar(location.getResourceId()))
					{
						// 军师位置过滤
						if (location.getLocationId() == it_position.getValue().getEmployLocationId())
						{
							continue;
						}

						Avatar avatar = AvatarMgr.getAvatar(location.getGuid(), playerNode);
						if (avatar == null)
						{
							rm_arr.add(location.getGuid());
						}
					}
					else if (ItemType.isEquipment(location.getResourceId()))
					{
						Equipment equipment = EquipmentMgr.getEquipment(location.getGuid(), playerNode);
						if (equipment == null)
						{
							rm_arr.add(location.getGuid());
						}
					}
					else if (ItemType.isSkill(location.getResourceId()))
					{
						Skill skill = SkillMgr.getSkill(location.getGuid(), playerNode);
						if (skill == null)
						{
							rm_arr.add(location.getGuid());
						}
					}
					else if (ItemType.isDan(location.getResourceId()))
					{
						//Dan不为null，代表拥有
						Dan dan = DanMgr.getDan(location.getGuid(), playerNode);
						if (dan == null)
						{
							rm_arr.add(location.getGuid());
						}
					}
				}
				// 非法装备 去除
				for (Guid gid : rm_arr)
				{
					// Locations are keyed by guid, so each marked guid removes exactly that entry.
					it_position.getValue().getLocations().remove(gid);
				}
			}
		}

		//2. 接着移除 同位置上重复的物品和超出数量上限的同类型物品
		{
			// Phase 2 runs per position on what phase 1 left. All guids marked for any rule go
			// into one list and are removed together at the end.
			for (Entry<Integer, Position> it_position : positionData.getPositions().entrySet())
			{
				List<Guid> rm_arr = new ArrayList<Guid>();

				//同一个avatar只能上阵一次（军师位置除外）
				Map<Integer, Guid> checkAvatarMap = new HashMap<Integer, Guid>();
				for (Entry<Guid, Location> it_location : it_position.getValue().getLocations().entrySet())
				{
					Location location = it_location.getValue();
					if (ItemType.isAvatar(location.getResourceId()))
					{
						// 军师位置过滤
						if (location.getLocationId() == it_position.getValue().getEmployLocationId())
						{
							continue;
						}

						if (checkAvatarMap.containsKey(location.getResourceId()))
						{
							rm_arr.add(location.getGuid());
						}
						else
						{
							checkAvatarMap.put(location.getResourceId(), location.getGuid());
						}
					}
				}

				//获取同位置上的所有装备
				Collection<Location> locations = it_position.getValue().getLocations().values();
				// Groups this position's locations by location id, so each slot's contents can be
				// checked as a unit.
				HashMap<Integer, ArrayList<Location>> sameLocation = new HashMap<Integer, ArrayList<Location>>();
				for (Location location : locations)
				{
					if (!sameLocation.containsKey(location.getLocationId()))
					{
						sameLocation.put(location.getLocationId(), new ArrayList<Location>());
					}

					ArrayList<Location> locationsEach = sameLocation.get(location.getLocationId());
					locationsEach.add(location);
				}

				for (ArrayList<Location> locations2 : sameLocation.values())
				{
					//同位置上各类型物品的数量
					int countOfAvatar = 0;
					int countOfWeapon = 0;
					int countOfArmor = 0;
					int countOfShoe = 0;
					int countOfDecoration = 0;
					int countOfTreasure = 0;
					int countOfSkill = 0;
					int countOfSky = 0;
					int countOfEarth = 0;
					int countOfHuman = 0;
					int countOfGhost = 0;
					int countOfGod = 0;

					// Pairwise check: for each item i, every later item j with the same resource
					// id is marked. With three identical items A, B and C, C is marked twice (at
					// i=0 and i=1); a second remove of the same guid has no further effect.
					for (int i = 0; i < locations2.size(); ++i)
					{
						for (int j = i + 1; j < locations2.size(); ++j)
						{
							//同位置相同id的装备
							if (locations2.get(i).getResourceId() == locations2.get(j).getResourceId())
							{
								//先记录guid  循环过后统一进行删除
								rm_arr.add(locations2.get(j).getGuid());
							}
						}

						//按物品类型分别计数
						if (ItemType.isAvatar(locations2.get(i).getResourceId()))
						{
							//同位置上多个avatar
							++countOfAvatar;
							// Only one avatar per slot: the second and any later avatar in list
							// order are marked.
							if (countOfAvatar > 1)
							{
								rm_arr.add(locations2.get(i).getGuid());
							}
						}
						else
						{
							if (ItemType.isEquipment(locations2.get(i).getResourceId()))
							{
								//同位置上每种装备类型只保留一个
								if (cd.get_EquipmentConfig().GetEquipmentById(locations2.get(i).getResourceId()).get_type() == 1)
								{
									++countOfWeapon;
									if (countOfWeapon > 1)
									{
										rm_arr.add(locations2.get(i).getGuid());
									}
								}
								else if (cd.get_EquipmentConfig().GetEquipmentById(locations2.get(i).getResourceId()).get_type() == 2)
								{
									++countOfArmor;
									if (countOfArmor > 1)
									{
										rm_arr.add(locations2.get(i).getGuid());
									}
								}
								else if (cd.get_EquipmentConfig().GetEquipmentById(locations2.get(i).getResourceId()).get_type() == 3)
								{
									++countOfShoe;
									if (countOfShoe > 1)
									{
										rm_arr.add(locations2.get(i).getGuid());
									}
								}
								else if (cd.get_EquipmentConfig().GetEquipmentById(locations2.get(i).getResourceId()).get_type() == 4)
								{
									++countOfDecoration;
									if (countOfDecoration > 1)
									{
										rm_arr.add(locations2.get(i).getGuid());
									}
								}
								else if (cd.get_EquipmentConfig().GetEquipmentById(locations2.get(i).getResourceId()).get_type() == 5)
								{
									++countOfTreasure;
									if (countOfTreasure > 1)
									{
										rm_arr.add(locations2.get(i).getGuid());
									}
								}
							}

							// This is a separate if, not an else of the equipment test, so an id
							// is checked against the skill rule even after the equipment branch.
							if (ItemType.isSkill(locations2.get(i).getResourceId()))
							{
								++countOfSkill;
								// A slot keeps up to five skills: with seven, the sixth and
								// seventh in list order are marked.
								if (countOfSkill > 5)
								{
									rm_arr.add(locations2.get(i).getGuid());
								}
							}
							else if (ItemType.isDan(locations2.get(i).getResourceId()))
							{
								//同位置上每种丹类型只保留一个
								if (danConfig.GetDanById(locations2.get(i).getResourceId()).get_Type() == 1)
								{
									++countOfSky;
									if (countOfSky > 1)
									{
										rm_arr.add(locations2.get(i).getGuid());
									}
								}
								else if (danConfig.GetDanById(locations2.get(i).getResourceId()).get_Type() == 2)
								{
									++countOfEarth;
									if (countOfEarth > 1)
									{
										rm_arr.add(locations2.get(i).getGuid());
									}
								}
								else if (danConfig.GetDanById(locations2.get(i).getResourceId()).get_Type() == 3)
								{
									++countOfHuman;
									if (countOfHuman > 1)
									{
										rm_arr.add(locations2.get(i).getGuid());
									}
								}
								else if (danConfig.GetDanById(locations2.get(i).getResourceId()).get_Type() == 4)
								{
									++countOfGhost;
									if (countOfGhost > 1)
									{
										rm_arr.add(locations2.get(i).getGuid());
									}
								}
								else if (danConfig.GetDanById(locations2.get(i).getResourceId()).get_Type() == 5)
								{
									++countOfGod;
									if (countOfGod > 1)
									{
										rm_arr.add(locations2.get(i).getGuid());
									}
								}
							}
						}
					}
				}

				// 非法装备 去除
				for (Guid gid : rm_arr)
				{
					// Applies all phase 2 removals for this position in one pass, after the
					// grouping and counting no longer depend on the map.
					it_position.getValue().getLocations().remove(gid);
				}
			}
		}
	}
}
