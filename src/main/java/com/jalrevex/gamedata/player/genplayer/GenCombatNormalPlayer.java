/*
 * Turns a player's lineup into a CombatPlayer whose units are fielded avatars, plus a hired diner
 * or a chosen NPC in the hire slot. Three public entry points read from different sources: a live
 * PlayerNode with a server-side Position, a live PlayerNode with a protocol Position, or a
 * mirrored player held in MirrorPlayerDB protos. Each entry point first builds two lists that
 * every unit of the lineup shares. cheers holds one AttributeCalculator.Avatar per partner, with
 * its meridians and attribute illusion. avatarIds holds the resource ids of the partners and of
 * the lineup. The four private loaders then each fill an AttributeCalculator.Avatar from level,
 * breakthrough, meridians, slot items and skills, and call CalculateAvatarAttributes once at the
 * end against those shared lists.
 */
package com.jalrevex.gamedata.player.genplayer;

import ClientServerCommon.AssetDescConfig;
import ClientServerCommon.AttributeCalculator;
import ClientServerCommon.AvatarConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.DanConfig;
import ClientServerCommon.DinerConfig;
import ClientServerCommon.DomineerConfig;
import ClientServerCommon.IllusionConfig;
import ClientServerCommon.PropertyModifierSet;

import com.jalrevex.combat.record.CombatAvatarData;
import com.jalrevex.combat.record.CombatPlayer;
import com.jalrevex.combat.record.DanAttriHolder;
import com.jalrevex.combat.record.EquipmentData;
import com.jalrevex.combat.record.GuardBeastData;
import com.jalrevex.combat.record.LevelAttribute;
import com.jalrevex.combat.record.SkillData;
import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.avatar.data.AvatarMgr;
import com.jalrevex.corgi.server.gameserver.beast.data.Beast;
import com.jalrevex.corgi.server.gameserver.beast.data.BeastMgr;
import com.jalrevex.corgi.server.gameserver.dan.data.Dan;
import com.jalrevex.corgi.server.gameserver.dan.data.DanMgr;
import com.jalrevex.corgi.server.gameserver.diner.data.Diner;
import com.jalrevex.corgi.server.gameserver.diner.data.DinerInfoData;
import com.jalrevex.corgi.server.gameserver.diner.data.DinerMgr;
import com.jalrevex.corgi.server.gameserver.domineer.data.Domineer;
import com.jalrevex.corgi.server.gameserver.domineer.data.DomineerData;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.equipment.data.EquipmentMgr;
import com.jalrevex.corgi.server.gameserver.illusion.data.IllusionData;
import com.jalrevex.corgi.server.gameserver.illusion.util.IllusionUtil;
import com.jalrevex.corgi.server.gameserver.meridian.data.Meridian;
import com.jalrevex.corgi.server.gameserver.meridian.data.MeridianData;
import com.jalrevex.corgi.server.gameserver.meridian.data.MeridianMgr;
import com.jalrevex.corgi.server.gameserver.position.data.Location;
import com.jalrevex.corgi.server.gameserver.position.data.Position;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.corgi.server.gameserver.skill.data.SkillMgr;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.util.WolfSmokeUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.ItemType;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import system.ClrInt32;
import system.Collections.Generic.List_1;

public class GenCombatNormalPlayer
{
	/**
	 * Used only to log a resource id that has no asset description; that unit still loads, but
	 * without a display name.
	 */
	private static final Logger logger = LoggerFactory.getLogger(GenCombatNormalPlayer.class);

	/**
	 * Looks up the server-side Position by its id and delegates with npcId 0, so the hire slot is
	 * filled from the player's own diner and no NPC is added. An unknown id gives a null Position,
	 * and the delegate then returns a CombatPlayer that holds only the player id and name.
	 */
	public static CombatPlayer loadCombatPlayer(PlayerNode playerNode, ConfigDatabase cd, int positionId)
	{
		Position position = playerNode.getPlayerInfo().getPositionData().getPositions().get(positionId);
		return loadCombatPlayer(playerNode, cd, position, 0);
	}

	// 生成战斗数据给副本使用，如果有选中的npc则插入，
	public static CombatPlayer loadCombatPlayerForDongeon(PlayerNode playerNode, ConfigDatabase cd, CommonProtocols.Position position, int npcId)
	{
		// Player id and display name are set before the null check, so a null position still
		// yields a CombatPlayer, just with no combat avatars.
		CombatPlayer combatPlayer = new CombatPlayer();
		combatPlayer.setPlayerId(playerNode.getPlayerId());
		combatPlayer.setDisplayName(playerNode.getGamePlayer().getFixName());

		if (position != null)
		{
			// 加载防守阵容
			int positionId = position.getPositionId();

			// Partners keyed by slot id. The key becomes the last argument of the five-argument
			// Avatar constructor below, and the battle position argument is -1 there rather than a
			// stand position as in the loaders.
			HashMap<Integer, Guid> partners = playerNode.getPlayerInfo().getPartnerData().getPartners(positionId);

			// Both lists are filled completely before any unit is loaded, because every call to
			// loadCombatAvatar or loadCombatDiner passes them on to CalculateAvatarAttributes.
			List_1 cheers = AttributeCalculator.CreateAvatarListHelper();
			List_1 avatarIds = AttributeCalculator.CreateIntListHelper();
			if (partners != null)
			{
				for (Map.Entry<Integer, Guid> entry : partners.entrySet())
				{
					// A partner guid that no longer resolves to an owned avatar is skipped, so it
					// adds neither a cheer entry nor an id.
					if (AvatarMgr.getAvatar(entry.getValue(), playerNode) == null)
						continue;
					Avatar avatar = AvatarMgr.getAvatar(entry.getValue(), playerNode);
					ClrInt32 si = new ClrInt32();
					si.setValue(avatar.getResourceId());
					avatarIds.Add(si);
					AttributeCalculator.Avatar avatarParam = new AttributeCalculator.Avatar(avatar.getResourceId(), avatar.getLevel(), avatar.getBreakthoughtLevel(), -1, entry.getKey());

					// 经脉引物
					HashMap<Integer, Meridian> meridians = playerNode.getPlayerInfo().getMeridianData().getMeridianDatas().get(avatar.getGuid());
					// The meridian map is keyed by avatar guid; a missing map or a null entry is
					// skipped, and each remaining meridian adds the modifier list looked up for
					// its buff id.
					if (null != meridians)
					{
						for (Meridian meridian : meridians.values())
						{
							if (null != meridian)
							{
								List_1 modifierList = MeridianMgr.getMeridianPropertyModifiers(cd, meridian.getBuffId());
								avatarParam.meridians.Add(new AttributeCalculator.Meridian(modifierList));
							}
						}
					}

					// 幻化
					IllusionData illusionData = playerNode.getPlayerInfo().getIllusionData();
					// Cheer entries carry only the attribute illusion id; the facade illusion id
					// is read only for fielded units in the loaders.
					avatarParam.illusionId = illusionData.getUseAttrIllusionId(avatar.getResourceId());

					cheers.Add(avatarParam);
				}
			}

			// Adds the resource id of every lineup location, the hire slot included, after the
			// partner ids, with no de-duplication between the two groups.
			for (CommonProtocols.Location locationProto : position.getAvatarLocationsList())
			{
				ClrInt32 si = new ClrInt32();
				si.setValue(locationProto.getRecourseId());
				avatarIds.Add(si);
			}

			// Set once the loop reaches the hire slot. If no location carries the employ location
			// id, the block after the loop still places a chosen NPC.
			boolean hasEmployNpc = false;
			for (CommonProtocols.Location location : position.getAvatarLocationsList())
			{
				// Every location except the hire slot is treated as an owned avatar. Its location
				// id is passed as the client battle position, so loadCombatAvatar uses it as given
				// instead of converting it through the server Position.
				if (location.getLocationId() != position.getEmployLocationId())
				{
					// The protocol guid is turned into a Guid first; a guid the player no longer
					// owns is skipped.
					Avatar avatar = AvatarMgr.getAvatar(Guid.genNewGuid(location.getGuid()), playerNode);
					if (avatar == null)
						continue;
					// loadCombatAvatar still reads the server-side Position for positionId and the
					// avatar's location in it, because that location id decides which items belong
					// to this avatar.
					CombatAvatarData combatAvatar = loadCombatAvatar(playerNode, avatar, cd, positionId, location.getLocationId(), cheers, avatarIds);
					if (null == combatAvatar)
					{
						continue;
					}
					combatPlayer.addCombatAvatarDatas(combatAvatar);
				} else
				{
					int battlePosition = location.getLocationId();
					hasEmployNpc = true;
					// npcId 0 means no NPC was chosen. The hire slot then takes the diner whose
					// guid sits there, but only if the player's diner data still holds it;
					// otherwise the slot stays empty.
					if (npcId == 0)
					{
						DinerInfoData dinerInfoData = playerNode.getPlayerInfo().getDinerInfoData();

						Guid guid = Guid.genNewGuid(location.getGuid());
						if (dinerInfoData.getDinerData().isExistGuid(guid))
						{
							Diner diner = dinerInfoData.getDinerData().getDiner(guid);
							CombatAvatarData combatAvatar = loadCombatDiner(playerNode, diner.getDinerId(), cd, positionId, location.getLocationId(), cheers, avatarIds);
							if (combatAvatar != null)
								combatPlayer.addCombatAvatarDatas(combatAvatar);
						}
					} else
					{
						// A chosen NPC takes the hire slot's location id as its battle position
						// and is placed instead of any diner there.
						CombatAvatarData combatNpc = CombatAvatarData.createNpcCombatAvatar(cd, npcId, 0, battlePosition, null);
						combatPlayer.addCombatAvatarDatas(combatNpc);
					}
				}
			}

			// Example: npcId 1001 with no location at the employ location id adds the NPC at
			// position.getEmployLocationId(), used unconverted, as location ids are in the loop
			// above.
			if (!hasEmployNpc && npcId != 0)
			{
				// 选择了npc，这里直接新建一个npc生成战斗数据
				CombatAvatarData combatNpc = CombatAvatarData.createNpcCombatAvatar(cd, npcId, 0, position.getEmployLocationId(), null);
				combatPlayer.addCombatAvatarDatas(combatNpc);
			}
		}

		return combatPlayer;
	}

