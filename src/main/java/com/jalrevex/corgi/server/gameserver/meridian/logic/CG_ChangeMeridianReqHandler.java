/*
 * Handles a client request to roll a random buff on one meridian of one avatar. Under the player
 * lock it runs a chain of checks: the player is loaded, feature 23 is open, the player level is
 * high enough, the avatar and its config exist, the meridian belongs to the avatar's quality
 * level, the avatar level is high enough and the prerequisite meridian is present. It then rolls a
 * buff through MeridianMgr, checks and charges the cost tier for the meridian's roll count, stores
 * the record and recomputes power. A failed check only sets errorCode, and one
 * GC_ChangeMeridianRes reply is sent after the lock is released. On activation the rolled buff
 * goes to the saved slot; otherwise it goes to the unsaved slot, which CG_SaveMeridianReqHandler
 * later keeps or discards.
 */
package com.jalrevex.corgi.server.gameserver.meridian.logic;

import ClientServerCommon.AvatarConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MeridianConfig;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.avatar.data.AvatarMgr;
import com.jalrevex.corgi.server.gameserver.avatar.data.Card;
import com.jalrevex.corgi.server.gameserver.meridian.data.Meridian;
import com.jalrevex.corgi.server.gameserver.meridian.data.MeridianMgr;
import com.jalrevex.corgi.server.gameserver.meridian.data.PropertyModifier;
import com.jalrevex.gamedata.player.PlayerAttributeMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.genplayer.PowerMgr;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import system.Collections.Generic.List_1;

/**
 * Holds no state apart from the shared logger; all per-request values are locals of
 * handleClientMessage.
 */
