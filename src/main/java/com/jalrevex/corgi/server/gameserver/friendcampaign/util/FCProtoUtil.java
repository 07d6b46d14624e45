/*
 * Builds protobuf messages for a friend-campaign lineup: a MirrorPlayerDB snapshot of one of a
 * real player's positions, and a Player message for a robot from config. The snapshot keeps only
 * the avatars, equipment, dans, beasts and skills that FCUtil.isOnPosition places on the requested
 * position. It then adds that position and every hired diner, each one both as an avatar and as a
 * HiredDiner entry. The robot message puts each NPC avatar on a single position whose id comes
 * from GetDefaultPosition(0), linking avatar and slot through the Guid in each Location.
 */
package com.jalrevex.corgi.server.gameserver.friendcampaign.util;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.DinerConfig;
import ClientServerCommon.Npc;
import ClientServerCommon.NpcConfig;
import ClientServerCommon.RobotConfig;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.beast.data.Beast;
import com.jalrevex.corgi.server.gameserver.dan.data.Dan;
import com.jalrevex.corgi.server.gameserver.diner.data.Diner;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.Map;

public class FCProtoUtil
{

    /**
     * Each collection is filtered with the same isOnPosition test, and items are added in the
     * order their collections return them. positionId must be a key of the position map, because
     * the lookup below is used without a null check.
     */
    public static DBProtocolsForServer.MirrorPlayerDB toFriendPositionDBProtoBuffer(PlayerNode playerNode, int positionId, ConfigDatabase cd)
    {
        DBProtocolsForServer.MirrorPlayerDB.Builder playerPositionDB = DBProtocolsForServer.MirrorPlayerDB.newBuilder();
        playerPositionDB.setPlayerId(playerNode.getPlayerId());
        playerPositionDB.setName(playerNode.getGamePlayer().getFixName());
        playerPositionDB.setLevel(playerNode.getGamePlayer().getLevel());

        for (Avatar myAvatar : playerNode.getPlayerInfo().getAvatarData().getAvatars())
        {
            if (FCUtil.isOnPosition(playerNode, myAvatar.getGuid(), positionId))
            {
                playerPositionDB.addAvatars(myAvatar.toProtoBuffer(playerNode, cd));
            }
        }

        for (Equipment myEquipment : playerNode.getPlayerInfo().getEquipData().getEquips())
        {
            if (FCUtil.isOnPosition(playerNode, myEquipment.getGuid(), positionId))
            {
                playerPositionDB.addEquipments(myEquipment.toProtoBuffer());
            }
        }

        for (Dan myDan : playerNode.getPlayerInfo().getDanData().getDans())
        {
            if (FCUtil.isOnPosition(playerNode, myDan.getGuid(), positionId))
            {
                playerPositionDB.addDans(myDan.toDBProtoBuf());
            }
        }

        for (Beast myBeast : playerNode.getPlayerInfo().getBeastData().getBeasts().values())
        {
            if (FCUtil.isOnPosition(playerNode, myBeast.getGuid(), positionId))
            {
                playerPositionDB.addBeastDBs(myBeast.toDBProtoBuf());
            }
        }

        for (Skill mySkill : playerNode.getPlayerInfo().getSkillData().getSkills())
        {
            if (FCUtil.isOnPosition(playerNode, mySkill.getGuid(), positionId))
            {
                playerPositionDB.addSkills(mySkill.toProtoBuffer());
            }
        }

        playerPositionDB.setPosition(playerNode.getPlayerInfo().getPositionData().getPositions().get(positionId).toProtoBuffer(playerNode));

        // Diners are not filtered by position: every diner in every group of the diner map is
        // included. Each one gets a fresh Avatar built from the diner, and the HiredDiner entry
        // carries that diner's avatar Guid. The diner id must exist in DinerConfig, since its
        // state is read without a check.
        CommonProtocols.HireDinerData.Builder hiredDinerDataBuilder = CommonProtocols.HireDinerData.newBuilder();
        DinerConfig cfgDiner = cd.get_DinerConfig();
        for (Map.Entry<Integer, ArrayList<Diner>> diners : playerNode.getPlayerInfo().getDinerInfoData().getDinerData().getDiners().entrySet())
        {
            for (Diner diner : diners.getValue())
            {
                Avatar avatar = new Avatar();
                CommonProtocols.Avatar avatarProto = avatar.toProtoBuffer(cd, diner);
                playerPositionDB.addAvatars(avatarProto);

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
        playerPositionDB.setHireDinerData(hiredDinerDataBuilder);

        return playerPositionDB.build();
    }

    /**
     * A null robot gives null. Otherwise the level comes from the robot, and the name is looked up
     * in nameMgr by the robot's id.
     */
    public static CommonProtocols.Player genPlayerProtoByRobot(ConfigDatabase cd, RobotConfig.Robot robot)
    {
        if (robot == null)
        {
            return null;
        }

        CommonProtocols.Player.Builder playerBuilder = CommonProtocols.Player.newBuilder();

        CommonProtocols.LevelAttrib.Builder levelAttributeBuilder = CommonProtocols.LevelAttrib.newBuilder();
        levelAttributeBuilder.setLevel(robot.get_level());
        playerBuilder.setLevelAttrib(levelAttributeBuilder.build());

        playerBuilder.setName(ServerDataGS.nameMgr.findRobPlayerNameById(robot.get_robetId()));

        CommonProtocols.PositionData.Builder positionDataBuilder = CommonProtocols.PositionData.newBuilder();
        // The same id serves as the master position id, as the position's own id and as the
        // positionId of every location, so all NPCs land on this one position.
        int masterPositionId = cd.get_PositionConfig().GetDefaultPosition(0);
        positionDataBuilder.setMasterPositionId(masterPositionId);
        CommonProtocols.Position.Builder positionBuilder = CommonProtocols.Position.newBuilder();
        positionBuilder.setPositionId(masterPositionId);

        Npc npc = null;

        // Each NPC gets a newly generated avatar, with its breakthrough level and level set from
        // its NpcConfig entry. Both the location id and the show-location id are the NPC's battle
        // position, and the Guid ties the Location to the avatar added just before it.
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

        // The position is added only after the loop, so it holds every NPC location; a robot with
        // no NPCs still gets one empty position.
        positionDataBuilder.addPositions(positionBuilder.build());

        playerBuilder.setPositionData(positionDataBuilder.build());

        return playerBuilder.build();
    }
}
