/*
 * Builds protobuf messages for the wolf smoke feature from live player state and from config.
 * toWolfDBProtoBuffer snapshots one position of a real player into a MirrorPlayerDB: the items
 * placed on that position plus every hired diner. genPlayerProtoByRobot fills the enemy player of
 * a query response from a robot's NPC config. The remaining helpers convert a WolfAvatar list and
 * a single config PropertyModifier into their protocol forms; WolfSmokeUtil.getWolfSmokeAddition
 * relies on the latter.
 */
package com.jalrevex.corgi.server.gameserver.wolfsmoke.util;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.DinerConfig;
import ClientServerCommon.Npc;
import ClientServerCommon.NpcConfig;
import ClientServerCommon.PropertyModifier;
import ClientServerCommon.RobotConfig;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.beast.data.Beast;
import com.jalrevex.corgi.server.gameserver.dan.data.Dan;
import com.jalrevex.corgi.server.gameserver.diner.data.Diner;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.friendcampaign.util.FCUtil;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.struct.WolfAvatar;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WolfProtoUtil
{
	/**
	 * The position is read from the player's position map by positionId, so the id must be a key
	 * there. Avatars, equipment, dans, beasts and skills all use the same filter: an entry is kept
	 * only when FCUtil.isOnPosition reports its guid on positionId.
	 */
	public static DBProtocolsForServer.MirrorPlayerDB toWolfDBProtoBuffer(ConfigDatabase cd, PlayerNode player, int positionId)
	{
		DBProtocolsForServer.MirrorPlayerDB.Builder playerBuilder = DBProtocolsForServer.MirrorPlayerDB.newBuilder();
		
		playerBuilder.setPlayerId(player.getPlayerId());
		playerBuilder.setName(player.getGamePlayer().getFixName());
		
		for (Avatar myAvatar : player.getPlayerInfo().getAvatarData().getAvatars())
		{
			if (FCUtil.isOnPosition(player, myAvatar.getGuid(), positionId))
			{
				playerBuilder.addAvatars(myAvatar.toProtoBuffer(player, cd));
			}
		}
		
		for (Equipment myEquipment : player.getPlayerInfo().getEquipData().getEquips())
		{
			if (FCUtil.isOnPosition(player, myEquipment.getGuid(), positionId))
			{
				playerBuilder.addEquipments(myEquipment.toProtoBuffer());
			}
		}
		
		for (Dan myDan : player.getPlayerInfo().getDanData().getDans())
		{
			if (FCUtil.isOnPosition(player, myDan.getGuid(), positionId))
			{
				playerBuilder.addDans(myDan.toDBProtoBuf());
			}
		}
		
		for (Beast myBeast : player.getPlayerInfo().getBeastData().getBeasts().values())
		{
			if (FCUtil.isOnPosition(player, myBeast.getGuid(), positionId))
			{
				playerBuilder.addBeastDBs(myBeast.toDBProtoBuf());
			}
		}
		
		for (Skill mySkill : player.getPlayerInfo().getSkillData().getSkills())
		{
			if (FCUtil.isOnPosition(player, mySkill.getGuid(), positionId))
			{
				playerBuilder.addSkills(mySkill.toProtoBuffer());
			}
		}
		
		playerBuilder.setPosition(player.getPlayerInfo().getPositionData().getPositions().get(positionId).toProtoBuffer(player));
		
		// Diners are not filtered by position. Every hired diner of the player is appended to the
		// avatar list and also gets a HiredDiner entry carrying its guid, its times, its quality
		// and the State from its DinerConfig entry.
		CommonProtocols.HireDinerData.Builder hiredDinerDataBuilder = CommonProtocols.HireDinerData.newBuilder();
		DinerConfig cfgDiner = cd.get_DinerConfig();
		for (Map.Entry<Integer, ArrayList<Diner>> diners : player.getPlayerInfo().getDinerInfoData().getDinerData().getDiners().entrySet())
		{
			for (Diner diner : diners.getValue())
			{
				// A throwaway Avatar instance converts the diner into an avatar message. The
				// HiredDiner built below links to that avatar through the same guid string.
				CommonProtocols.Avatar avatar = new Avatar().toProtoBuffer(cd, diner);
				playerBuilder.addAvatars(avatar);
				CommonProtocols.HiredDiner.Builder hiredDinerBuilder = CommonProtocols.HiredDiner.newBuilder();
				hiredDinerBuilder.setAvatarGuid(diner.getAvatarGuid().toString());
				hiredDinerBuilder.setDinerId(diner.getDinerId());
				hiredDinerBuilder.setEndTime(diner.getDeadLineTime());
				hiredDinerBuilder.setHireTime(diner.getLastHireOrRenewTime());
				hiredDinerBuilder.setState(cfgDiner.GetDinerById(diner.getDinerId()).get_State());
				hiredDinerBuilder.setQualityType(diner.getQualityType());
				hiredDinerDataBuilder.addHireDiners(hiredDinerBuilder);
			}
		}
		playerBuilder.setHireDinerData(hiredDinerDataBuilder);
		
		return playerBuilder.build();
	}
	
	/**
	 * Maps each WolfAvatar to its protocol form one to one and keeps the input order. The guid is
	 * sent as a string and LeftHP is copied as stored.
	 */
	public static List<CommonProtocols.WolfAvatar> genWolfAvatarProtoList(List<WolfAvatar> copyAvatars)
	{
		List<CommonProtocols.WolfAvatar> avatarProtos = new ArrayList<>();
		for (WolfAvatar copyAvatar : copyAvatars)
		{
			CommonProtocols.WolfAvatar.Builder builder = CommonProtocols.WolfAvatar.newBuilder();
			builder.setGuid(copyAvatar.getGuid().toString());
			builder.setResourceId(copyAvatar.getResourceId());
			builder.setLeftHP(copyAvatar.getLeftHP());
			avatarProtos.add(builder.build());
		}
		return avatarProtos;
	}
	
	/**
	 * Writes its result into the builder's enemy player rather than returning it. A null robot
	 * returns early and leaves builder unchanged.
	 */
	public static void genPlayerProtoByRobot(ConfigDatabase cd, RobotConfig.Robot robot, GameProtocolsForClient.GC_QueryWolfSmokeRes.Builder builder)
	{
		if (robot == null)
		{
			return;
		}
		
		CommonProtocols.Player.Builder playerBuilder = CommonProtocols.Player.newBuilder();
		CommonProtocols.LevelAttrib.Builder levelAttributeBuilder = CommonProtocols.LevelAttrib.newBuilder();
		levelAttributeBuilder.setLevel(robot.get_level());
		playerBuilder.setLevelAttrib(levelAttributeBuilder.build());
		playerBuilder.setName(ServerDataGS.nameMgr.findRobPlayerNameById(robot.get_robetId()));
		
		CommonProtocols.PositionData.Builder positionDataBuilder = CommonProtocols.PositionData.newBuilder();
		// All robot avatars go on a single position whose id is the config default returned for
		// argument 0. The same id is also set as the master position, so the enemy has exactly one
		// lineup.
		int masterPositionId = cd.get_PositionConfig().GetDefaultPosition(0);
		positionDataBuilder.setMasterPositionId(masterPositionId);
		CommonProtocols.Position.Builder positionBuilder = CommonProtocols.Position.newBuilder();
		positionBuilder.setPositionId(masterPositionId);
		
		Npc npc = null;
		// Each NPC in the robot config becomes one avatar, built from its NpcConfig entry's avatar
		// id, breakthrough level and level. It also gets one Location tied to that avatar's guid.
		// The NPC's battle position serves as both the real and the shown location id.
		for (int j = 0; j < robot.Get_npcsCount(); j++)
		{
			npc = robot.Get_npcsByIndex(j);
			NpcConfig.Npc npcCfg = cd.get_NpcConfig().GetNpcById(npc.get_npcId());
			
			Avatar avatar = Avatar.genNewAvatar(npcCfg.get_avatarId());
			avatar.setBreakthoughtLevel(npcCfg.get_breakthroughLevel());
			avatar.setLevel(npcCfg.get_level());
			
			playerBuilder.addAvatars(avatar.toProtoBuffer(npcCfg.get_traitType(), ""));
			
			CommonProtocols.Location.Builder locationBuilder = CommonProtocols.Location.newBuilder();
			locationBuilder.setGuid(avatar.getGuid().toString());
			locationBuilder.setPositionId(masterPositionId);
			locationBuilder.setRecourseId(avatar.getResourceId());
			locationBuilder.setLocationId(npc.get_battlePosition());
			locationBuilder.setShowLocationId(npc.get_battlePosition());
			positionBuilder.addAvatarLocations(locationBuilder.build());
		}
		
		positionDataBuilder.addPositions(positionBuilder.build());
		playerBuilder.setPositionData(positionDataBuilder.build());
		
		builder.setEnemyPlayer(playerBuilder.build());
	}
	
	/**
	 * Wraps the config modifier in the meridian data PropertyModifier only to reuse that class's
	 * toProtoBuf conversion.
	 */
	public static CommonProtocols.PropertyModifier propertyModifierToProtocolBuf(PropertyModifier propertyModifier)
	{
		com.jalrevex.corgi.server.gameserver.meridian.data.PropertyModifier tmpModifier = new com.jalrevex.corgi.server.gameserver.meridian.data.PropertyModifier(propertyModifier);
		return tmpModifier.toProtoBuf();
	}
}
