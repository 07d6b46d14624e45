/*
 * Handles a client's guild stage query. It takes the player lock and then the guild lock, and runs
 * a chain of checks. Each check either stores an error code in result or lets the next step run;
 * on success the response is filled with the player's current map, its stages, challenge counts,
 * cost and hand-reset state. Before any stage data is read, it refreshes the activity state, the
 * guild ranking and the player's daily data, so the reply reflects the current time. Both locks
 * are released in finally blocks, and the response is sent once they are released.
 */
package com.jalrevex.corgi.server.gameserver.guildstage.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildStageConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonGuild;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMemberMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.MapInfo;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageUtil;
import com.jalrevex.corgi.server.gameserver.position.data.Position;
import com.jalrevex.corgi.server.gameserver.position.data.PositionData;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 尝试进入工会副本，若成功则返回副本数据
 */
public class CG_QueryGuildStageReqHandler extends MessageHandler
{
	/**
	 * Shared by all handler instances; used only to trace incoming requests.
	 */
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryGuildStageReqHandler.class);

	/**
	 * Returns TERMINAL after sending the reply. The reply is sent whether the query succeeded or
	 * stopped at one of the checks, as long as no exception escapes.
	 */
	@Override
	public HandlerAction handleClientMessage(ClientNode clientNode, Protocol message)
	{
		logger.info("recv CG_QueryGuildStageReq, playerId = {}", clientNode.getClientUID().getPlayerID());

        // The request carries the client's callback and the layer type that selects which map the
        // player is on.
        GameProtocolsForClient.CG_QueryGuildStageReq req = (GameProtocolsForClient.CG_QueryGuildStageReq) message.getProtoBufMessage();
        // Registering the callback and transmitter on the base handler lets an exception thrown
        // later still be answered to the same client callback.
        super.setExceptionCallbackForClient(req.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        // The builder collects fields as checks pass. Only result and callback are set in every
        // completed run; isStageOpen is set only once the guild-member check passes.
        GameProtocolsForClient.GC_QueryGuildStageRes.Builder builder = GameProtocolsForClient.GC_QueryGuildStageRes.newBuilder();
        Protocol protocol = new Protocol(197047);
        // The callback is echoed so the client can match this reply to its request.
        builder.setCallback(req.getCallback());

        int playerId = clientNode.getClientUID().getPlayerID();
        // This starting value is the same one that initMapInfoResult must return for the handler
        // to continue. Any branch that does not overwrite it leaves it as the result sent to the
        // client.
        int result = 1245623;
        // The config is looked up per player, and that same ConfigDatabase is handed to every
        // later config-driven helper.
        ConfigDatabase configDb = CfgDB.getPlayerConfig(playerId);
        int layerType = req.getType();

        PlayerNode playerNode = null;

        // The player lock is taken before the guild lock, and the two are released in the reverse
        // order. Any other code that takes both locks needs the same order to avoid deadlock.
        ServerDataGS.playerManager.lockPlayer(playerId);

        try
        {
                // A global switch checked before the player is touched. When guilds are hidden, no
                // guild or stage state is read or refreshed.
                if (!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
                {
                    result = 6488425;
                } else
                {
                    playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
                    // playerNode must be non-null with non-null player info, because later steps
                    // read position data and guild stage data from it.
                    if (playerNode == null || playerNode.getPlayerInfo() == null)
                    {
                        result = 3342775;
                    } else
                    {
                        GuildStageConfig guildStageConfig = configDb.get_GuildStageConfig();
                        if (guildStageConfig == null)
                        {
                            result = 4391351;
                        } else if (!FunctionOpenUtil.isFunctionOpen(configDb, playerNode, 60))
                        {
                            result = 7537001;
                        } else
                        {
                            Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
                            if (guild == null)
                            {
                                result = 5439927;
                            } else
                            {
                                // The guild lock covers every read and refresh of guild stage
                                // state below, including the member lookup.
                                GuildMgr.lockGuild(guild);
                                // The label names the try statement itself. A break to it skips
                                // the rest of the try, still runs the finally that unlocks the
                                // guild, and leaves result holding the code set just before the
                                // break.
                                stageQuery:
                                try
                                {
                                    // A guild found by player id can still lack a member record
                                    // for that player; that case is reported separately.
                                    GuildMemberMgr.GuildMember member = guild.getGuildMemberMgr().getGuildMemberById(playerId);
                                    if (member == null)
                                    {
                                        result = 6488501;
                                    } else
                                    {
                                        GuildStageMgr stageMgr = guild.getGuildStageMgr();
                                        // One timestamp is shared by the ranking refresh, the
                                        // open-state check, the daily refresh and the hand-reset
                                        // check, so all of them judge the same instant.
                                        long now = System.currentTimeMillis();
                                        //更新活动状态
                                        stageMgr.activityChange(playerNode, configDb, guild.getGuildId());
                                        // The activity number is read only after activityChange,
                                        // so the ranking refresh and the map lookups below use the
                                        // value that call may have updated.
                                        int activityType = GuildMgr.getInstance().getStageActivityNum();
                                        //刷新排行榜
                                        GuildMgr.getInstance().rankRefresh(configDb, now, activityType);

                                        //判断活动的开放状态
                                        boolean isOpen = stageMgr.systemRefreshAndGetIsStageOpen(playerNode, configDb, now, activityType, guild);

                                        // The player's daily refresh runs after the guild-level
                                        // refresh and before isPlayerGSDataRight. The validity
                                        // check therefore sees data already rolled over for the
                                        // current day.
                                        StageUtil.playerDayRefresh(playerNode, guildStageConfig, now, guild.getGuildId());

                                        builder.setIsStageOpen(isOpen);
                                        // When the stage is closed, the response carries
                                        // isStageOpen false and the starting result value, with no
                                        // stage fields filled.
                                        if (!isOpen)
                                        {
                                        }
                                        else if (!StageUtil.isPlayerGSDataRight(playerNode, guild.getGuildId()))
                                        {
                                            result = 7537079;
                                        }
                                        else
                                        {
                                            // The position stored under the master position id
                                            // must exist, because getLocations is called on it
                                            // directly.
                                            PositionData positionData = playerNode.getPlayerInfo().getPositionData();
                                            Position mainPosition = positionData.getPositions().get(positionData.getMasterPositionId());
                                            // An empty location list on the main position stops
                                            // the query before any map lookup.
                                            if (mainPosition.getLocations().size() < 1)
                                            {
                                                result = 29557175;
                                            } else
                                            {
		                                        // A return of -1 means no map number could be
		                                        // resolved for the requested layer type.
		                                        int playerMapNum = StageUtil.getMapNumByLayerType(playerNode, layerType);
		                                        if (playerMapNum == -1)
		                                        {
		                                            result = 8585655;
		                                        } else
		                                        {
		                                            // Two config lookups are made for the same map
		                                            // number. This one gives the map's stage layout,
		                                            // used to build the stage protos; the base info
		                                            // below comes from the activity-specific table and
		                                            // gives names and the boss kill count.
		                                            GuildStageConfig.MapInfo playerMapInfoCfg = guildStageConfig.GetMapInfoByNum(playerMapNum);
		                                            if (playerMapInfoCfg == null)
		                                            {
		                                                result = 9634231;
		                                            } else
		                                            {
		                                                GuildStageConfig.MapBaseInfo playerMapBaseInfoCfg = StageUtil.getMapBaseInfo(guildStageConfig, activityType, playerMapNum);
		                                                if (playerMapBaseInfoCfg == null)
		                                                {
		                                                    result = 10682807;
		                                                } else
		                                                {
		                                                    // On the last map there is no next map, so the
		                                                    // current map's base info is reused. For example,
		                                                    // with lastMapNum 5, a player on map 3 gets map 4's
		                                                    // base info, while a player on map 5 gets map 5's
		                                                    // own. NeedGuildLevel in the response is taken from
		                                                    // that next-map info.
		                                                    int lastMapNum = StageUtil.getLastMapNum(guildStageConfig);
		                                                    boolean isLastMap = (playerMapNum == lastMapNum);
		                                                    GuildStageConfig.MapBaseInfo nextMapBaseInfoCfg = playerMapBaseInfoCfg;
		                                                    if (!isLastMap)
		                                                    {
		                                                        nextMapBaseInfoCfg = StageUtil
		                                                                .getMapBaseInfo(guildStageConfig, activityType, playerMapNum + 1);
		                                                    }
		                                                    // This only fails when the next map's base info is
		                                                    // missing from the config, since on the last map the
		                                                    // reused value was already checked as non-null.
		                                                    if (nextMapBaseInfoCfg == null)
		                                                    {
		                                                        result = 28508599;
		                                                    } else
		                                                    {
		                                                        // The returned code becomes the result directly. Any
		                                                        // value other than the starting one ends the query
		                                                        // with that code.
		                                                        result = stageMgr.initMapInfoResult(playerNode, playerMapNum, activityType, guildStageConfig, guild);
		                                                        if (result == 1245623)
		                                                        {
		                                                            // The map info is fetched after initMapInfoResult,
		                                                            // so a map initialised by that call is found here.
		                                                            MapInfo mapInfo = stageMgr.getMapInfoByMapNum(playerMapNum);
		                                                            if (mapInfo == null)
		                                                            {
		                                                                result = 12779959;
		                                                            } else
		                                                            {
		                                                                // The index is the player's position within this
		                                                                // map, taken from the player's own stage data. A
		                                                                // return of -1 means that data has no entry for the
		                                                                // map.
		                                                                int playerIndex = playerNode.getPlayerInfo().getGuildStageData().getIndex(playerMapNum);
		                                                                if (playerIndex == -1)
		                                                                {
		                                                                    result = 13828535;
		                                                                } else
		                                                                {
		                                                                    // Starts as an empty Cost, so once the item
		                                                                    // challenges are used up the response carries an
		                                                                    // empty cost. For example, with a configured maximum
		                                                                    // of 3 and 3 already used, the config lookup is
		                                                                    // skipped.
		                                                                    Cost payItem = new Cost();
	                                                                        int alreadyItemChallengeCount = playerNode.getGamePlayer().getGuildPlayer().getItemChallengeCount();
	                                                                        if (alreadyItemChallengeCount < StageUtil.getMaxBossItemChallengeCount(guildStageConfig))
	                                                                        {
	                                                                            // 道具挑战次数未用完时取道具挑战消耗
	                                                                            ClientServerCommon.Cost costCfg = StageUtil.getItemChallengeCost(configDb, playerNode);
	                                                                            if (costCfg == null)
	                                                                            {
	                                                                                result = 14877111;
	                                                                                // Leaves the labelled try early rather than nesting
	                                                                                // another else. The guild is still unlocked by the
	                                                                                // finally block.
	                                                                                break stageQuery;
	                                                                            }
	                                                                            payItem = new Cost(costCfg.get_id(), costCfg.get_count());
	                                                                        }
		                                                                    ArrayList<CommonGuild.Stage> stageBuilders = StageUtil.genQueryStagesProto(playerMapInfoCfg, mapInfo, guildStageConfig);
		                                                                    // A null list means the stage protos could not be
		                                                                    // built from the map layout and map info.
		                                                                    if (stageBuilders == null)
		                                                                    {
		                                                                        result = 15925687;
		                                                                    } else
		                                                                    {
		                                                                            builder.addAllStages(stageBuilders);
		                                                                            builder.setExplorePoint(stageMgr.getPlayerExplorePoint(playerId));
		                                                                            // Both remaining counts are computed from the config
		                                                                            // and the player's state. They are separate from the
		                                                                            // used count that chose the cost above.
		                                                                            builder.setFreeChallengeCount(StageUtil.getRemainFreeChallengeCount(configDb, playerNode));
		                                                                            builder.setItemChallengeCount(StageUtil.getRemainItemChallengeCount(configDb, playerNode));
		                                                                            builder.setNeedPassBossCount(playerMapBaseInfoCfg.get_KillPassBossCount());
		                                                                            builder.setCost(payItem.toProtobuf());
		                                                                            builder.setMapNum(playerMapNum);
		                                                                            builder.setIndex(playerIndex);
		                                                                            builder.setPreName(playerMapBaseInfoCfg.get_PreName());
		                                                                            builder.setRoadPreName(playerMapBaseInfoCfg.get_RoadPreName());
		                                                                            builder.setNeedGuildLevel(nextMapBaseInfoCfg.get_GuildLevel());
		                                                                            builder.setIsLastMap(isLastMap);
		                                                                            // Sent alongside NeedGuildLevel so the client can
		                                                                            // compare the guild's level with the level required
		                                                                            // by the next map.
		                                                                            builder.setGuildLevel(guild.getGuildLevel());
		                                                                            
		                                                                            // The hand-reset status is 1 outside the reset
		                                                                            // window, and the next three-day refresh time is
		                                                                            // sent with it. Inside the window it is 2 while
		                                                                            // resets remain and 3 once they are used up. For
		                                                                            // example, with StageResetCount 2 and 2 resets
		                                                                            // already done, the status is 3.
		                                                                            if(!StageUtil.inHandResetTime(now, guildStageConfig))
		                                                                            {
		                                                                                builder.setHandResetStatus(1);
		                                                                                
		                                                                                long nextThreeDayRefreshTime = StageUtil.getNextThreeDayRefreshTime(now, guildStageConfig);
		                                                                                builder.setHandResetTime(nextThreeDayRefreshTime);
		                                                                            }
		                                                                            else
		                                                                            {
		                                                                                // The reset count is kept on the guild's stage
		                                                                                // manager, so the limit is shared by the whole guild
		                                                                                // rather than counted per player.
		                                                                                if(stageMgr.getAlreadyResetCount() < guildStageConfig.get_BaseInfos().get_StageResetCount())
		                                                                                    builder.setHandResetStatus(2);
		                                                                                else
		                                                                                    builder.setHandResetStatus(3);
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
                                    }
                                } finally
                                {
                                    // Runs on every exit from the guild try, including the
                                    // labelled break and any exception, so the guild is not left
                                    // locked.
                                    GuildMgr.unlockGuild(guild);
                                }

                            }

                        }
                    }
                }

        } finally
        {
            // Runs after the guild lock is already released, matching the reverse order in which
            // the two locks were taken.
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        // The result is set last because any branch above may have replaced it.
        builder.setResult(result);
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(clientNode, protocol);
        return MessageHandler.HandlerAction.TERMINAL;

    }

}
