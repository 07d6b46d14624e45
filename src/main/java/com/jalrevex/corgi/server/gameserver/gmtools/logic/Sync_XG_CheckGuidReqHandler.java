/*
 * Answers a server's guid check for one player by reading the player id, type and guid string from
 * the request, then looking up the player's node while that player is locked. The type selects
 * which of three managers searches the node for the guid, and any failure in that block is caught
 * and logged as an error code. One reply is then sent back to the sender with the request's
 * callback copied in.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.avatar.data.AvatarMgr;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.equipment.data.EquipmentMgr;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.corgi.server.gameserver.skill.data.SkillMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports whether a player owns an avatar, equipment item or skill with the given guid.
 */
public class Sync_XG_CheckGuidReqHandler extends MessageHandler {
    private static final Logger logger = LoggerFactory.getLogger(Sync_XG_CheckGuidReqHandler.class);
    @Override
    public HandlerAction handleServerMessage(ServerNode sender, Protocol message) {
        logger.info("");

        ServersProtocolsForServer.Sync_XG_CheckGuidReq checkGuidReq = (ServersProtocolsForServer.Sync_XG_CheckGuidReq)message.getProtoBufMessage();

        ServersProtocolsForServer.Sync_GX_CheckGuidRes.Builder checkGuidResBuilder = ServersProtocolsForServer.Sync_GX_CheckGuidRes.newBuilder();
        // The request's callback is echoed unchanged so the sender can match this reply to its
        // request.
        checkGuidResBuilder.setCallback(checkGuidReq.getCallback());

        int playerId = checkGuidReq.getPlayerId();
        int type = checkGuidReq.getType();
        String guidStr = checkGuidReq.getGuid();
        // Stays 544886 unless a lookup below finds the item (544885) or an exception occurs
        // (544864). Types other than 1, 2 and 3 keep 544886.
        int result = 544886;
        // The lock is taken before the try, so the player node is read only while locked and the
        // finally always has a lock to release.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            if (playerNode == null || playerNode.getPlayerInfo() == null) {
                // Throwing here routes a missing or unloaded player to the catch, so it reports
                // 544864 rather than the not-found 544886.
                throw new IllegalStateException("player node not loaded: " + playerId);
            }

            // 1: avatar, 2: equipment, 3: skill
            if (type == 1){
            	// The guid string is only parsed in a matching branch, so an unknown type never
            	// touches it.
            	Guid guid = Guid.genNewGuid(guidStr);
            	Avatar avatar = AvatarMgr.getAvatar(guid, playerNode);
				if (avatar != null){
					result = 544885;
				}
            }
            else if (type == 2){
            	Guid guid = Guid.genNewGuid(guidStr);
            	Equipment equipment = EquipmentMgr.getEquipment(guid, playerNode);
				if (equipment != null){
					result = 544885;
				}
            }
            else if (type == 3){
            	Guid guid = Guid.genNewGuid(guidStr);
            	Skill skill = SkillMgr.getSkill(guid, playerNode);
				if (skill != null){
					result = 544885;
				}
            }
        } catch (Exception e) {
            result = 544864;
            logger.error("{}", ExceptionUtils.getStackTrace(e));
        } finally {
            // Released in finally, so a failed lookup never leaves the player locked.
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        checkGuidResBuilder.setResult(result);
        // Sent after the lock is released, on every path through the try, whether the item was
        // found, missing, or the lookup failed.
        ServerDataGS.transmitter.sendToServer(sender, -544912, checkGuidResBuilder.build());

        return MessageHandler.HandlerAction.TERMINAL;
    }
}
