/*
 * Returns the NPC lineup and rewards of one floor that the client asks about. Under the player
 * lock it requires both the floor config and the NPC config and checks whether the function is
 * open. It clamps the requested layer to the floor count and then joins each of the floor's NPC
 * entries with its NPC config record to build NpcInfo. First-pass and pass rewards are added only
 * if every NPC resolved. The result code and callback are sent after unlocking.
 */
package com.jalrevex.corgi.server.gameserver.melaleucaFloor.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MelaleucaFloorConfig;
import ClientServerCommon.Npc;
import ClientServerCommon.NpcConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Reward;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查询层信息
 *
 */
public class CG_QueryMelaleucaFloorInfoReqHandler extends MessageHandler
{
    private static Logger logger = LoggerFactory.getLogger(CG_QueryMelaleucaFloorInfoReqHandler.class);

    public CG_QueryMelaleucaFloorInfoReqHandler()
    {
    }

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        GameProtocolsForClient.CG_QueryMelaleucaFloorInfoReq request = (GameProtocolsForClient.CG_QueryMelaleucaFloorInfoReq) message.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);
        GameProtocolsForClient.GC_QueryMelaleucaFloorInfoRes.Builder builder = GameProtocolsForClient.GC_QueryMelaleucaFloorInfoRes.newBuilder();

        int playerId = sender.getClientUID().getPlayerID();
        int result = 1245332;
    	// Taken as sent by the client; the only adjustment made below is the clamp at the top end.
    	int layer = request.getLayer();
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        logger.info("recv CG_QueryMelaleucaFloorInfoReq... playerId = {}", playerId);

        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            // Both configs are needed, because each floor NPC's display data comes from the NPC
            // config.
            if (cd != null && cd.get_MelaleucaFloorConfig() != null 
            		&& cd.get_NpcConfig() != null)
            {
        		//判断功能是否开启
        		if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 43))
        		{
        			result = 4391058;		
        		}
        		else
        		{
		        	MelaleucaFloorConfig mconfig =  cd.get_MelaleucaFloorConfig();
		        	NpcConfig nconfig = cd.get_NpcConfig();
		        	// Layers at or past the floor count map to the last floor. For example, with
		        	// 30 floors, a request for 45 reads floor 30, while 12 reads floor 12.
		        	int maxLayer = mconfig.Get_FloorsCount();
		        	MelaleucaFloorConfig.Floor floor = layer >= maxLayer ? mconfig.GetFloorByLayer(maxLayer) : mconfig.GetFloorByLayer(layer);
		        	if (floor != null)
		        	{
			        	// Each floor NPC entry supplies its id and battle position, and the
			        	// matching NPC config record supplies trait type, name, level,
			        	// breakthrough level and avatar.
			        	for (int i = 0; i < floor.Get_NpcsCount(); i++)
			        	{
			        		Npc npc = floor.Get_NpcsByIndex(i);
			        		NpcConfig.Npc n = npc == null ? null : nconfig.GetNpcById(npc.get_npcId());
			        		// The first entry that is null or has no NPC config record stops the
			        		// loop with an error code. NpcInfo already added for earlier NPCs
			        		// stays in the builder, but no rewards are added.
			        		if (npc == null || n == null)
			        		{
			        			result = 4391060;
			        			break;
			        		}
			        		else
			        		{
				        		CommonProtocols.NpcInfo.Builder b = CommonProtocols.NpcInfo.newBuilder();
				    			b.setNpcId(npc.get_npcId());
				    			b.setBattlePosition(npc.get_battlePosition());
				    			b.setTraitType(n.get_traitType());
				    			b.setNpcName(n.get_name());
				    			b.setLevel(n.get_level());
				    			b.setBreakthroughLevel(n.get_breakthroughLevel());
				    			b.setAvatarId(n.get_avatarId());
				    			builder.addNpcInfos(b);	
			        		}
			        	}
			        	
			        	// 未出错时才填充奖励
			        	if (result == 1245332)
			        	{
			        		// Each configured reward entry is converted and added on its own, not
			        		// merged, so the client gets the same number of first-pass and pass
			        		// reward entries as the config holds.
			        		for (int i = 0; i < floor.Get_FirstPassRewardCount(); i++)
							{
								Reward r = new Reward();
								r.fromClientServerCommon(floor.Get_FirstPassRewardByIndex(i));
								builder.addFirstPassReward(r.toProtobuf());
								
							}
			        		for (int i = 0; i < floor.Get_PassRewardCount(); i++)
							{
								Reward r = new Reward();
								r.fromClientServerCommon(floor.Get_PassRewardByIndex(i));
								builder.addPassReward(r.toProtobuf());
								
							}	
			        	}
		        	}
		        	else
		        	{
		        		// The clamped layer found no floor, so neither NPCs nor rewards are
		        		// returned.
		        		result = 5439636;
		        	}
        		}

            }
            else
            {
			    result = 3342484;
            }
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        builder.setCallback(request.getCallback());
        builder.setResult(result);
        // The response always goes out after the lock is released, with whichever result was
        // reached.
        Protocol protocol = new Protocol(196756);
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);

        return HandlerAction.TERMINAL;
    }
}
