/*
 * Answers a client's request for the guild rank list. It registers the request's callback and the
 * transmitter with the base handler, then takes the player's lock and runs a chain of checks:
 * guild display enabled in the base config, player node loaded, guild config present, and function
 * 60 open for this player. Only when every check passes are rank records copied from GuildMgr into
 * the reply. The reply echoes the callback and is sent to the sender whether the checks pass or
 * fail.
 */
package com.jalrevex.corgi.server.gameserver.guild.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonGuild;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Returns a rank record for every guild. The requester does not need to belong to a guild, since
 * there is no guild lookup for the player.
 */
public class CG_GuildQueryRankListReqHandler extends MessageHandler
{
	/**
	 * One logger shared by all instances of this handler.
	 */
	private final static Logger logger = LoggerFactory.getLogger(CG_GuildQueryRankListReqHandler.class);
    @Override
    public  MessageHandler.HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        logger.info("recv CG_GuildQueryRankListReq, playerId = {}",sender.getClientUID().getPlayerID());
        GameProtocolsForClient.CG_GuildQueryRankListReq cgMessage = (GameProtocolsForClient.CG_GuildQueryRankListReq) message.getProtoBufMessage();

        // Registers the callback with the base handler before any check runs, so it is already in
        // place if a later step throws.
        super.setExceptionCallbackForClient(cgMessage.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_GuildQueryRankListRes.Builder gcBuilder = GameProtocolsForClient.GC_GuildQueryRankListRes.newBuilder();
        Protocol gcMessage = new Protocol(196983);

        // Echoing the request's callback lets the client match this reply to its request.
        gcBuilder.setCallback(cgMessage.getCallback());
        int   playerID = sender.getClientUID().getPlayerID();
        // Starts as the code sent when all checks pass. Only a failing check replaces it.
        int    result   = 1245559;

        // The per-player config is read outside the lock and later supplies both the guild config
        // and the function-open check.
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerID);
        PlayerNode playerNode = null;

        // The lock covers the player-node reads and the rank copy, and the finally block always
        // releases it, even if a check or the copy throws.
        ServerDataGS.playerManager.lockPlayer(playerID);
        try
        {
	        // Checks are nested in else branches, so the first one that fails sets the result and
	        // skips every later check.
	        if(!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
	        {
	            result = 6488425;
	            
	        } else {
            	playerNode = ServerDataGS.playerManager.getPlayerNode(playerID);
	            if (playerNode == null || playerNode.getPlayerInfo() == null)
	            {
	                result = 3342711;
	            }
	            else
	            {
	                GuildConfig c = cd.get_GuildConfig();
	                if (c == null)
	                {
	                    result = 4391287;
	                }
	                else
	                {
	                    if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
	                    {
	                        result = 7537001;
	                    }
	                    else
	                    {
	                        // Records go out ranked, one per guild.
	                        for (CommonGuild.GuildRankRecord.Builder record : GuildMgr.getInstance().getCopyRanks(System.currentTimeMillis()))
	                        {
	                            gcBuilder.addGuildRankRecords(record);
	                        }
	
	                    }
	                }
	            }
	        }
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerID);
        }
        // Set after the player lock is released. On any failed check, the reply carries no rank
        // records.
        gcBuilder.setResult(result);

        gcMessage.setProtoBufMessage(gcBuilder.build());

        ServerDataGS.transmitter.sendToClient(sender, gcMessage);

        // Returned on every path, success or failure, once the reply has been sent.
        return HandlerAction.TERMINAL;
    }
}