	/**
	 * Builds from the server-side Position. Here the locations map also holds equipment, dan,
	 * skill and beast entries, so ItemType.isAvatar filters both the id list and the unit loop.
	 * Stand positions come from Position.getBattlePositon instead of raw location ids, and npcId 0
	 * lets the player's own diner fill the hire slot.
	 */
	public static CombatPlayer loadCombatPlayer(PlayerNode playerNode, ConfigDatabase cd, Position position, int npcId)
	{
		CombatPlayer combatPlayer = new CombatPlayer();
		combatPlayer.setPlayerId(playerNode.getPlayerId());
		combatPlayer.setDisplayName(playerNode.getGamePlayer().getFixName());
		if (position != null)
		{
			// 加载防守阵容
			int positionId = position.getPositionId();

			HashMap<Integer, Guid> partners = playerNode.getPlayerInfo().getPartnerData().getPartners(positionId);

			List_1 cheers = AttributeCalculator.CreateAvatarListHelper();
			List_1 avatarIds = AttributeCalculator.CreateIntListHelper();
			if (partners != null)
			{
				for (Map.Entry<Integer, Guid> entry : partners.entrySet())
				{
					// Cheers are built as in loadCombatPlayerForDongeon, with a single lookup per
					// partner; a guid that does not resolve again adds nothing.
					Avatar avatar = AvatarMgr.getAvatar(entry.getValue(), playerNode);
					if (avatar != null)
					{
						ClrInt32 si = new ClrInt32();
						si.setValue(avatar.getResourceId());
						avatarIds.Add(si);
						AttributeCalculator.Avatar avatarParam = new AttributeCalculator.Avatar(avatar.getResourceId(), avatar.getLevel(), avatar.getBreakthoughtLevel(), -1, entry.getKey());

						// 经脉引物
						HashMap<Integer, Meridian> meridians = playerNode.getPlayerInfo().getMeridianData().getMeridianDatas().get(avatar.getGuid());
						if (null != meridians)
						{
							for (Meridian meridian : meridians.values())
							{
								if (null != meridian)
								{
									List_1 modifierList = MeridianMgr.getMeridianPropertyModifiers(cd, meridian.getBuffId());
									avatarParam.meridians.Add(new AttributeCalculator.Meridian(modifierList));
								}
							}
						}

						// 幻化
						IllusionData illusionData = playerNode.getPlayerInfo().getIllusionData();
						avatarParam.illusionId = illusionData.getUseAttrIllusionId(avatar.getResourceId());

						cheers.Add(avatarParam);
					}
				}
			}

			// Only avatar entries add their resource id. Items that share the lineup map are left
			// out of avatarIds.
			for (Location location : position.getLocations().values())
			{
				if (ItemType.isAvatar(location.getResourceId()))
				{
					ClrInt32 si = new ClrInt32();
					si.setValue(location.getResourceId());
					avatarIds.Add(si);
				}
			}

			boolean hasEmployNpc = false;
			for (Location location : position.getLocations().values())
			{
				// Non-hire avatars pass -1, so loadCombatAvatar finds the avatar's own location by
				// guid and converts its location id through getBattlePositon.
				if (location.getLocationId() != position.getEmployLocationId())
				{
					if (ItemType.isAvatar(location.getResourceId()))
					{
						Avatar avatar = AvatarMgr.getAvatar(location.getGuid(), playerNode);
						CombatAvatarData combatAvatar = loadCombatAvatar(playerNode, avatar, cd, positionId, -1, cheers, avatarIds);
						if (null == combatAvatar)
							continue;
						combatPlayer.addCombatAvatarDatas(combatAvatar);
					}
				} else if (location.getLocationId() == position.getEmployLocationId())
				{
					if (ItemType.isAvatar(location.getResourceId()))
					{
						// diner和npc运算时使用battlePosition属性
						int battlePosition = position.getBattlePositon(location.getLocationId());
						// Only set when the hire slot holds an avatar entry. A hire slot that
						// holds only items leaves it false, and the block after the loop may then
						// add the NPC.
						hasEmployNpc = true;
						if (npcId == 0)
						{
							DinerInfoData dinerInfoData = playerNode.getPlayerInfo().getDinerInfoData();

							// The diner guid from the lineup must still exist in the player's
							// diner data. Passing -1 lets loadCombatDiner convert the employ
							// location id into a stand position itself.
							if (dinerInfoData.getDinerData().isExistGuid(location.getGuid()))
							{
								Diner diner = dinerInfoData.getDinerData().getDiner(location.getGuid());
								CombatAvatarData combatAvatar = loadCombatDiner(playerNode, diner.getDinerId(), cd, positionId, -1, cheers, avatarIds);
								if (combatAvatar != null)
									combatPlayer.addCombatAvatarDatas(combatAvatar);
							}
						} else
						{
							CombatAvatarData combatNpc = CombatAvatarData.createNpcCombatAvatar(cd, npcId, 0, battlePosition, null);
							combatPlayer.addCombatAvatarDatas(combatNpc);
						}
					}
				}
			}

			if (!hasEmployNpc && npcId != 0)
			{
				// Converted through getBattlePositon, like the NPC placed inside the loop, so both
				// paths put the NPC on the same stand position.
				int battlePosition = position.getBattlePositon(position.getEmployLocationId());
				// 选择了npc，这里直接新建一个npc生成战斗数据
				CombatAvatarData combatNpc = CombatAvatarData.createNpcCombatAvatar(cd, npcId, 0, battlePosition, null);
				combatPlayer.addCombatAvatarDatas(combatNpc);
			}
		}
		return combatPlayer;
	}

