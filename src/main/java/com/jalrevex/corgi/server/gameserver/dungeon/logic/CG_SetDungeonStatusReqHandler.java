/*
 * Handles a client request to set one dungeon's status. Under the player's lock it loads the
 * player and checks the dungeon and its zone against the player's campaign config. It then checks
 * that the matching function is open and, for activity zones, that the activity is active. Next it
 * opens zones and requires the zone to be among the player's zones. On success it records the
 * dungeon as the player's last one, creates or updates the dungeon with the requested status, and
 * saves both through DungeonMgr. Every exit from the block unlocks the player and replies with a
 * result code that carries the request's callback.
 */
package com.jalrevex.corgi.server.gameserver.dungeon.logic;

import ClientServerCommon.CampaignConfig;
import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.dungeon.ActivityHandleSecretManager;
import com.jalrevex.corgi.server.gameserver.dungeon.data.Dungeon;
import com.jalrevex.corgi.server.gameserver.dungeon.data.DungeonData;
import com.jalrevex.corgi.server.gameserver.dungeon.data.DungeonMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_SetDungeonStatusReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_SetDungeonStatusReqHandler.class);
    /**
     * Set once by the constructor and used only for the activation check on activity zones.
     */
    private ActivityHandleSecretManager activityHandleSecretManager = null;
    
    public CG_SetDungeonStatusReqHandler(ActivityHandleSecretManager activityHandleSecretManager)
    {
        this.activityHandleSecretManager = activityHandleSecretManager;
    }
    
    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        logger.info("recv CG_SetDungeonStatusReq, playerId = {}", sender.getClientUID().getPlayerID());
        // The cast assumes the message holds a CG_SetDungeonStatusReq.
        GameProtocolsForClient.CG_SetDungeonStatusReq request = (GameProtocolsForClient.CG_SetDungeonStatusReq) message.getProtoBufMessage();
        // If handling throws, the error is reported to the client using the request's callback.
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);
        
        GameProtocolsForClient.GC_SetDungeonStatusRes.Builder builder = GameProtocolsForClient.GC_SetDungeonStatusRes.newBuilder();
        Protocol protocol = new Protocol(196702);
        builder.setCallback(request.getCallback());
        int playerId = sender.getClientUID().getPlayerID();
        // This code is sent only if every check passes, because each failed check replaces it with
        // its own code before leaving the block.
        int result = 1245278;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        int dungeonId = request.getDungeonId();
        int status = request.getStatus();
        
        PlayerNode playerNode = null;
        // The lock is taken before the try, so the unlock in finally always matches it.
        ServerDataGS.playerManager.lockPlayer(playerId); // lock
        // leaving this block early still sends the result to the client
        process:
        try
        {
            playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            if (playerNode == null || playerNode.getPlayerInfo() == null)
            {
                result = 3342430;
                // Breaking out of the labelled try still runs finally, so the player is unlocked
                // before the reply goes out.
                break process;
            }
            
            CampaignConfig campaignCfg = cd.get_CampaignConfig();
            if (campaignCfg == null)
            {
                result = 4391006;
                break process;
            }
            
            CampaignConfig.Dungeon dung = campaignCfg.GetDungeonById(dungeonId);
            if (dung == null)
            {
                result = 5439582;
                break process;
            }
            
            int zoneId = dung.get_ZoneId();
            // The zone id comes from the dungeon's config, not from the request, so a client can
            // only reach the zone its dungeon belongs to.
            CampaignConfig.Zone zoneCfg = cd.get_CampaignConfig().GetZoneById(zoneId);
            if (null == zoneCfg)
            {
                result = 6488158;
                break process;
            }
            
            // 检查解锁状态
            if (campaignCfg.IsActivityZoneId(zoneId))
            {
                // Activity zones and normal zones are gated by different function ids, and each
                // gate fails with its own code.
                if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 20))
                {
                    result = 11731034;
                    break process;
                }
            }
            else
            {
                if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 8))
                {
                    result = 10682458;
                    break process;
                }
            }
            
            // 检查是否开启该活动
            if (campaignCfg.IsActivityZoneId(zoneId))
            {
                // Only activity zones need their activity to be active; normal zones skip this
                // check.
                if (!activityHandleSecretManager.isActivityActivate(zoneCfg.get_activityId(), playerNode))
                {
                    result = 7536734;
                    break process;
                }
            }
            // Zones are opened before the membership test, so a zone the player has newly
            // qualified for is added first and then found.
            DungeonMgr.openZones(playerNode, cd);
            if (!playerNode.getPlayerInfo().getDungeonData().getZones().containsKey(zoneId))
            {
                result = 8585310;
                break process;
            }
            
            // 更新最后副本信息
            DungeonData dungeonData = playerNode.getPlayerInfo().getDungeonData();
            // Activity zones write the secret last-zone and last-dungeon fields, while other zones
            // write the regular ones, so each kind keeps its own record.
            if (campaignCfg.IsActivityZoneId(zoneId))
            {
                dungeonData.setLastSecretZoneId(zoneId);
                dungeonData.setLastSecretDungeonId(dungeonId);
            }
            else
            {
                dungeonData.setLastZoneId(zoneId);
                dungeonData.setLastDungeonId(dungeonId);
            }
            // The last-dungeon record is saved before the dungeon itself is changed.
            DungeonMgr.updatePlayerDungeonData(playerNode);
            
            // 更新副本
            Dungeon dungeon = null;
            // A missing dungeon is created with the requested status and stored under its zone; an
            // existing one only has its status replaced. The status value is not range-checked
            // here.
            if (null == dungeonData.getDungeonById(dungeonId))
            {
                dungeon = Dungeon.createDungeonWithStatus(zoneId, dungeonId, status);
                dungeonData.putDungeon(zoneId, dungeon);
            }
            else
            {
                dungeon = dungeonData.getDungeonById(dungeonId);
                dungeon.setStatus(status);
            }
            // Saves the changed dungeon data for this zone.
            DungeonMgr.updateDungeon(playerNode, zoneId);
            
        }
        finally
        {
            // Runs on normal completion, on every break and on exceptions.
            ServerDataGS.playerManager.unlockPlayer(playerId); // unlock
        }
        
        // The reply is built and sent after the unlock, outside the lock.
        builder.setResult(result);
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return HandlerAction.TERMINAL;
    }
    
}