public class CG_ChangeMeridianReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_ChangeMeridianReqHandler.class);

    /**
     * On a normal exit it sends one reply and returns TERMINAL; errorCode carries the outcome,
     * including on success.
     */
    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        // 获取接收到的协议消息
        GameProtocolsForClient.CG_ChangeMeridianReq protocol = (GameProtocolsForClient.CG_ChangeMeridianReq)message.getProtoBufMessage();

        // Registers the request's callback and the shared transmitter with the base handler before
        // any work is done.
        super.setExceptionCallbackForClient(protocol.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        // 创建回复协议
        GameProtocolsForClient.GC_ChangeMeridianRes.Builder resultProtocol = GameProtocolsForClient.GC_ChangeMeridianRes.newBuilder();
        // The reply Protocol is created with this fixed code up front but filled in only at the
        // end, after the lock is released.
        Protocol sendProtocol = new Protocol(196629);
        resultProtocol.setCallback(protocol.getCallback());

        int playerId = sender.getClientUID().getPlayerID();
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        int meridianId = protocol.getMeridianId();
        String avatarGuid = protocol.getAvatarGuid();
        // errorCode
        int errorCode = 1245205;

        // errorCode starts at the value kept when every check passes; each failing branch below
        // overwrites it and skips the rest, so the first failed check decides the result.
        logger.info("recv CG_ChangeMeridianReq, playerId = {}", playerId);
        {
            // The lock is taken before the try block so the finally block only releases a lock
            // this request holds; everything that reads or changes playerNode runs while it is
            // held.
            ServerDataGS.playerManager.lockPlayer(playerId);

            try
            {
                // get playerNode
                PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
                // Both the node and its player info are needed because the meridian data is
                // reached through getPlayerInfo() further down.
                if (null == playerNode || null == playerNode.getPlayerInfo())
                {
                    logger.warn("get playerInfo failed, playerId = {}", playerId);
                    errorCode = 2293781;
                }
                // 功能开发还没到
                else if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 23))
                {
                    // The feature-open check for id 23 and the player-level requirement for the
                    // same id are tested separately, each with its own code.
                    errorCode = 11730965;
                }
                else if (playerNode.getGamePlayer().getLevel() < cd.get_LevelConfig().GetPlayerLevelByOpenFunciton(23))
                {
                    logger.warn("low playerLevel, playerlevel= {}", playerNode.getGamePlayer().getLevel());
                    errorCode = 9633813;
                }
                else
                {
                    // get avatar
                    Avatar avatar = AvatarMgr.getAvatar(Guid.genNewGuid(avatarGuid), playerNode);
                    // The avatar is looked up by the GUID string the client sent; a lookup that
                    // finds nothing ends the request with its own code.
                    if (null == avatar)
                    {
                        logger.warn("get avatar failed, playerId = {}", playerId);
                        errorCode = 3342357;
                    }
                    else
                    {
                        int resourceId = avatar.getResourceId();
                        // The avatar config, found by resource id, supplies the quality level that
                        // selects which meridian setting applies.
                        AvatarConfig.Avatar avatarCfg = cd.get_AvatarConfig().GetAvatarById(resourceId);
                        if (null == avatarCfg)
                        {
                            logger.warn("avatar cfg == null , resourceId = {}", resourceId);
                            errorCode = 4390933;
                        }
                        else
                        {
                            int qualityLevel = avatarCfg.get_qualityLevel();
                            MeridianConfig.MeridianConfigSetting meridianConfigSetting =
                                cd.get_MeridianConfig().GetMeridianConfigSettingByQualityLevel(qualityLevel);
                            if (null == meridianConfigSetting)
                            {
                                logger.warn("meridianConfigSet  == null , qualityLevel = {}", qualityLevel);
                                errorCode = 5439509;
                            }
                            else if (meridianId == 0)
                            {
                                // A meridian id of 0 is rejected before the group scan; 0 is also
                                // the preMeridianId value that means no prerequisite further down.
                                logger.warn("parm error ,meridianId = {}", meridianId);
                                errorCode = 6488085;
                            }
                            else
                            {
                                // 判断此章节是否属于这个品阶
                                boolean istheQualityLevelWithMeridian = false;
                                // Scans every group of this quality level's setting for the
                                // requested id. The inner break leaves only the meridian loop, so
                                // the flag is tested again to stop the group loop. Example: groups
                                // [[1,2],[3]] and meridianId 3 set the flag in the second group;
                                // meridianId 4 leaves it false and fails with the same code as
                                // meridianId 0.
                                for (int i = 0; i < meridianConfigSetting.get_meridianGroups().get_Count(); i++)
                                {
                                    MeridianConfig.MeridianGroup meridianGroupCfg = meridianConfigSetting.Get_meridianGroupsByIndex(i);
                                    for (int j = 0; j < meridianGroupCfg.get_meridians().get_Count(); j++)
                                    {
                                        MeridianConfig.Meridian meridianCfg = meridianGroupCfg.Get_meridiansByIndex(j);
                                        if (meridianCfg.get_id() == meridianId)
                                        {
                                            istheQualityLevelWithMeridian = true;
                                            break;
                                        }
                                    }
                                    if (istheQualityLevelWithMeridian)
                                        break;
                                }

                                if (!istheQualityLevelWithMeridian)
                                {
                                    logger.warn("parm error ,meridianId = {}", meridianId);
                                    errorCode = 6488085;
                                }
                                else
                                {
                                    // The group scan only proves membership, so the meridian
                                    // config is fetched again by id; its level, prerequisite, id
                                    // for the roll, costs and buffs are all read from this object.
                                    MeridianConfig.Meridian meridianCfg = cd.get_MeridianConfig().GetMeridianById(meridianId);
                                    if (null == meridianCfg)
                                    {
                                        logger.warn("meridianCfg cfg == null , meridianId = {}", meridianId);
                                        errorCode = 4390933;
                                    }
                                    else
                                    {
                                        int avatarLevel = avatar.getLevel();
                                        // The avatar's own level, not the player's, must reach the
                                        // meridian's level requirement.
                                        if (avatarLevel < meridianCfg.get_level())
                                        {
                                            logger.warn("low avatarLevel , avatarLevel = {},meridainId={}", avatarLevel, meridianId);
                                            errorCode = 7536661;
                                        }
                                        else
                                        {
                                            int preMeridianId = meridianCfg.get_preMeridianId();
                                            // The prerequisite counts as met once this avatar has
                                            // any stored record for it; that record's buff state
                                            // is not examined.
                                            if (preMeridianId != 0 && null == playerNode.getPlayerInfo().getMeridianData().getMeridian(preMeridianId, avatar))
                                            {
                                                errorCode = 12779541;
                                            }
                                            else
                                            {
                                                // buffId stays 0 when the avatar has no record for
                                                // this meridian yet; the current saved buff and the
                                                // meridian id are what randomBuff rolls from.
                                                int buffId = 0;
                                                Meridian meridianData = playerNode.getPlayerInfo().getMeridianData().getMeridian(meridianId, avatar);
                                                if (meridianData != null)
                                                    buffId = meridianData.getBuffId();
                                                int unsaveBuffId = MeridianMgr.randomBuff(buffId, meridianCfg.get_id(), cd);
                                                // A roll of 0 ends the request before any cost is
                                                // checked or any state is changed.
                                                if (unsaveBuffId == 0)
                                                {
                                                    errorCode = 4390933;
                                                }
                                                else
                                                {
                                                    CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
                                                    ArrayList<Cost> costs = new ArrayList<Cost>();
                                                    // isFirst marks an activation: it is true for a new
                                                    // record or for one whose saved and unsaved buffs
                                                    // are both 0. It chooses the slot for the new buff,
                                                    // the code used when the player can't pay and the
                                                    // log type.
                                                    boolean isFirst = false;
                                                    if (null == meridianData)
                                                    {
                                                        // The new record exists only in memory;
                                                        // replaceMeridian stores it only if the cost check
                                                        // below passes.
                                                        meridianData = new Meridian(meridianId);
                                                        meridianData.setTimes(0);
                                                        meridianData.setBuffId(0);
                                                        meridianData.setUnsavedBuffId(0);
                                                        isFirst = true;
                                                    }
                                                    if (meridianData.getBuffId() == 0 && meridianData.getUnsavedBuffId() == 0)//未激活
                                                    {
                                                        isFirst = true;
                                                    }

                                                    // 计算消耗
                                                    List_1 costsCfg = meridianCfg.GetCostsByMeridianTimes(meridianData.getTimes());
                                                    // The cost tier is chosen by the roll count read
                                                    // before addTimes further down, so a new record uses
                                                    // the tier for 0 times.
                                                    for (int i = 0; i < costsCfg.get_Count(); i++)
                                                    {
                                                        ClientServerCommon.Cost costCfg = (ClientServerCommon.Cost)costsCfg.get_Item(i);
                                                        Cost cost = new Cost(costCfg.get_id(), costCfg.get_count());
                                                        costs.add(cost);
                                                    }

                                                    // 通货不足判断
                                                    Cost costNotEnough = new Cost();
                                                    // This only checks the costs and charges nothing. On
                                                    // failure the missing item is written to
                                                    // costNotEnough and sent to the client, and the
                                                    // record, including a newly built one, is neither
                                                    // changed further nor stored. Separate codes
                                                    // distinguish failing to pay for an activation from
                                                    // failing to pay for a later roll.
                                                    if (!CostAndRewardManager.checkCosts(playerNode, costs, cd, 10500, costNotEnough))
                                                    {
                                                        crsForClient.setNotEnoughCost(costNotEnough);
                                                        if (isFirst == true)
                                                            errorCode = 8585237;
                                                        else
                                                            errorCode = 10682389;
                                                        resultProtocol.setCostAndRewardAndSync(crsForClient.toProtobuf());
                                                    }
                                                    else
                                                    {
                                                        // 第一次刷新，如果已保存的buff为0 则保存到已保存buff上。(也就是说没有替换之说)
                                                        if (isFirst)
                                                        {
                                                            // On activation the roll goes straight into the
                                                            // saved slot, so there is nothing to confirm. A
                                                            // later roll waits in the unsaved slot, replacing
                                                            // any earlier pending roll, until a save request
                                                            // keeps or discards it.
                                                            meridianData.setBuffId(unsaveBuffId);
                                                            meridianData.setUnsavedBuffId(0);
                                                        }
                                                        else
                                                        {
                                                            meridianData.setUnsavedBuffId(unsaveBuffId);
                                                        }
                                                        // The count rises only on a paid roll; the reply
                                                        // reports the raised value, and that value picks the
                                                        // cost tier for the next roll.
                                                        meridianData.addTimes();

                                                        // serialize
                                                        resultProtocol.setTimes(meridianData.getTimes());

                                                        // For a basic card the avatar is refreshed through
                                                        // AvatarMgr before the meridian record is stored.
                                                        if (Card.isBasicCard(playerNode, avatar))
                                                        {
                                                            AvatarMgr.updateAvatar(playerNode, avatar, true);
                                                        }

                                                        // Stores the changed record for this avatar before
                                                        // consumeCosts charges the same costs list that
                                                        // checkCosts approved.
                                                        MeridianMgr.replaceMeridian(meridianData, Guid.genNewGuid(avatarGuid), playerNode);

                                                        // 扣除消耗
                                                        CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
                                                        // The charge passes 10200 where the check passed
                                                        // 10500; the same list is then merged into the
                                                        // client sync so the client sees what was deducted.
                                                        CostAndRewardManager.consumeCosts(playerNode, costs, cd, 10200,
                                                            0, 0);
                                                        crsForCost.setCosts(costs);
                                                        crsForClient.megerCostAndRewardAndSync(crsForCost);
                                                        // The new buff's modifiers are sent whether it went
                                                        // to the saved or the unsaved slot, so the client
                                                        // can show the roll either way.
                                                        MeridianConfig.Buff buffNew = cd.get_MeridianConfig().GetBuffById(unsaveBuffId);
                                                        for (int i = 0; i < buffNew.get_modifierSet().Get_modifiersCount(); i++)
                                                        {
                                                            resultProtocol.addNewModifiers((new PropertyModifier(buffNew.get_modifierSet()
                                                                .Get_modifiersByIndex(i)).toProtoBuf()));
                                                        }
                                                        resultProtocol.setCostAndRewardAndSync(crsForClient.toProtobuf());
                                                        resultProtocol.setBuffId(unsaveBuffId);

                                                        // LOG
                                                        if (isFirst)
                                                        {
                                                            // The log type is 1 for an activation and 2 for a
                                                            // later roll.
                                                            BPUtil.xkjm(playerNode, avatar.getResourceId(), meridianId, 1);
                                                        }
                                                        else
                                                        {
                                                            BPUtil.xkjm(playerNode, avatar.getResourceId(), meridianId, 2);
                                                        }
                                                        // Power is recomputed for the whole player and the
                                                        // int cast drops the fraction, e.g. 1234.9 becomes
                                                        // 1234.
                                                        float power = PowerMgr.calPower(playerNode, cd);
                                                        PlayerAttributeMgr.setPlayerPower(playerNode, (int)power);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            finally
            {
                // Runs on every path out of the try block, so an exception inside the checks does
                // not leave the player locked.
                ServerDataGS.playerManager.unlockPlayer(playerId);
            }
        }

        // feedback result.
        resultProtocol.setResult(errorCode);
        resultProtocol.setCallback(protocol.getCallback());
        sendProtocol.setProtoBufMessage(resultProtocol.build());

        // 向用户发送回复协议
        ServerDataGS.transmitter.sendToClient(sender, sendProtocol);

        return HandlerAction.TERMINAL;
    }
}