	/**
	 * Builds a mirrored player from protos alone, with no PlayerNode. Avatars, equipment, dans,
	 * beasts, skills and hired diners are resolved by guid from lists in wolfPlayerDBProto, and
	 * illusions come from illusionDB. The two PropertyModifierSets are passed down unchanged; each
	 * loader applies one of them after calculation, depending on whether the unit stands in front.
	 */
	public static CombatPlayer loadCombatPlayerForWolfSmokePlayer(DBProtocolsForServer.MirrorPlayerDB wolfPlayerDBProto,
			CommonProtocols.Position clientBattlePosition, ConfigDatabase cd, PropertyModifierSet propertyModifierSetFront,
			PropertyModifierSet propertyModifierSetBack, DBProtocolsForServer.IllusionDB illusionDB)
	{
		CombatPlayer combatPlayer = new CombatPlayer();
		combatPlayer.setPlayerId(wolfPlayerDBProto.getPlayerId());
		combatPlayer.setDisplayName(wolfPlayerDBProto.getName());
		CommonProtocols.Position positionProto = wolfPlayerDBProto.getPosition();

		List_1 cheers = AttributeCalculator.CreateAvatarListHelper();
		List_1 avatarIds = AttributeCalculator.CreateIntListHelper();

		for (int i = 0; i < positionProto.getPartnersCount(); i++)
		{
			CommonProtocols.Partner partnerProto = positionProto.getPartners(i);
			// Partner entries whose avatar guid is null or empty are skipped before any lookup.
			if (null == partnerProto.getAvatarGuid() || "".equals(partnerProto.getAvatarGuid()))
			{
				continue;
			}
			CommonProtocols.Avatar avatarProto = AvatarMgr.getAvatar(wolfPlayerDBProto.getAvatarsList(), partnerProto.getAvatarGuid());
			if (avatarProto != null)
			{
				ClrInt32 si = new ClrInt32();
				// The id list takes the partner proto's resource id, while the cheer entry uses
				// the avatar proto's resource id.
				si.setValue(partnerProto.getResourceId());
				avatarIds.Add(si);
				AttributeCalculator.Avatar avatarParam = new AttributeCalculator.Avatar(avatarProto.getResourceId(), avatarProto.getLevelAttrib().getLevel(), avatarProto.getBreakthoughtLevel(), -1,
						partnerProto.getPartnerId());

				for (int j = 0; j < avatarProto.getMeridianDataCount(); j++)
				{
					CommonProtocols.MeridianData meridianProto = avatarProto.getMeridianData(j);
					// Mirror meridians carry their modifiers inside the proto, so no buff lookup
					// in the ConfigDatabase is needed here, unlike the live paths.
					List_1 modifierList = MeridianMgr.getMeridianPropertyModifiers(meridianProto.getModifiersList());
					avatarParam.meridians.Add(new AttributeCalculator.Meridian(modifierList));
				}

				// 幻化
				avatarParam.illusionId = IllusionUtil.getUseAttrIllusionIdFromProto(avatarProto.getResourceId(), illusionDB);

				cheers.Add(avatarParam);
			}
		}

		for (CommonProtocols.Location locationProto : positionProto.getAvatarLocationsList())
		{
			ClrInt32 si = new ClrInt32();
			si.setValue(locationProto.getRecourseId());
			avatarIds.Add(si);
		}

		// 根据客户端传来的位置进行加载数据
		if (clientBattlePosition != null)
		{
			// With a client layout, each avatar's stand position is the location id that the
			// client layout gives its guid, and the hire slot takes the client layout's employ
			// location id. The mirror's own location ids still decide which items belong to each
			// unit.
			for (CommonProtocols.Location locationProto : positionProto.getAvatarLocationsList())
			{
				if (locationProto.getLocationId() != positionProto.getEmployLocationId())
				{
					CommonProtocols.Avatar avatarProto = AvatarMgr.getAvatar(wolfPlayerDBProto.getAvatarsList(), locationProto.getGuid());
					CommonProtocols.Location battleLocation = WolfSmokeUtil.getAvatarLocation(clientBattlePosition, avatarProto.getGuid());
					CombatAvatarData combatAvatar = loadCombatAvatarForWolfPlayer(wolfPlayerDBProto, locationProto, avatarProto, illusionDB, battleLocation.getLocationId(), cd, cheers, avatarIds,
							propertyModifierSetFront, propertyModifierSetBack);
					if (combatAvatar != null)
					{
						combatPlayer.addCombatAvatarDatas(combatAvatar);
					}
				} else if (locationProto.getLocationId() == positionProto.getEmployLocationId())
				{
					// The guid in the hire slot selects the hired diner from the mirror's hire
					// list.
					CommonProtocols.HiredDiner hireDinerProto = DinerMgr.getHiredDiner(wolfPlayerDBProto.getHireDinerData().getHireDinersList(), locationProto.getGuid());
					CombatAvatarData combatAvatar = loadCombatDinerForWolfPlayer(wolfPlayerDBProto, locationProto, hireDinerProto, illusionDB, clientBattlePosition.getEmployLocationId(), cd, cheers,
							avatarIds, propertyModifierSetFront, propertyModifierSetBack);
					if (combatAvatar != null)
					{
						combatPlayer.addCombatAvatarDatas(combatAvatar);
					}
				}
			}
		} else
		{
			// With no client layout, -1 is passed, so each loader falls back to the mirror's own
			// location id as the stand position.
			for (CommonProtocols.Location locationProto : positionProto.getAvatarLocationsList())
			{
				if (locationProto.getLocationId() != positionProto.getEmployLocationId())
				{
					CommonProtocols.Avatar avatarProto = AvatarMgr.getAvatar(wolfPlayerDBProto.getAvatarsList(), locationProto.getGuid());
					CombatAvatarData combatAvatar = loadCombatAvatarForWolfPlayer(wolfPlayerDBProto, locationProto, avatarProto, illusionDB, -1, cd, cheers, avatarIds, propertyModifierSetFront,
							propertyModifierSetBack);
					if (combatAvatar != null)
					{
						combatPlayer.addCombatAvatarDatas(combatAvatar);
					}
				} else if (locationProto.getLocationId() == positionProto.getEmployLocationId())
				{
					CommonProtocols.HiredDiner hireDinerProto = DinerMgr.getHiredDiner(wolfPlayerDBProto.getHireDinerData().getHireDinersList(), locationProto.getGuid());
					CombatAvatarData combatAvatar = loadCombatDinerForWolfPlayer(wolfPlayerDBProto, locationProto, hireDinerProto, illusionDB, -1, cd, cheers, avatarIds, propertyModifierSetFront,
							propertyModifierSetBack);
					if (combatAvatar != null)
					{
						combatPlayer.addCombatAvatarDatas(combatAvatar);
					}
				}
			}
		}

		return combatPlayer;
	}

