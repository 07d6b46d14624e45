/*
 * Handles a client's decision on a pending buff roll for one meridian of one avatar. Under the
 * player lock it checks that the player is loaded, feature 23 is open, the avatar exists, the
 * meridian id is nonzero and configured, the avatar has a record for that meridian and the record
 * holds a configured unsaved buff. If saveOrNot is true the unsaved buff replaces the saved one
 * and its modifiers are returned. In both cases the unsaved slot is cleared, the record is stored
 * and power is recomputed, and the reply carrying errorCode is sent after the lock is released.
 */
package com.jalrevex.corgi.server.gameserver.meridian.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MeridianConfig;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.avatar.data.AvatarMgr;
import com.jalrevex.corgi.server.gameserver.avatar.data.Card;
import com.jalrevex.corgi.server.gameserver.meridian.data.Meridian;
import com.jalrevex.corgi.server.gameserver.meridian.data.MeridianMgr;
import com.jalrevex.corgi.server.gameserver.meridian.data.PropertyModifier;
import com.jalrevex.gamedata.player.PlayerAttributeMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.genplayer.PowerMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_SaveMeridianReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_SaveMeridianReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        // 获取接收到的协议消息
        GameProtocolsForClient.CG_SaveMeridianReq protocol = (GameProtocolsForClient.CG_SaveMeridianReq)message.getProtoBufMessage();

        super.setExceptionCallbackForClient(protocol.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        // 创建回复协议
        GameProtocolsForClient.GC_SaveMeridianRes.Builder resultProtocol = GameProtocolsForClient.GC_SaveMeridianRes.newBuilder();
        Protocol sendProtocol = new Protocol(196631);
        resultProtocol.setCallback(protocol.getCallback());

        int playerId = sender.getClientUID().getPlayerID();
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

        int meridianId = protocol.getMeridianId();
        String avatarGuid = protocol.getAvatarGuid();
        // saveOrNot chooses between keeping the pending roll and discarding it; both paths clear
        // the pending slot.
        boolean saveOrNot = protocol.getSaveOrNot();
        // errorCode
        int errorCode = 1245207;

        // errorCode keeps its starting value only when every check passes; 11730965, 6488085 and
        // 4390933 are the same codes the change handler uses for the same failures.
        logger.info("recv CG_SaveMeridianReq, playerId = {}", playerId);
        {
            // The lock is taken before the try block so the finally block only releases a lock
            // this request holds.
            ServerDataGS.playerManager.lockPlayer(playerId);

            try
            {
                // get playerNode
                PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
                if (null == playerNode || null == playerNode.getPlayerInfo())
                {
                    logger.warn("get playerInfo failed, playerId = {}", playerId);
                    errorCode = 2293783;
                }
                else if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 23))
                {
                    // Only the feature-open check is made here; there is no player-level or
                    // avatar-level check as there is in the change handler.
                    errorCode = 11730965;
                }
                else
                {
                    // get avatar
                    Avatar avatar = AvatarMgr.getAvatar(Guid.genNewGuid(avatarGuid), playerNode);
                    if (null == avatar)
                    {
                        logger.warn("get avatar failed, playerId = {}", playerId);
                        errorCode = 3342359;
                    }
                    else if (meridianId == 0)
                    {
                        logger.warn("parm error ,meridianId = {}", meridianId);
                        errorCode = 6488085;
                    }
                    else
                    {
                        // 判断此周天是否合适
                        MeridianConfig.Meridian meridianCfg = cd.get_MeridianConfig().GetMeridianById(meridianId);
                        // The meridian config is used only to confirm that the id exists.
                        if (null == meridianCfg)
                        {
                            logger.warn("meridianCfg cfg == null , meridianId = {}", meridianId);
                            errorCode = 4390933;
                        }
                        else
                        {
                            // 判断此周天是否激活,或者已保存的周天是有效周天
                            Meridian meridian = playerNode.getPlayerInfo().getMeridianData().getMeridian(meridianId, avatar);
                            // There must be a stored record for this avatar; the change handler
                            // stores one on the first paid roll.
                            if (null == meridian)
                            {
                                logger.warn("avatar doesnot contains this meridian, meridianId = {}", meridianId);
                                errorCode = 6488087;
                            }
                            else if (meridian.getUnsavedBuffId() == 0)
                            {
                                // An unsaved id of 0 means no pending roll, for example right
                                // after an activation, which puts its buff in the saved slot, or
                                // after an earlier save request has cleared it.
                                logger.warn("unsaveBuffId=0");
                                errorCode = 7536663;
                            }
                            // 此buff是否存在
                            else if (null == cd.get_MeridianConfig().GetBuffById(meridian.getUnsavedBuffId()))
                            {
                                // The pending buff must still exist in config, because its
                                // modifiers are read from it when it is saved.
                                logger.warn("no unsave buff cfg ,buffId = {}", meridian.getUnsavedBuffId());
                                errorCode = 5439511;
                            }
                            else
                            {
                                // With saveOrNot true the pending buff overwrites the saved one
                                // and the reply carries its id and modifiers; with false the saved
                                // buff stays and those reply fields are left unset.
                                if (saveOrNot)
                                {
                                    meridian.setBuffId(meridian.getUnsavedBuffId());
                                    MeridianConfig.Buff buffNew = cd.get_MeridianConfig().GetBuffById(meridian.getBuffId());

                                    for (int i = 0; i < buffNew.get_modifierSet().Get_modifiersCount(); i++)
                                    {
                                        resultProtocol.addNewModifiers((new PropertyModifier(buffNew.get_modifierSet().Get_modifiersByIndex(i)).toProtoBuf()));
                                    }
                                    resultProtocol.setBuffId(meridian.getBuffId());
                                }

                                // As in the change handler, a basic card's avatar is refreshed
                                // through AvatarMgr before the record is stored.
                                if (Card.isBasicCard(playerNode, avatar))
                                {
                                    AvatarMgr.updateAvatar(playerNode, avatar, true);
                                }

                                // The pending slot is cleared in both cases, so a second save
                                // request for the same roll fails with the unsaved-buff-0 code.
                                meridian.setUnsavedBuffId(0);
                                MeridianMgr.replaceMeridian(meridian, Guid.genNewGuid(avatarGuid), playerNode);
                                // Power is recomputed even when the roll is discarded; the int
                                // cast drops the fraction.
                                float power = PowerMgr.calPower(playerNode, cd);
                                PlayerAttributeMgr.setPlayerPower(playerNode, (int)power);
                            }
                        }
                    }
                }
            }
            finally
            {
                // Runs on every path out of the try block, so a failure inside the checks does not
                // leave the player locked.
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
