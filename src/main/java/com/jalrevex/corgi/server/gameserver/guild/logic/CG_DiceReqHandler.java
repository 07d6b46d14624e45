/*
 * Rolls the dice for the player's guild task and answers with a result code and, on success, the
 * updated task info. After the usual checks (guilds shown, player loaded, guild config present,
 * function 60 open, player in a guild), it refreshes the player's task info at the current time
 * and hands the roll to doDice, which may also write into the reply builder. Only a successful
 * roll puts the task info into the reply and saves it through GuildPlayerDB, and all of this runs
 * under the player lock.
 */
package com.jalrevex.corgi.server.gameserver.guild.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayerTaskInfo;
import com.jalrevex.corgi.server.gameserver.guild.db.GuildPlayerDB;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_DiceReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_DiceReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        logger.info("recv CG_DiceReq, playerId = {}", sender.getClientUID().getPlayerID());

        GameProtocolsForClient.CG_DiceReq request = (GameProtocolsForClient.CG_DiceReq)(message.getProtoBufMessage());
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_DiceRes.Builder builder = GameProtocolsForClient.GC_DiceRes.newBuilder();
        Protocol protocol = new Protocol(197041);
        builder.setCallback(request.getCallback());

        int playerId = sender.getClientUID().getPlayerID();
        // The success path leaves this value unchanged; every failure replaces it before the
        // break.
        int result = 1245617;

        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

        PlayerNode playerNode = null;
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            process:
            {
                if (!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
                {
                    result = 6488425;
                    break process;
                }
                playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
                if (playerNode == null || playerNode.getPlayerInfo() == null)
                {
                    result = 3342769;
                    break process;
                }

                GuildConfig guildCfg = cd.get_GuildConfig();
                if (guildCfg == null)
                {
                    result = 4391345;
                    break process;
                }
                if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
                {
                    result = 7537001;
                    break process;
                }

                // The guild is looked up only to confirm membership and is not used after this
                // check.
                Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
                if (guild == null)
                {
                    result = 5439921;
                    break process;
                }

                GuildPlayerTaskInfo taskInfo = playerNode.getPlayerInfo().getGuildData().getGuildPlayerTaskInfo();
                // The same timestamp is used for the refresh and for the serialized task info, so
                // the reply matches the state that was refreshed.
                long now = System.currentTimeMillis();
                taskInfo.refresh(now, cd);

                // doDice returns 0 for success; any other value is passed straight to the client
                // as the result code. The builder is passed in so doDice can fill its own reply
                // fields.
                int ret = taskInfo.doDice(playerNode, cd, builder);
                if (ret != 0)
                {
                    result = ret;
                    break process;
                }

                builder.setGuildTaskInfo(taskInfo.toNetProtoBuf(cd, now));
                // The task info is saved only after a successful roll; when doDice fails, this
                // handler does not save the earlier refresh.
                GuildPlayerDB.updateGuildPlayerTaskInfo(playerId, taskInfo);
            }
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        // The reply is built and sent after the player lock is released, on every path.
        builder.setResult(result);
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return HandlerAction.TERMINAL;
    }
}