	/**
	 * Builds one fielded avatar from live player data. clientBattlePositon -1 means the stand
	 * position is derived from the server Position; any other value is used as given. The server
	 * Position for positonId and the avatar's location in it are read in both cases, because that
	 * location id picks which equipment, dan, skill and beast entries belong to this avatar.
	 */
	private static CombatAvatarData loadCombatAvatar(PlayerNode playerNode, Avatar avatar, ConfigDatabase cd, int positonId, int clientBattlePositon,
			List_1 cheerAvatars, List_1 cheerAndBattleAvatarIds)
	{
		CombatAvatarData combatAvatar = new CombatAvatarData();
		combatAvatar.setAvatarType(1);
		combatAvatar.setResourceId(avatar.getResourceId());
		combatAvatar.initializeBaseAttribute(cd);

		// Experience goes only onto the combat record; the calculation below receives level and
		// breakthrough through avatarParam.
		LevelAttribute levelAttribute = new LevelAttribute();
		levelAttribute.setLevel(avatar.getLevel());
		levelAttribute.setExperience(avatar.getExperience());
		combatAvatar.setLevelAttribute(levelAttribute);

		combatAvatar.setBreakThrough(avatar.getBreakthoughtLevel());

		IllusionData illusionData = playerNode.getPlayerInfo().getIllusionData();

		Position position = playerNode.getPlayerInfo().getPositionData().getPositions().get(positonId);

		Location location = position.getLocations().get(avatar.getGuid());
		int battlePositon = -1;
		if (clientBattlePositon != -1) // 接客户端传来的站位
		{
			battlePositon = clientBattlePositon;
		} else
		{
			// Example: with -1 and the avatar's location id 3, the stand position is whatever
			// position.getBattlePositon(3) returns.
			battlePositon = position.getBattlePositon(location.getLocationId());
		}

		combatAvatar.setBattlePosition(battlePositon);

		AssetDescConfig.AssetDesc descConfig = cd.get_AssetDescConfig().GetAssetDescById(avatar.getResourceId());
		// A missing asset description is logged, and loading goes on with the display name left
		// unset.
		if (descConfig == null)
		{
			logger.error("loadCombatAvatar descConfig == null ResourceId: {}", avatar.getResourceId());
		} else
		{
			String displayName = descConfig.get_name();
			combatAvatar.setDisplayName(displayName);
		}

		// avatar国家
		AvatarConfig.Avatar avatarConf = cd.get_AvatarConfig().GetAvatarById(avatar.getResourceId());
		// The country type is also the key for the default domineer lookup further down, used when
		// the avatar has no domineer of its own.
		combatAvatar.setCountryType(avatarConf.get_countryType());

		// The four-argument form passes the stand position into the calculation, where the cheer
		// entries were built with -1.
		AttributeCalculator.Avatar avatarParam = new AttributeCalculator.Avatar(avatar.getResourceId(), avatar.getLevel(), avatar.getBreakthoughtLevel(), battlePositon);
		// Two illusion ids are kept apart: the facade id is stored on the record and later selects
		// the illusion's dan attributes, while the attribute id feeds the calculator.
		combatAvatar.illusionId = illusionData.getUseFacadeIllusionId(avatar.getResourceId());
		avatarParam.illusionId = illusionData.getUseAttrIllusionId(avatar.getResourceId());

		// 经脉目前用buff实现
		MeridianData meridianData = playerNode.getPlayerInfo().getMeridianData();
		// containsKey guards the map lookup; null meridians inside the map are skipped.
		if (meridianData.getMeridianDatas().containsKey(avatar.getGuid()))
		{
			HashMap<Integer, Meridian> meridians = meridianData.getMeridianDatas().get(avatar.getGuid());
			for (Meridian meridian : meridians.values())
			{
				if (null != meridian)
				{
					List_1 modifierList = MeridianMgr.getMeridianPropertyModifiers(cd, meridian.getBuffId());
					avatarParam.meridians.Add(new AttributeCalculator.Meridian(modifierList));

				}
			}

		}

		// Scans every lineup entry and keeps only those with this avatar's location id. Each item
		// type adds to avatarParam, the combat record, or both; an entry matching none of the four
		// checks adds nothing.
		for (Map.Entry<Guid, Location> entry : position.getLocations().entrySet())
		{
			Location temp = entry.getValue();
			if ((temp == null) || (temp.getLocationId() != location.getLocationId()))
			{
				continue;
			}

			if (ItemType.isEquipment(temp.getResourceId()))
			{
				Equipment equip = EquipmentMgr.getEquipment(temp.getGuid(), playerNode);
				// Equipment goes to the calculator with level and breakthrough, and to the combat
				// record with resource id and breakthrough only.
				avatarParam.equipments.Add(new AttributeCalculator.Equipment(equip.getResourceId(), equip.getLevel(), equip.getBreakthoughtLevel()));
				combatAvatar.getEquipments().add(new EquipmentData(equip.getResourceId(), equip.getBreakthoughtLevel()));
			} else if (ItemType.isDan(temp.getResourceId()))
			{
				Dan dan = DanMgr.getDan(temp.getGuid(), playerNode);
				// Each id the dan holds names an attribute group, and every attribute of that
				// group is recorded at the dan's level. Missing groups or attributes are skipped;
				// for example, two groups of three found attributes give six holders.
				for (int danAttributeGroupId : dan.getAttributes())
				{
					DanConfig.DanAttributeGroup danAttributeGroup = cd.get_DanConfig().GetDanAttributeGroup(danAttributeGroupId);
					if (danAttributeGroup == null)
					{
						continue;
					}
					for (int j = 0; j < danAttributeGroup.Get_AttributeIdsCount(); j++)
					{
						int danAttributeId = danAttributeGroup.Get_AttributeIdsByIndex(j);
						DanConfig.DanAttribute danAttribute = cd.get_DanConfig().GetDanAttributeById(danAttributeId);
						if (danAttribute != null)
						{
							combatAvatar.danAttriHolders.add(new DanAttriHolder(dan.getLevel(), danAttribute));
						}
					}
				}
			} else if (ItemType.isSkill(temp.getResourceId()))
			{
				Skill skill = SkillMgr.getSkill(temp.getGuid(), playerNode);
				// Slotted skills feed only the calculation; unlike domineer, default and composite
				// skills, they are not added to the record's skill list.
				avatarParam.skills.Add(new AttributeCalculator.Skill(skill.getResourceId(), skill.getLevel()));
			} else if (ItemType.isBeast(temp.getResourceId()))
			{
				Beast beast = BeastMgr.getBeast(temp.getGuid(), playerNode);

				// Each matching beast overwrites guardBeastData and guildBeastInfo, so only the
				// last beast found at this location stays.
				GuardBeastData guardBeastData = GuardBeastData.CreateGuardBeastData(cd, beast.getResourceId(), beast.getBreakthoughtLevel(), beast.getLevel(),
						BeastMgr.getBeastPartAttributeIds(beast, cd));
				avatarParam.guildBeastInfo = guardBeastData.guardBeastParam;
				combatAvatar.guardBeastData = guardBeastData;
			}
		}

		DomineerData domineerData = playerNode.getPlayerInfo().getDomineerData();
		Domineer domineer = domineerData.getDomineer(avatar.getGuid());

		// The avatar's own domineers all enter at the domineer's single level. The country default
		// is used only when the avatar has no domineer entry or an empty list.
		if (domineer != null && domineer.getDomineers().size() > 0)
		{
			for (int resourceId : domineer.getDomineers())
			{
				avatarParam.skills.Add(new AttributeCalculator.Skill(resourceId, domineer.getLevel()));
				combatAvatar.getSkills().add(new SkillData(resourceId, domineer.getLevel()));
			}
		} else
		{
			DomineerConfig.DefaultDomineer defaultDomineer = cd.get_DomineerConfig().GetDefaultDomineerByCountryType(avatarConf.get_countryType());
			avatarParam.skills.Add(new AttributeCalculator.Skill(defaultDomineer.get_DomineerId(), defaultDomineer.get_Level()));
			combatAvatar.getSkills().add(new SkillData(defaultDomineer.get_DomineerId(), defaultDomineer.get_Level()));
		}
		// Default skills from the avatar config always enter at level 1, in both the calculation
		// and the record.
		int count = avatarConf.Get_avatarDefaultSkillIdsCount();
		for (int i = 0; i < count; i++)
		{
			int skillId = avatarConf.Get_avatarDefaultSkillIdsByIndex(i);
			avatarParam.skills.Add(new AttributeCalculator.Skill(skillId, 1));
			combatAvatar.getSkills().add(new SkillData(skillId, 1));
		}

		// 0 means no composite skill. Its level comes from the breakthrough stored on the record
		// above, and a level of 0 or less leaves the skill out.
		int compositeSkillId = avatarConf.get_compositeSkillId();
		if (compositeSkillId != 0)
		{
			AvatarConfig.Avatar avatarCfg = cd.get_AvatarConfig().GetAvatarById(combatAvatar.getResourceId());
			if (avatarCfg != null)
			{
				int compositeSkillLevel = avatarCfg.GetCompositeSkillLevelByBreakThroughLevel(combatAvatar.getBreakThrough());
				if (compositeSkillLevel > 0)
				{
					avatarParam.skills.Add(new AttributeCalculator.Skill(compositeSkillId, compositeSkillLevel));
					combatAvatar.getSkills().add(new SkillData(compositeSkillId, compositeSkillLevel));
				}
			}
		}

		// Keyed by the facade illusion id, not the attribute one; each dan attribute listed on
		// that illusion is recorded at level 1.
		if (combatAvatar.illusionId != 0)
		{
			IllusionConfig.Illusion illusionCfg = cd.get_IllusionConfig().GetIllusionById(combatAvatar.illusionId);
			if (illusionCfg != null)
			{
				for (int i = 0; i < illusionCfg.Get_DanAttributeIdsCount(); i++)
				{
					int danAttributeId = illusionCfg.Get_DanAttributeIdsByIndex(i);
					DanConfig.DanAttribute danAttribute = cd.get_DanConfig().GetDanAttributeById(danAttributeId);
					if (danAttribute != null)
					{
						combatAvatar.danAttriHolders.add(new DanAttriHolder(1, danAttribute));
					}
				}
			}
		}

		// Runs last, once every meridian, equipment, skill and beast is on avatarParam. The cheer
		// and id lists are the ones the caller finished filling beforehand.
		List_1 attributeList = cd.get_AttributeCalculator().CalculateAvatarAttributes(avatarParam, cheerAvatars, cheerAndBattleAvatarIds);

		combatAvatar.setAttributeByList_1(attributeList);

		return combatAvatar;
	}

