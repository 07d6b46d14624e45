/*
 * Handles a request to join the friend campaign with one of the player's saved positions and a
 * list of helping friends, in three phases. The first phase validates under the player's lock and
 * picks the enemy id for the first stage, either the stage's robot or a randomly chosen player.
 * The second phase runs with the lock released and snapshots the enemy (robot NPC slots or a
 * player's master position) and each friend's master position and illusion data. The third phase
 * retakes the lock, snapshots the player's own position, and passes everything to
 * FriendCampaignMgr.joinFriendCampaign. result carries state between phases: each later phase runs
 * only while result still holds its starting value, and one reply is sent at the end.
 */
package com.jalrevex.corgi.server.gameserver.friendcampaign.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.FriendCampaignConfig;
import ClientServerCommon.Npc;
import ClientServerCommon.RobotConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.friend.data.FriendGlobeMgr;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.FriendCampaignData;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.FriendCampaignMgr;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.struct.FriendAvatar;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.struct.FriendCampaignPlayer;
import com.jalrevex.corgi.server.gameserver.friendcampaign.util.FCProtoUtil;
import com.jalrevex.corgi.server.gameserver.friendcampaign.util.FCUtil;
import com.jalrevex.corgi.server.gameserver.illusion.util.IllusionUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_JoinFriendCampaignReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_JoinFriendCampaignReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        logger.info("recv CG_JoinFriendCampaignReq, playerId = {}", sender.getClientUID().getPlayerID());
        GameProtocolsForClient.CG_JoinFriendCampaignReq request = (GameProtocolsForClient.CG_JoinFriendCampaignReq) message.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_JoinFriendCampaignRes.Builder builder = GameProtocolsForClient.GC_JoinFriendCampaignRes.newBuilder();
        Protocol protocol = new Protocol(196867);

        builder.setCallback(request.getCallback());
        int playerId = sender.getClientUID().getPlayerID();
        // Starting value; later steps compare result against it to tell whether anything has
        // failed so far.
        int result = 1245443;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

        int positionId = request.getPositionId();
        List<Integer> friendIds = request.getFriendIdsList();

        // The config is read before any lock and null-checked only inside the validation block.
        FriendCampaignConfig friendCampaignCfg = cd.get_FriendCampaignConfig();

        Map<Integer, FriendCampaignPlayer> friendPlayers = null;
        Map<Integer, List<FriendAvatar>> friendAvatars = null;
        // Illusion data keyed by player id, filled for each friend in the second phase and for the
        // player in the third.
        Map<Integer, DBProtocolsForServer.IllusionDB> playerId_IllusionDBs = new HashMap<>();

        FriendCampaignPlayer enemyPlayer = null;
        List<FriendAvatar> enemyAvatars = null;
        // Starts as an empty IllusionDB; only a player enemy replaces it, so a robot enemy is
        // stored with the empty one.
        DBProtocolsForServer.IllusionDB enemyIllusionDB = DBProtocolsForServer.IllusionDB.newBuilder().build();

        PlayerNode playerNode = null;
        PlayerNode enemyPlayerNode = null;
        // Stays 0 until the first stage's enemy is chosen at the end of validation.
        int enemyPlayerId = 0;

        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            // 校验失败时跳出，向客户端返回错误码
            checks:
            {
                playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
                if(playerNode == null || playerNode.getPlayerInfo() == null)
                {
                    result = 3342595;
                    break checks;
                }

                // 检查开启
                if(!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 56))
                {
                    result = 4391171;
                    break checks;
                }

                if(friendCampaignCfg == null)
                {
                    result = 5439747;
                    break checks;
                }

                // 执行系统刷新
                FCUtil.systemRefresh(playerNode, friendCampaignCfg);

                // The refresh runs before the joined test, so the test and all data read
                // afterwards reflect the refreshed state.
                FriendCampaignData friendCampaignData = playerNode.getPlayerInfo().getFriendCampaignData();
                // 判断是否已经加入过这个活动
                if(friendCampaignData.isJoin())
                {
                    result = 6488323;
                    break checks;
                }

                // 判断是否协助数量超限
                if(friendIds.size() > friendCampaignCfg.get_MaxHelpFriendCount())
                {
                    // Only an upper bound is enforced, so an empty friend list passes this check
                    // and the duplicate check below.
                    result = 8585475;
                    break checks;
                }

                // 判断 friendIds 是否有重复的
                List<Integer> tmpFriendIds = new ArrayList<Integer>();
                // Duplicates are detected by a linear contains on the ids seen so far; for example
                // [5, 7, 5] fails at the third entry.
                for(int friendId : friendIds)
                {
                    if(tmpFriendIds.contains(friendId))
                    {
                        result = 7536899;
                        break checks;
                    }
                    tmpFriendIds.add(friendId);
                }

                // 获取友军的player数据 判断是否 已经被删除
                List<String> friendNames = new ArrayList<String>();
                // A friend missing from the player's friend list does not stop the loop: its name
                // is collected and result is marked, so every removed friend is reported at once.
                // A removed friend whose node is not in memory cannot be named, so that case
                // breaks out immediately with its own code.
                for(int friendId : friendIds)
                {
                    if(FriendGlobeMgr.getInstance().getFriendInfoByFriendId(playerId, friendId) == null)
                    {
                        PlayerNode tmpNode = ServerDataGS.playerManager.getMemoryPlayerNode(friendId);
                        if(tmpNode == null)
                        {
                            result = 15925507;
                            break checks;
                        }
                        friendNames.add(tmpNode.getGamePlayer().getFixName());
                        result = 9634051;
                    }
                }

                // result differs from the starting value here only if the loop marked a removed
                // friend; the collected names are merged into one string for the reply. For ids
                // [5, 7] with both removed, both names are sent in a single reply.
                if(result != 1245443)
                {
                    String deleteFriendListStr = FCUtil.mergeNames(friendNames);
                    builder.setDeletedFriendName(deleteFriendListStr);
                    result = 9634051;
                    break checks;
                }

                // 检查阵型信息
                if(playerNode.getPlayerInfo().getPositionData().getPositions().get(positionId) == null
                        || playerNode.getPlayerInfo().getPositionData().getPositions().get(positionId).getLocations().size() < 1)
                {
                    // Reached when positionId has no saved position or its saved position holds no
                    // locations.
                    result = 10682627;
                    break checks;
                }

                // The enemy is always chosen against the first stage: a configured robot id must
                // pass isRobot, while a random player pick returns -1 when none is found.
                FriendCampaignConfig.Stage stageCfg = friendCampaignCfg.GetFirstStage();
                int stageId = stageCfg.get_StageId();
                if(stageCfg.get_IsUseRobot())
                {
                    enemyPlayerId = stageCfg.get_RobotId();
                    if(!FCUtil.isRobot(enemyPlayerId))
                    {
                        result = 11731203;
                        break checks;
                    }
                }
                else
                {
                    enemyPlayerId = FCUtil.randomEnemyPlayerId(playerNode, cd, stageId);

                    if(enemyPlayerId == -1)
                    {
                        result = 12779779;
                        break checks;
                    }
                }
            }
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        // The labelled if lets any failure in the second phase skip the rest of it; this phase
        // runs after the player lock was released.
        prepare:
        if(result == 1245443)
        {
            // The branch is decided again from the chosen id alone, so a robot id from the stage
            // config and any id that isRobot accepts take the same path.
            if(FCUtil.isRobot(enemyPlayerId))
            {
                enemyPlayer = new FriendCampaignPlayer();
                enemyAvatars = new ArrayList<FriendAvatar>();

                RobotConfig robotConfig = cd.get_RobotConfig();
                RobotConfig.Robot robot = robotConfig.getRobotByRobotId(enemyPlayerId);

                if(robot == null)
                {
                    result = 13828355;
                    break prepare;
                }

                // Each NPC of the robot becomes one enemy avatar carrying that NPC's battle
                // position and a left HP of 1.
                for(int i = 0; i < robot.Get_npcsCount(); i++)
                {
                    FriendAvatar robotAvatar = new FriendAvatar();
                    Npc npc = robot.Get_npcsByIndex(i);
                    robotAvatar.setBattlePosition(npc.get_battlePosition());
                    robotAvatar.setLeftHP(1);
                    enemyAvatars.add(robotAvatar);
                }
            }
            else
            {
                // A player enemy is snapshotted from its master position, and its illusion data is
                // refreshed and generated before being stored.
                enemyPlayerNode = ServerDataGS.playerManager.getPlayerNode(enemyPlayerId);
                if(enemyPlayerNode == null || enemyPlayerNode.getPlayerInfo() == null)
                {
                    result = 14876931;
                    break prepare;
                }
                enemyPlayer = FCUtil.genEnemyPlayer(enemyPlayerNode, enemyPlayerId, cd);
                enemyAvatars = FCUtil.genEnemyAvatarList(enemyPlayerNode, enemyPlayerNode.getPlayerInfo().getPositionData().getMasterPositionId());
                // 从自己数据里面拿出来的要进行一次刷新
                enemyIllusionDB = IllusionUtil.autoUpdateAndGenIllusionDB(enemyPlayerNode, cd);
            }

            friendPlayers = new HashMap<>();
            friendAvatars = new HashMap<>();
            // Each friend is snapshotted from its own master position, not from the player's
            // chosen position; any friend without a player node aborts the join with the same code
            // used for a removed friend who is not in memory.
            for(int friendId : friendIds)
            {
                PlayerNode friendPlayerNode = ServerDataGS.playerManager.getPlayerNode(friendId);
                if(friendPlayerNode == null || friendPlayerNode.getPlayerInfo() == null)
                {
                    result = 15925507;
                    break prepare;
                }
                int masterPositionId = friendPlayerNode.getPlayerInfo().getPositionData().getMasterPositionId();
                friendAvatars.put(friendId, FCUtil.genPlayerAvatarList(friendPlayerNode, masterPositionId));
                FriendCampaignPlayer friendPlayer = new FriendCampaignPlayer();
                friendPlayer.setFriendPlayer(FCProtoUtil.toFriendPositionDBProtoBuffer(friendPlayerNode, masterPositionId, cd));
                friendPlayers.put(friendId, friendPlayer);
                // 从自己数据里面拿出来的要进行一次刷新
                playerId_IllusionDBs.put(friendId, IllusionUtil.autoUpdateAndGenIllusionDB(friendPlayerNode, cd));
            }
        }

        // The player's own snapshot is stored under playerId in the same maps as the friends,
        // which is what lets the combat handler accept friendId equal to playerId. The player node
        // is fetched again after relocking.
        if(result == 1245443)
        {
            ServerDataGS.playerManager.lockPlayer(playerId);
            try
            {
                playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
                friendAvatars.put(playerId, FCUtil.genPlayerAvatarList(playerNode, positionId));
                FriendCampaignPlayer friendPlayer = new FriendCampaignPlayer();
                friendPlayer.setFriendPlayer(FCProtoUtil.toFriendPositionDBProtoBuffer(playerNode, positionId, cd));
                friendPlayers.put(playerId, friendPlayer);
                // 从自己数据里面拿出来的要进行一次刷新
                IllusionUtil.autoUpdateStatus(playerNode);
                // For the player, the status refresh and the illusion generation are two calls,
                // while friends and a player enemy use the combined autoUpdateAndGenIllusionDB.
                playerId_IllusionDBs.put(playerId, IllusionUtil.genIllusionDB(playerNode, cd));
                FriendCampaignMgr.joinFriendCampaign(playerNode, friendIds, friendPlayers, friendAvatars, enemyPlayer, enemyAvatars, positionId, enemyPlayerId, playerId_IllusionDBs,
                        enemyIllusionDB);

                playerNode.getPlayerInfo().getAssisantData().getFriendCampaign().notifyObservers();
            }
            finally
            {
                ServerDataGS.playerManager.unlockPlayer(playerId);
            }
        }

        // One reply for every outcome; a removed-friend failure also carries the merged names set
        // earlier.
        builder.setResult(result);
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return HandlerAction.TERMINAL;
    }
}
