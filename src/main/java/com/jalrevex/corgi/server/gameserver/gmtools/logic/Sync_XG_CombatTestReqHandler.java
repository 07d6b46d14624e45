/*
 * Handles a GM request to run a test combat between two robots picked at random from the robot
 * configuration. Two distinct robot indexes are drawn and each is loaded as a combat player. The
 * combat is then sent through the async client along with a QueryCombatTestResultForGmRes object
 * carrying the request's callback and sender. This handler replies itself only when configuration
 * is missing, fewer than two robots exist or an exception occurs; on success the reply is left to
 * that object.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.RobotConfig;

import com.jalrevex.combat.record.CombatPlayer;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.asyncclient.CombatData;
import com.jalrevex.corgi.server.asyncclient.QueryCombatTestResultForGmRes;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.player.genplayer.GenCombatNpcPlayer;

import java.util.Random;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sync_XG_CombatTestReqHandler extends MessageHandler
{

    private static final Logger logger = LoggerFactory.getLogger(Sync_XG_CombatTestReqHandler.class);

    /**
     * Shared by all calls for picking robot indexes.
     */
    private static Random ran = new Random();

    @Override
    public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
    {
        ServersProtocolsForServer.Sync_XG_QueryCombatTestReq request = (ServersProtocolsForServer.Sync_XG_QueryCombatTestReq)message.getProtoBufMessage();

        ConfigDatabase cd = CfgDB.getDefautConfig();

        // Stays 544920 only on the success path, and that decides below whether this handler sends
        // a reply itself.
        int result = 544920;
        try
        {
            if (null == cd || null == cd.get_RobotConfig())
            {
                result = 544921;
            }
            else
            {
                RobotConfig robotCfg = cd.get_RobotConfig();
                int count = robotCfg.Get_robotsCount();
                // At least two robots are needed: with one, the loop below could never draw a
                // different index, and with zero, nextInt would throw.
                if (count < 2)
                {
                    result = 544921;
                }
                else
                {
                    int robotAI = ran.nextInt(count);
                    // Redraws until B differs from A. For example, with count 3 and A = 1, draws
                    // of 1 repeat, and a draw of 0 or 2 ends the loop.
                    int robotBI = robotAI;
                    while (robotBI == robotAI)
                    {
                        robotBI = ran.nextInt(count);
                    }

                    CombatPlayer combatPlayerA;

                    combatPlayerA = GenCombatNpcPlayer.loadRobotCombatPlayer(robotCfg.Get_robotsByIndex(robotAI), cd, null, null);

                    CombatPlayer combatPlayerB;

                    combatPlayerB = GenCombatNpcPlayer.loadRobotCombatPlayer(robotCfg.Get_robotsByIndex(robotBI), cd, null, null);

                    CombatData combatData = new CombatData();
                    // Robot A joins as the acting player and robot B as the passive side, in the
                    // arena scene taken from the scene configuration.
                    combatData.addPlayer(combatPlayerA);
                    combatData.addPassivePlayers(combatPlayerB);
                    combatData.setIsLoseAutoSkip(1);
                    combatData.setSceneId(cd.get_SceneConfig().get_arenaSceneId());
                    combatData.setSequenceId(ServerDataGS.asyncClient.getSequenceId());
                    combatData.setCd(cd);
                    combatData.setMaxRoundWin(false);
                    combatData.setMaxRecordCount(1);
                    ServerDataGS.asyncClient.send(combatData, new QueryCombatTestResultForGmRes(request.getCallback(), sender));
                    logger.info("SEND TO COMBATSERVER COMPUTE COMBAT RESULT!");
                }
            }
        }
        catch (Exception e)
        {
            result = 544921;
            logger.error("combat test error : {}", ExceptionUtils.getStackTrace(e));
        }

        // On success nothing is sent here; the reply is left to the QueryCombatTestResultForGmRes
        // object passed to send.
        if (result != 544920)
        {
            ServersProtocolsForServer.Sync_GX_QueryCombatTestRes.Builder builder = ServersProtocolsForServer.Sync_GX_QueryCombatTestRes.newBuilder();
            builder.setCallback(request.getCallback());
            builder.setResult(544921);
            ServerDataGS.transmitter.sendToServer(sender, 546850, builder.build());
        }

        return MessageHandler.HandlerAction.TERMINAL;
    }
}