	/**
	 * Mirror counterpart of loadCombatAvatar that reads everything from MirrorPlayerDB protos and
	 * illusionDB. It also sets the combat guid and, when clientBattlePositon is -1, uses the
	 * location id itself as the stand position. It ends by applying the front or back
	 * PropertyModifierSet to the calculated attributes.
	 */
	private static CombatAvatarData loadCombatAvatarForWolfPlayer(DBProtocolsForServer.MirrorPlayerDB wolfPlayerDBProto, CommonProtocols.Location locationProto, CommonProtocols.Avatar avatarProto,
			DBProtocolsForServer.IllusionDB illusionDB, int clientBattlePositon, ConfigDatabase cd, List_1 cheerAvatars, List_1 cheerAndBattleAvatarIds,
			PropertyModifierSet propertyModifierSetFront, PropertyModifierSet propertyModifierSetBack)
	{
		CombatAvatarData combatAvatar = new CombatAvatarData();
		combatAvatar.setAvatarType(1);
		combatAvatar.setGuid(Guid.genNewGuid(avatarProto.getGuid()));
		combatAvatar.setResourceId(avatarProto.getResourceId());
		combatAvatar.initializeBaseAttribute(cd);

		LevelAttribute levelAttribute = new LevelAttribute();
		levelAttribute.setLevel(avatarProto.getLevelAttrib().getLevel());
		levelAttribute.setExperience(avatarProto.getLevelAttrib().getExperience());
		combatAvatar.setLevelAttribute(levelAttribute);

		combatAvatar.setIllusionId(IllusionUtil.getUseFacadeIllusionIdFromProto(avatarProto.getResourceId(), illusionDB));
		combatAvatar.setBreakThrough(avatarProto.getBreakthoughtLevel());
		// Example: at location 4 with clientBattlePositon 2 the unit stands at 2; with -1 it
		// stands at 4, with no getBattlePositon conversion.
		int battlePositon = locationProto.getLocationId();
		// 接客户端传来的位置
		if (clientBattlePositon != -1)
		{
			combatAvatar.setBattlePosition(clientBattlePositon);

		} else
		{
			combatAvatar.setBattlePosition(battlePositon);
		}

		AssetDescConfig.AssetDesc descConfig = cd.get_AssetDescConfig().GetAssetDescById(avatarProto.getResourceId());
		if (descConfig == null)
		{
			logger.error("loadCombatAvatar descConfig == null ResourceId: {}", avatarProto.getResourceId());
		} else
		{
			String displayName = descConfig.get_name();
			combatAvatar.setDisplayName(displayName);
		}

		AvatarConfig.Avatar avatarConf = cd.get_AvatarConfig().GetAvatarById(avatarProto.getResourceId());
		combatAvatar.setCountryType(avatarConf.get_countryType());

		// Reads getBattlePosition after the branch above, so the calculator sees the same stand
		// position as the record.
		AttributeCalculator.Avatar avatarParam = new AttributeCalculator.Avatar(avatarProto.getResourceId(), avatarProto.getLevelAttrib().getLevel(), avatarProto.getBreakthoughtLevel(),
				combatAvatar.getBattlePosition());
		// 幻化
		avatarParam.illusionId = IllusionUtil.getUseAttrIllusionIdFromProto(avatarProto.getResourceId(), illusionDB);

		// Every meridian in the proto is taken; there is no null filtering, as there is on the
		// live path.
		for (int j = 0; j < avatarProto.getMeridianDataCount(); j++)
		{
			CommonProtocols.MeridianData meridianProto = avatarProto.getMeridianData(j);
			List_1 modifierList = MeridianMgr.getMeridianPropertyModifiers(meridianProto.getModifiersList());
			avatarParam.meridians.Add(new AttributeCalculator.Meridian(modifierList));
		}

		// On the mirror's Position, items sit in separate location lists. Each list is scanned for
		// entries whose location id equals this avatar's, and each match is resolved by guid.
		for (int i = 0; i < wolfPlayerDBProto.getPosition().getEquipLocationsCount(); i++)
		{
			if (locationProto.getLocationId() == wolfPlayerDBProto.getPosition().getEquipLocations(i).getLocationId())
			{
				CommonProtocols.Location tempLocation = wolfPlayerDBProto.getPosition().getEquipLocations(i);
				CommonProtocols.Equipment equipProto = EquipmentMgr.getEquipment(wolfPlayerDBProto.getEquipmentsList(), tempLocation.getGuid());
				avatarParam.equipments.Add(new AttributeCalculator.Equipment(equipProto.getResourceId(), equipProto.getLevelAttrib().getLevel(), equipProto.getBreakthoughtLevel()));

				combatAvatar.getEquipments().add(new EquipmentData(equipProto.getResourceId(), equipProto.getBreakthoughtLevel()));
			}
		}

		for (int i = 0; i < wolfPlayerDBProto.getPosition().getDanLocationsCount(); i++)
		{
			if (locationProto.getLocationId() == wolfPlayerDBProto.getPosition().getDanLocations(i).getLocationId())
			{
				CommonProtocols.Location tempLocation = wolfPlayerDBProto.getPosition().getDanLocations(i);
				DBProtocolsForServer.DanDB dan = DanMgr.getDan(wolfPlayerDBProto.getDansList(), tempLocation.getGuid());
				// Expands the dan's attribute groups as on the live path: missing groups or
				// attributes are skipped, and the rest are held at the dan's level.
				for (int danAttributeGroupId : dan.getAttributeIdsList())
				{
					DanConfig.DanAttributeGroup danAttributeGroup = cd.get_DanConfig().GetDanAttributeGroup(danAttributeGroupId);
					if (danAttributeGroup == null)
					{
						continue;
					}
					for (int j = 0; j < danAttributeGroup.Get_AttributeIdsCount(); j++)
					{
						int danAttributeId = danAttributeGroup.Get_AttributeIdsByIndex(j);
						DanConfig.DanAttribute danAttribute = cd.get_DanConfig().GetDanAttributeById(danAttributeId);
						if (danAttribute != null)
						{
							combatAvatar.danAttriHolders.add(new DanAttriHolder(dan.getLevel(), danAttribute));
						}
					}
				}
			}
		}

		for (int i = 0; i < wolfPlayerDBProto.getPosition().getBeastLocationsCount(); i++)
		{
			if (locationProto.getLocationId() == wolfPlayerDBProto.getPosition().getBeastLocations(i).getLocationId())
			{
				CommonProtocols.Location tempLocation = wolfPlayerDBProto.getPosition().getBeastLocations(i);
				DBProtocolsForServer.BeastDB beastDB = BeastMgr.getBeast(wolfPlayerDBProto.getBeastDBsList(), tempLocation.getGuid());

				// Each matching beast overwrites the previous one, so only the last entry in the
				// beast list for this location stays.
				GuardBeastData guardBeastData = GuardBeastData.CreateGuardBeastData(cd, beastDB.getResourceId(), beastDB.getBreakthoughtLevel(), beastDB.getLevel(),
						BeastMgr.getBeastPartAttributeIds(beastDB, cd));
				avatarParam.guildBeastInfo = guardBeastData.guardBeastParam;
				combatAvatar.guardBeastData = guardBeastData;
			}
		}

		for (int i = 0; i < wolfPlayerDBProto.getPosition().getSkillLocationsCount(); i++)
		{
			if (locationProto.getLocationId() == wolfPlayerDBProto.getPosition().getSkillLocations(i).getLocationId())
			{
				CommonProtocols.Location tempLocation = wolfPlayerDBProto.getPosition().getSkillLocations(i);
				CommonProtocols.Skill skillProto = SkillMgr.getSkill(wolfPlayerDBProto.getSkillsList(), tempLocation.getGuid());
				// As on the live path, slotted skills reach only the calculator, not the record's
				// skill list.
				avatarParam.skills.Add(new AttributeCalculator.Skill(skillProto.getResourceId(), skillProto.getLevelAttrib().getLevel()));
			}
		}

		// The proto's domineers replace the country default; the default is used only when the
		// proto lists none.
		if (avatarProto.getDomineerData().getDomineersCount() > 0)
		{
			for (int i = 0; i < avatarProto.getDomineerData().getDomineersCount(); i++)
			{
				CommonProtocols.Domineer domineerProto = avatarProto.getDomineerData().getDomineers(i);
				avatarParam.skills.Add(new AttributeCalculator.Skill(domineerProto.getDomineerId(), domineerProto.getLevel()));
				combatAvatar.getSkills().add(new SkillData(domineerProto.getDomineerId(), domineerProto.getLevel()));
			}
		} else
		{
			DomineerConfig.DefaultDomineer defaultDomineer = cd.get_DomineerConfig().GetDefaultDomineerByCountryType(avatarConf.get_countryType());
			avatarParam.skills.Add(new AttributeCalculator.Skill(defaultDomineer.get_DomineerId(), defaultDomineer.get_Level()));
			combatAvatar.getSkills().add(new SkillData(defaultDomineer.get_DomineerId(), defaultDomineer.get_Level()));
		}

		int count = avatarConf.Get_avatarDefaultSkillIdsCount();
		for (int i = 0; i < count; i++)
		{
			int skillId = avatarConf.Get_avatarDefaultSkillIdsByIndex(i);
			avatarParam.skills.Add(new AttributeCalculator.Skill(skillId, 1));
			combatAvatar.getSkills().add(new SkillData(skillId, 1));
		}

		int compositeSkillId = avatarConf.get_compositeSkillId();
		if (compositeSkillId != 0)
		{
			AvatarConfig.Avatar avatarCfg = cd.get_AvatarConfig().GetAvatarById(combatAvatar.getResourceId());
			if (avatarCfg != null)
			{
				int compositeSkillLevel = avatarCfg.GetCompositeSkillLevelByBreakThroughLevel(combatAvatar.getBreakThrough());
				if (compositeSkillLevel > 0)
				{
					avatarParam.skills.Add(new AttributeCalculator.Skill(compositeSkillId, compositeSkillLevel));
					combatAvatar.getSkills().add(new SkillData(compositeSkillId, compositeSkillLevel));
				}
			}
		}

		// The facade illusion id set from illusionDB earlier selects the illusion's dan
		// attributes, each recorded at level 1.
		if (combatAvatar.illusionId != 0)
		{
			IllusionConfig.Illusion illusionCfg = cd.get_IllusionConfig().GetIllusionById(combatAvatar.illusionId);
			if (illusionCfg != null)
			{
				for (int i = 0; i < illusionCfg.Get_DanAttributeIdsCount(); i++)
				{
					int danAttributeId = illusionCfg.Get_DanAttributeIdsByIndex(i);
					DanConfig.DanAttribute danAttribute = cd.get_DanConfig().GetDanAttributeById(danAttributeId);
					if (danAttribute != null)
					{
						combatAvatar.danAttriHolders.add(new DanAttriHolder(1, danAttribute));
					}
				}
			}
		}

		List_1 attributeList = cd.get_AttributeCalculator().CalculateAvatarAttributes(avatarParam, cheerAvatars, cheerAndBattleAvatarIds);

		PropertyModifierSet modifierSet = null;
		// The set is chosen from the stand position set above, which falls back to the location
		// id when -1 was passed.
		if (Position.isFront(combatAvatar.getBattlePosition()))
		{
			modifierSet = propertyModifierSetFront;
		} else
		{
			modifierSet = propertyModifierSetBack;
		}

		// When no set was supplied for the chosen side, the calculated list is stored as it is.
		if (modifierSet != null)
		{
			attributeList = cd.get_AttributeCalculator().ApplyPropertyModifiers(attributeList, modifierSet, true);
		}

		combatAvatar.setAttributeByList_1(attributeList);

		return combatAvatar;
	}

	/**
	 * Builds the hired diner from the DinerConfig avatar slice rather than from owned avatar data.
	 * Resource id, level, breakthrough, meridians and domineering skills come from config, and
	 * experience is 0. Illusions and the items placed in the hire slot still come from the player.
	 */
	private static CombatAvatarData loadCombatDiner(PlayerNode playerNode, int dinerId, ConfigDatabase cd, int positionId, int clientBattlePositon,
			List_1 cheerAvatars, List_1 cheerAndBattleAvatarIds)
	{
		CombatAvatarData combatAvatar = new CombatAvatarData();
		combatAvatar.setAvatarType(1);
		DinerConfig.Diner dinerCfg = cd.get_DinerConfig().GetDinerById(dinerId);
		DinerConfig.AvatarSlice avatarSliceCfg = dinerCfg.get_AvatarSlice();

		combatAvatar.setResourceId(avatarSliceCfg.get_AvatarId());
		combatAvatar.initializeBaseAttribute(cd);

		LevelAttribute levelAttribute = new LevelAttribute();
		levelAttribute.setLevel(avatarSliceCfg.get_AvatarLevel());
		levelAttribute.setExperience(0);
		combatAvatar.setLevelAttribute(levelAttribute);

		combatAvatar.setBreakThrough(avatarSliceCfg.get_BreakThroughLevel());

		IllusionData illusionData = playerNode.getPlayerInfo().getIllusionData();

		Position position = playerNode.getPlayerInfo().getPositionData().getPositions().get(positionId);
		int battlePositon = -1;
		if (clientBattlePositon == -1) // 没传位置，则使用阵容中的站位
		{
			// Example: with -1 and employ location id 6, the diner stands at
			// position.getBattlePositon(6).
			battlePositon = position.getBattlePositon(position.getEmployLocationId());
		} else
		{
			battlePositon = clientBattlePositon;
		}
		combatAvatar.setBattlePosition(battlePositon);

		AssetDescConfig.AssetDesc descConfig = cd.get_AssetDescConfig().GetAssetDescById(avatarSliceCfg.get_AvatarId());
		if (descConfig == null)
		{
			logger.error("loadCombatAvatar descConfig == null ResourceId: {}", avatarSliceCfg.get_AvatarId());
		} else
		{
			String displayName = descConfig.get_name();
			combatAvatar.setDisplayName(displayName);
		}

		// avatar国家
		AvatarConfig.Avatar avatarConf = cd.get_AvatarConfig().GetAvatarById(avatarSliceCfg.get_AvatarId());
		combatAvatar.setCountryType(avatarConf.get_countryType());

		AttributeCalculator.Avatar avatarParam = new AttributeCalculator.Avatar(avatarSliceCfg.get_AvatarId(), avatarSliceCfg.get_AvatarLevel(), avatarSliceCfg.get_BreakThroughLevel(), battlePositon);
		combatAvatar.illusionId = illusionData.getUseFacadeIllusionId(avatarSliceCfg.get_AvatarId());
		avatarParam.illusionId = illusionData.getUseAttrIllusionId(avatarSliceCfg.get_AvatarId());

		// Each MeridiansMap tuple's value is the buff id whose modifiers are added; the key is not
		// read.
		for (int i = 0; i < avatarSliceCfg.Get_MeridiansMapCount(); i++)
		{
			DinerConfig.ItemTuple itemTuple = avatarSliceCfg.Get_MeridiansMapByIndex(i);
			int buffId = itemTuple.get_Value();
			List_1 modifierList = MeridianMgr.getMeridianPropertyModifiers(cd, buffId);
			avatarParam.meridians.Add(new AttributeCalculator.Meridian(modifierList));
		}

		// Items are matched against the employ location id instead of a location found by guid, so
		// whatever is placed in the hire slot is applied to the diner.
		for (Map.Entry<Guid, Location> entry : position.getLocations().entrySet())
		{
			Location temp = entry.getValue();
			if (temp.getLocationId() == position.getEmployLocationId())
			{
				if (ItemType.isEquipment(temp.getResourceId()))
				{
					Equipment equip = EquipmentMgr.getEquipment(temp.getGuid(), playerNode);
					avatarParam.equipments.Add(new AttributeCalculator.Equipment(equip.getResourceId(), equip.getLevel(), equip.getBreakthoughtLevel()));
					combatAvatar.getEquipments().add(new EquipmentData(equip.getResourceId(), equip.getBreakthoughtLevel()));
				} else if (ItemType.isDan(temp.getResourceId()))
				{
					Dan dan = DanMgr.getDan(temp.getGuid(), playerNode);
					for (int danAttributeGroupId : dan.getAttributes())
					{
						DanConfig.DanAttributeGroup danAttributeGroup = cd.get_DanConfig().GetDanAttributeGroup(danAttributeGroupId);
						if (danAttributeGroup == null)
						{
							continue;
						}
						for (int j = 0; j < danAttributeGroup.Get_AttributeIdsCount(); j++)
						{
							int danAttributeId = danAttributeGroup.Get_AttributeIdsByIndex(j);
							DanConfig.DanAttribute danAttribute = cd.get_DanConfig().GetDanAttributeById(danAttributeId);
							if (danAttribute != null)
							{
								combatAvatar.danAttriHolders.add(new DanAttriHolder(dan.getLevel(), danAttribute));
							}
						}
					}
				} else if (ItemType.isSkill(temp.getResourceId()))
				{
					Skill skill = SkillMgr.getSkill(temp.getGuid(), playerNode);
					avatarParam.skills.Add(new AttributeCalculator.Skill(skill.getResourceId(), skill.getLevel()));
				} else if (ItemType.isBeast(temp.getResourceId()))
				{
					Beast beast = BeastMgr.getBeast(temp.getGuid(), playerNode);
					GuardBeastData guardBeastData = GuardBeastData.CreateGuardBeastData(cd, beast.getResourceId(), beast.getBreakthoughtLevel(), beast.getLevel(),
							BeastMgr.getBeastPartAttributeIds(beast, cd));
					avatarParam.guildBeastInfo = guardBeastData.guardBeastParam;
					combatAvatar.guardBeastData = guardBeastData;
				}
			}
		}

		// Domineering tuples give the skill id as key and the level as value. No country default
		// is added, even when the map is empty.
		for (int i = 0; i < avatarSliceCfg.Get_DomineeringMapCount(); i++)
		{
			DinerConfig.ItemTuple itemTuple = avatarSliceCfg.Get_DomineeringMapByIndex(i);
			avatarParam.skills.Add(new AttributeCalculator.Skill(itemTuple.get_Key(), itemTuple.get_Value()));
			combatAvatar.getSkills().add(new SkillData(itemTuple.get_Key(), itemTuple.get_Value()));
		}
		int count = avatarConf.Get_avatarDefaultSkillIdsCount();
		for (int i = 0; i < count; i++)
		{
			int skillId = avatarConf.Get_avatarDefaultSkillIdsByIndex(i);
			avatarParam.skills.Add(new AttributeCalculator.Skill(skillId, 1));
			combatAvatar.getSkills().add(new SkillData(skillId, 1));
		}

		// Composite skill handling is the same as for owned avatars, driven by the breakthrough
		// level from the slice.
		int compositeSkillId = avatarConf.get_compositeSkillId();
		if (compositeSkillId != 0)
		{
			AvatarConfig.Avatar avatarCfg = cd.get_AvatarConfig().GetAvatarById(combatAvatar.getResourceId());
			if (avatarCfg != null)
			{
				int compositeSkillLevel = avatarCfg.GetCompositeSkillLevelByBreakThroughLevel(combatAvatar.getBreakThrough());
				if (compositeSkillLevel > 0)
				{
					avatarParam.skills.Add(new AttributeCalculator.Skill(compositeSkillId, compositeSkillLevel));
					combatAvatar.getSkills().add(new SkillData(compositeSkillId, compositeSkillLevel));
				}
			}
		}

		if (combatAvatar.illusionId != 0)
		{
			IllusionConfig.Illusion illusionCfg = cd.get_IllusionConfig().GetIllusionById(combatAvatar.illusionId);
			if (illusionCfg != null)
			{
				for (int i = 0; i < illusionCfg.Get_DanAttributeIdsCount(); i++)
				{
					int danAttributeId = illusionCfg.Get_DanAttributeIdsByIndex(i);
					DanConfig.DanAttribute danAttribute = cd.get_DanConfig().GetDanAttributeById(danAttributeId);
					if (danAttribute != null)
					{
						combatAvatar.danAttriHolders.add(new DanAttriHolder(1, danAttribute));
					}
				}
			}
		}

		// The shared cheer and id lists are used unchanged, so the diner is calculated against the
		// same partners as the fielded avatars.
		List_1 attributeList = cd.get_AttributeCalculator().CalculateAvatarAttributes(avatarParam, cheerAvatars, cheerAndBattleAvatarIds);

		combatAvatar.setAttributeByList_1(attributeList);

		return combatAvatar;
	}

	/**
	 * Mirror counterpart of loadCombatDiner. The diner config comes from the hired diner proto's
	 * id, and the combat guid from its avatar guid. Illusions are read from illusionDB, and items
	 * from the mirror's location lists, matched on the hire slot's location id.
	 */
	private static CombatAvatarData loadCombatDinerForWolfPlayer(DBProtocolsForServer.MirrorPlayerDB wolfPlayerDBProto, CommonProtocols.Location locationProto, CommonProtocols.HiredDiner hireDinerProto,
			DBProtocolsForServer.IllusionDB illusionDB, int clientBattlePositon, ConfigDatabase cd, List_1 cheerAvatars, List_1 cheerAndBattleAvatarIds,
			PropertyModifierSet propertyModifierSetFront, PropertyModifierSet propertyModifierSetBack)
	{
		CombatAvatarData combatAvatar = new CombatAvatarData();
		combatAvatar.setAvatarType(1);
		DinerConfig.Diner dinerCfg = cd.get_DinerConfig().GetDinerById(hireDinerProto.getDinerId());
		DinerConfig.AvatarSlice avatarSliceCfg = dinerCfg.get_AvatarSlice();
		combatAvatar.setGuid(Guid.genNewGuid(hireDinerProto.getAvatarGuid()));
		combatAvatar.setResourceId(avatarSliceCfg.get_AvatarId());
		combatAvatar.initializeBaseAttribute(cd);

		LevelAttribute levelAttribute = new LevelAttribute();
		levelAttribute.setLevel(avatarSliceCfg.get_AvatarLevel());
		levelAttribute.setExperience(0);
		combatAvatar.setLevelAttribute(levelAttribute);
		combatAvatar.setBreakThrough(avatarSliceCfg.get_BreakThroughLevel());
		combatAvatar.setIllusionId(IllusionUtil.getUseFacadeIllusionIdFromProto(avatarSliceCfg.get_AvatarId(), illusionDB));

		// Example: hire slot at location 6 with clientBattlePositon -1 stands at 6; any other
		// value replaces it.
		int battlePositon = locationProto.getLocationId();
		if (clientBattlePositon != -1)// 传了位置过来
		{
			combatAvatar.setBattlePosition(clientBattlePositon);
		} else
		{
			combatAvatar.setBattlePosition(battlePositon);
		}

		AssetDescConfig.AssetDesc descConfig = cd.get_AssetDescConfig().GetAssetDescById(avatarSliceCfg.get_AvatarId());
		if (descConfig == null)
		{
			logger.error("loadCombatAvatar descConfig == null ResourceId: {}", avatarSliceCfg.get_AvatarId());
		} else
		{
			String displayName = descConfig.get_name();
			combatAvatar.setDisplayName(displayName);
		}

		// avatar国家
		AvatarConfig.Avatar avatarConf = cd.get_AvatarConfig().GetAvatarById(avatarSliceCfg.get_AvatarId());
		combatAvatar.setCountryType(avatarConf.get_countryType());

		AttributeCalculator.Avatar avatarParam = new AttributeCalculator.Avatar(avatarSliceCfg.get_AvatarId(), avatarSliceCfg.get_AvatarLevel(), avatarSliceCfg.get_BreakThroughLevel(),
				combatAvatar.getBattlePosition());
		avatarParam.illusionId = IllusionUtil.getUseAttrIllusionIdFromProto(avatarSliceCfg.get_AvatarId(), illusionDB);

		// Meridians come from the diner config's buff ids here, not from proto modifiers as for
		// mirrored avatars.
		for (int i = 0; i < avatarSliceCfg.Get_MeridiansMapCount(); i++)
		{
			DinerConfig.ItemTuple itemTuple = avatarSliceCfg.Get_MeridiansMapByIndex(i);
			int buffId = itemTuple.get_Value();
			List_1 modifierList = MeridianMgr.getMeridianPropertyModifiers(cd, buffId);
			avatarParam.meridians.Add(new AttributeCalculator.Meridian(modifierList));
		}

		// The same four item scans as loadCombatAvatarForWolfPlayer, keyed by the hire slot's
		// location id.
		for (int i = 0; i < wolfPlayerDBProto.getPosition().getEquipLocationsCount(); i++)
		{
			if (locationProto.getLocationId() == wolfPlayerDBProto.getPosition().getEquipLocations(i).getLocationId())
			{
				CommonProtocols.Location tempLocation = wolfPlayerDBProto.getPosition().getEquipLocations(i);
				CommonProtocols.Equipment equipProto = EquipmentMgr.getEquipment(wolfPlayerDBProto.getEquipmentsList(), tempLocation.getGuid());
				avatarParam.equipments.Add(new AttributeCalculator.Equipment(equipProto.getResourceId(), equipProto.getLevelAttrib().getLevel(), equipProto.getBreakthoughtLevel()));

				combatAvatar.getEquipments().add(new EquipmentData(equipProto.getResourceId(), equipProto.getBreakthoughtLevel()));
			}
		}

		for (int i = 0; i < wolfPlayerDBProto.getPosition().getDanLocationsCount(); i++)
		{
			if (locationProto.getLocationId() == wolfPlayerDBProto.getPosition().getDanLocations(i).getLocationId())
			{
				CommonProtocols.Location tempLocation = wolfPlayerDBProto.getPosition().getDanLocations(i);
				DBProtocolsForServer.DanDB dan = DanMgr.getDan(wolfPlayerDBProto.getDansList(), tempLocation.getGuid());
				for (int danAttributeGroupId : dan.getAttributeIdsList())
				{
					DanConfig.DanAttributeGroup danAttributeGroup = cd.get_DanConfig().GetDanAttributeGroup(danAttributeGroupId);
					if (danAttributeGroup == null)
					{
						continue;
					}
					for (int j = 0; j < danAttributeGroup.Get_AttributeIdsCount(); j++)
					{
						int danAttributeId = danAttributeGroup.Get_AttributeIdsByIndex(j);
						DanConfig.DanAttribute danAttribute = cd.get_DanConfig().GetDanAttributeById(danAttributeId);
						if (danAttribute != null)
						{
							combatAvatar.danAttriHolders.add(new DanAttriHolder(dan.getLevel(), danAttribute));
						}
					}
				}
			}
		}

		for (int i = 0; i < wolfPlayerDBProto.getPosition().getBeastLocationsCount(); i++)
		{
			if (locationProto.getLocationId() == wolfPlayerDBProto.getPosition().getBeastLocations(i).getLocationId())
			{
				CommonProtocols.Location tempLocation = wolfPlayerDBProto.getPosition().getBeastLocations(i);
				DBProtocolsForServer.BeastDB beastDB = BeastMgr.getBeast(wolfPlayerDBProto.getBeastDBsList(), tempLocation.getGuid());

				GuardBeastData guardBeastData = GuardBeastData.CreateGuardBeastData(cd, beastDB.getResourceId(), beastDB.getBreakthoughtLevel(), beastDB.getLevel(),
						BeastMgr.getBeastPartAttributeIds(beastDB, cd));
				avatarParam.guildBeastInfo = guardBeastData.guardBeastParam;
				combatAvatar.guardBeastData = guardBeastData;
			}
		}

		for (int i = 0; i < wolfPlayerDBProto.getPosition().getSkillLocationsCount(); i++)
		{
			if (locationProto.getLocationId() == wolfPlayerDBProto.getPosition().getSkillLocations(i).getLocationId())
			{
				CommonProtocols.Location tempLocation = wolfPlayerDBProto.getPosition().getSkillLocations(i);
				CommonProtocols.Skill skillProto = SkillMgr.getSkill(wolfPlayerDBProto.getSkillsList(), tempLocation.getGuid());
				avatarParam.skills.Add(new AttributeCalculator.Skill(skillProto.getResourceId(), skillProto.getLevelAttrib().getLevel()));
			}
		}

		// Domineering comes from config only: key is the skill id, value the level, with no
		// country default.
		for (int i = 0; i < avatarSliceCfg.Get_DomineeringMapCount(); i++)
		{
			DinerConfig.ItemTuple itemTuple = avatarSliceCfg.Get_DomineeringMapByIndex(i);
			avatarParam.skills.Add(new AttributeCalculator.Skill(itemTuple.get_Key(), itemTuple.get_Value()));
			combatAvatar.getSkills().add(new SkillData(itemTuple.get_Key(), itemTuple.get_Value()));
		}

		int count = avatarConf.Get_avatarDefaultSkillIdsCount();
		for (int i = 0; i < count; i++)
		{
			int skillId = avatarConf.Get_avatarDefaultSkillIdsByIndex(i);
			avatarParam.skills.Add(new AttributeCalculator.Skill(skillId, 1));
			combatAvatar.getSkills().add(new SkillData(skillId, 1));
		}

		int compositeSkillId = avatarConf.get_compositeSkillId();
		if (compositeSkillId != 0)
		{
			AvatarConfig.Avatar avatarCfg = cd.get_AvatarConfig().GetAvatarById(combatAvatar.getResourceId());
			if (avatarCfg != null)
			{
				int compositeSkillLevel = avatarCfg.GetCompositeSkillLevelByBreakThroughLevel(combatAvatar.getBreakThrough());
				if (compositeSkillLevel > 0)
				{
					avatarParam.skills.Add(new AttributeCalculator.Skill(compositeSkillId, compositeSkillLevel));
					combatAvatar.getSkills().add(new SkillData(compositeSkillId, compositeSkillLevel));
				}
			}
		}

		if (combatAvatar.illusionId != 0)
		{
			IllusionConfig.Illusion illusionCfg = cd.get_IllusionConfig().GetIllusionById(combatAvatar.illusionId);
			if (illusionCfg != null)
			{
				for (int i = 0; i < illusionCfg.Get_DanAttributeIdsCount(); i++)
				{
					int danAttributeId = illusionCfg.Get_DanAttributeIdsByIndex(i);
					DanConfig.DanAttribute danAttribute = cd.get_DanConfig().GetDanAttributeById(danAttributeId);
					if (danAttribute != null)
					{
						combatAvatar.danAttriHolders.add(new DanAttriHolder(1, danAttribute));
					}
				}
			}
		}

		List_1 attributeList = cd.get_AttributeCalculator().CalculateAvatarAttributes(avatarParam, cheerAvatars, cheerAndBattleAvatarIds);

		PropertyModifierSet modifierSet = null;
		// Chosen from the stand position set above, as in loadCombatAvatarForWolfPlayer.
		if (Position.isFront(combatAvatar.getBattlePosition()))
		{
			modifierSet = propertyModifierSetFront;
		} else
		{
			modifierSet = propertyModifierSetBack;
		}

		// When no set was supplied for the diner's side, the calculated list is stored as it is.
		if (modifierSet != null)
		{
			attributeList = cd.get_AttributeCalculator().ApplyPropertyModifiers(attributeList, modifierSet, true);
		}

		combatAvatar.setAttributeByList_1(attributeList);

		return combatAvatar;
	}
}
