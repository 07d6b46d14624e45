/*
 * Handles a client request to move a player one step through the marvellous adventure, then
 * replies with the updated state. Under the player lock it reads the player's Marvellous state and
 * config. It then either reinitialises the adventure, pays to start the next scenario, or resolves
 * the current event from the client's select value. Any chain of reward events reached afterwards
 * is resolved in a loop, the state is saved, and the cost and reward packages are returned. A
 * combat choice hands off to an asynchronous combat request instead and returns without replying
 * here.
 */
package com.jalrevex.corgi.server.gameserver.marvellous.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MarvellousAdventureConfig;
import ClientServerCommon.RobotConfig;

import com.jalrevex.combat.record.CombatPlayer;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.asyncclient.CombatData;
import com.jalrevex.corgi.server.asyncclient.QueryMarvellousCombatResultRes;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.marvellous.data.Marvellous;
import com.jalrevex.corgi.server.gameserver.marvellous.data.MarvellousEnum;
import com.jalrevex.corgi.server.gameserver.marvellous.data.MarvellousMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;
import com.jalrevex.gamedata.player.genplayer.GenCombatNormalPlayer;
import com.jalrevex.gamedata.player.genplayer.GenCombatNpcPlayer;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_MarvellousNextMarvellousReqHandler extends MessageHandler
{

    private static Logger logger = LoggerFactory.getLogger(CG_MarvellousNextMarvellousReqHandler.class);

    /**
     * Every path leaves the labeled try either by break handle or by reaching its end, so the
     * finally always unlocks the player and one response carrying result is sent. Only the combat
     * path returns early, and that return also passes through the finally.
     */
    @Override
    public MessageHandler.HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {

        GameProtocolsForClient.CG_MarvellousNextMarvellousReq request = (GameProtocolsForClient.CG_MarvellousNextMarvellousReq) message.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallBack());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_MarvellousNextMarvellousRes.Builder builder = GameProtocolsForClient.GC_MarvellousNextMarvellousRes.newBuilder();
        int playerId = sender.getClientUID().getPlayerID();
        // 1245457: success
        int result = 1245457;


        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);


        // Costs and every reward gathered during the request go here. Fixed, random and plain-tip
        // rewards are also collected apart, and each is returned in its own response field.
        CostAndRewardAndSync costAndRewardAndSync = new CostAndRewardAndSync();// all get reward
        CostAndRewardAndSync fixRewardPackage = new CostAndRewardAndSync();// fix reward
        CostAndRewardAndSync randRewardPackage = new CostAndRewardAndSync();//rand reward
        CostAndRewardAndSync normalTipsReward = new CostAndRewardAndSync();
        // Holds the delayed rewards generated by this request only, returned as
        // currentGeneratedDelayRewards.
        List<CommonProtocols.DelayReward> delayRewardList = new ArrayList<CommonProtocols.DelayReward>();

        logger.info("recv CG_MarvellousNextMarvellousReqHandler... playerId = {} ", playerId);
        // The lock is taken before the try so the finally releases it on every exit, including the
        // combat early return and any exception.
        ServerDataGS.playerManager.lockPlayer(playerId);
        // break handle skips the rest of the try; the finally still runs, and the response is then
        // sent with the result set so far.
        handle:
        try
        {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            if (playerNode == null || playerNode.getPlayerInfo() == null)
            {
                // A missing player or missing player info ends the request with a failure code and
                // changes nothing.
                result = 2294033;
                break handle;
            }

            MarvellousAdventureConfig marvellousAdventureCfg = cd.get_MarvellousAdventureConfig();
            if (marvellousAdventureCfg == null)
            {
                result = 3342609;
                break handle;
            }

            Marvellous marvellous = playerNode.getPlayerInfo().getMarvellous();
            int currentEventId = marvellous.getCurrentEventId();
            int nextEventId = currentEventId;

            //当前的关卡id
            int marvellousScenarioId = marvellous.getCurrentmarvellousScenario();
            int nextmarvellousScenarioId = marvellousScenarioId;

            // The status is checked before any event handling. NEED_REFRESH only reinitialises the
            // adventure, skips event handling entirely, and replies with the success code.
            MarvellousEnum marvellousEnum = MarvellousMgr.getMarvellousStatus(playerNode, cd);
            if (MarvellousEnum.NEED_REFRESH == marvellousEnum)
            {
                MarvellousMgr.initMarvellous(playerNode, cd);
            }
            else
            {
                if (MarvellousEnum.IN_MARVELLOUS_ONE_STEP_FINISH == marvellousEnum)
                {
                    // Builds the ordered list of scenarios for the player's current adventure from
                    // config.
                    ArrayList<MarvellousAdventureConfig.MarvellousScenario> marvellousScenarioList = new ArrayList<MarvellousAdventureConfig.MarvellousScenario>();
                    for (int i = 0; i < marvellousAdventureCfg.GetMarvellousById(marvellous.getMarvellousId()).Get_MarvellousScenariosCount(); i++)
                    {
                        MarvellousAdventureConfig.MarvellousScenario marvellousScenario = marvellousAdventureCfg.GetMarvellousById(marvellous.getMarvellousId()).Get_MarvellousScenariosByIndex(i);
                        marvellousScenarioList.add(marvellousScenario);
                    }

                    ArrayList<Cost> costs = new ArrayList<Cost>();
                    costs.add(Cost.fromClientServerCommon(marvellousAdventureCfg.get_Cost(), 1f, 1));

                    Cost notEnoughCost = new Cost();
                    // Costs are checked before anything is consumed. On a shortfall, the missing
                    // amount is placed in the response and no state changes.
                    if (false == CostAndRewardManager.checkCosts(playerNode, costs, cd, 14000, notEnoughCost))
                    {
                        costAndRewardAndSync.setNotEnoughCost(notEnoughCost);
                        builder.setCostAndRewardAndSync(costAndRewardAndSync.toProtobuf());

                        result = 4391185;
                        break handle;
                    }

                    CostAndRewardManager.consumeCosts(playerNode, costs, cd, 14002, 0, 0);
                    costAndRewardAndSync.setCosts(costs);

                    // The count of completed scenarios is the index of the next one; with 2
                    // completed, index 2 picks the third scenario.
                    int completedScenario = marvellous.getCompletedMarvellousScenario().size();
                    MarvellousAdventureConfig.MarvellousScenario currentMarvellousScenario = marvellousScenarioList.get(completedScenario);
                    // play next Marvellous the first one scenario
                    currentEventId = currentMarvellousScenario.get_StartEventId();
                    nextEventId = currentEventId;
                    nextmarvellousScenarioId = currentMarvellousScenario.get_ScenarioId();
                    playerNode.getPlayerInfo().getMarvellous().setCurrentmarvellousScenario(nextmarvellousScenarioId);
                    // Records the zone the client chose for this scenario.
                    playerNode.getPlayerInfo().getMarvellous().visitZone(request.getNextZone());

                }
                else
                {
                    // The event object and its type both come from config by the current event id,
                    // and the type decides which cast is applied below.
                    Object event = marvellousAdventureCfg.GetEventById(currentEventId);
                    int type = marvellousAdventureCfg.GetEventTypeById(currentEventId);

                    switch (type)
                    {
                        // dialog event
                        case 1:
                        {
                            // A dialog event simply moves to its configured go-to event.
                            MarvellousAdventureConfig.DialogEvent dialogEvent = (MarvellousAdventureConfig.DialogEvent)event;
                            nextEventId = dialogEvent.get_GoToEventId();
                            break;
                        }

                        // selection event
                        case 2:
                        {
                            MarvellousAdventureConfig.SelectionEvent selectionEvent = (MarvellousAdventureConfig.SelectionEvent)event;

                            int selectItemCount = selectionEvent.Get_SelectionItemCount();

                            //获取选择选项
                            if (request.getSelectType() >= 0 && request.getSelectType() <= selectItemCount &&
                                (request.getSelectType() == 1
                                    || request.getSelectType() == 2
                                    || request.getSelectType() == 3
                                    || request.getSelectType() == 4))
                            {
                                int index = request.getSelectType() - 1;
                                nextEventId = selectionEvent.Get_SelectionItemByIndex(index).get_GoToEventId();
                            }
                            else
                            {
                                result = 15925521;
                                // This break only leaves the switch; the result check after the
                                // switch then leaves the handler.
                                break;
                            }

                            break;
                        }

                        // combat event
                        case 3:
                        {
                            MarvellousAdventureConfig.CombatEvent combatEvent = (MarvellousAdventureConfig.CombatEvent)event;

                            //获取选择选项: 2 逃跑, 1 战斗
                            if (request.getSelectType() == 2)
                            {
                                nextEventId = combatEvent.get_FleeGoToEventId();
                                BPUtil.qyfight(playerNode, marvellous.getWorldId(), combatEvent.get_EventId(), 2);
                            }
                            else if (request.getSelectType() == 1)
                            {
                                // Carries the callback, player id, combat event, sender, all four
                                // reward packages, config and scenario id into the object handed
                                // to the asynchronous combat reply.
                                QueryMarvellousCombatResultRes queryMarvellousCombatResultRes = new QueryMarvellousCombatResultRes(request.getCallBack(),
                                        playerId,
                                        combatEvent,
                                        sender,
                                        costAndRewardAndSync,
                                        fixRewardPackage,
                                        randRewardPackage,
                                        normalTipsReward,
                                        cd,
                                        marvellousScenarioId);

                                // 构建并且 生成 Async 请求
                                int seqId = ServerDataGS.asyncClient.getSequenceId();
                                CommonProtocols.Position position = request.getPosition();
                                if (null == position)
                                {
                                    result = 6488337;
                                    break;
                                }

                                // A null position, or one rejected by MarvellousMgr.checkPosition,
                                // fails the request before any combatant is built.
                                if (false == MarvellousMgr.checkPosition(position, playerNode))
                                {
                                    result = 7536913;
                                    break;
                                }

                                // generate playerA
                                CombatPlayer combatPlayerA = GenCombatNormalPlayer.loadCombatPlayerForDongeon(playerNode, cd, position, 0);
                                if (null == combatPlayerA)
                                {
                                    result = 8585489;
                                    break;
                                }

                                //generate playerB
                                RobotConfig.Robot robot = cd.get_RobotConfig().getRobotByRobotId(combatEvent.get_RobotId());
                                CombatPlayer combatPlayerB = GenCombatNpcPlayer.loadRobotCombatPlayer(robot, cd, null, null);
                                if (null == combatPlayerB)
                                {
                                    result = 9634065;
                                    break;
                                }

                                combatPlayerB.setDisplayName(combatEvent.get_RobotName());

                                boolean maxRoundWhoWin = false;
                                // A config value of exactly 1 sets maxRoundWhoWin to true; any
                                // other value leaves it false.
                                if (combatEvent.get_MaxRoundWhoWin() == 1)
                                {
                                    maxRoundWhoWin = true;
                                }

                                // 计算战斗结果
                                CombatData combatData = new CombatData();
                                combatData.addPlayer(combatPlayerA);
                                combatData.addPassivePlayers(combatPlayerB);

                                combatData.setIsLoseAutoSkip(1);
                                combatData.setSceneId(combatEvent.get_SceneId());
                                combatData.setSequenceId(seqId);
                                combatData.setCd(cd);
                                combatData.setMaxRoundWin(maxRoundWhoWin);
                                combatData.setMaxRecordCount(combatEvent.get_MaxRound());

                                // After sending, the handler returns at once. The finally releases
                                // the lock, but this handler sends no reply and saves nothing on
                                // this path.
                                ServerDataGS.asyncClient.send(combatData, queryMarvellousCombatResultRes);
                                logger.info("SEND TO COMBATSERVER COMPUTE COMBAT RESULT!");
                                return HandlerAction.TERMINAL;
                            }
                            else
                            {
                                result = 15925521;
                                break;
                            }

                            break;
                        }

                        // buy event
                        case 4:
                        {
                            MarvellousAdventureConfig.BuyEvent buyEvent = (MarvellousAdventureConfig.BuyEvent)event;
                            //购买者需要判断玩家是否拥有足够的cost, 消耗该cost,增加相应的奖励;
                            if (request.getSelectType() == 1)
                            {
                                ArrayList<Cost> listCostBuy = new ArrayList<Cost>();
                                listCostBuy.add(Cost.fromClientServerCommon(buyEvent.get_Costs(), 1f, 1));

                                Cost notEnoughCost = new Cost();
                                // The order is check, then consume, then grant, so a shortfall
                                // changes nothing and returns the missing amount.
                                if (false == CostAndRewardManager.checkCosts(playerNode, listCostBuy, cd, 14000, notEnoughCost))
                                {
                                    costAndRewardAndSync.setNotEnoughCost(notEnoughCost);
                                    builder.setCostAndRewardAndSync(costAndRewardAndSync.toProtobuf());
                                    result = 10682641;
                                    break;
                                }

                                CostAndRewardManager.consumeCosts(playerNode, listCostBuy, cd, 14002, 0, 0);
                                costAndRewardAndSync.setCosts(listCostBuy);

                                // 增加相应的奖励
                                Reward reward = new Reward();
                                // All configured rewards are merged into one Reward. It is added
                                // to costAndRewardAndSync and normalTipsReward for the reply, and
                                // then granted to the player.
                                for (int i = 0; i < buyEvent.Get_RewardsCount(); i++)
                                {
                                    Reward oneReward = new Reward();
                                    reward.megerReward(oneReward.fromClientServerCommon(buyEvent.Get_RewardsByIndex(i)));
                                }
                                costAndRewardAndSync.mergeReward(reward);
                                //寻宝闯关购买获得的奖励,直接在奖励列表中显示
                                normalTipsReward.mergeReward(reward);

                                CostAndRewardManager.addReward(playerNode, reward, cd, 14004);

                                //购买成功之后,去往下一个事件
                                nextEventId = buyEvent.get_BuyGoToEventId();
                            }
                            else if (request.getSelectType() == 2)
                            {
                                nextEventId = buyEvent.get_RefuseBuyGoToEventId();

                            }
                            else
                            {
                                result = 15925521;
                                break;
                            }

                            break;
                        }

                        // An unknown event type leaves nextEventId at the current event and keeps
                        // the success result.
                        default:
                            break;
                    }

                    //exception
                    if (1245457 != result)
                    {
                        break handle;
                    }
                }


                // A next event of 0 means the scenario has no further event, so it is marked
                // finished. A next event of -1 fails the request.
                if (nextEventId == 0)
                {
                    //此关卡的Marvellous结束
                    MarvellousMgr.setFinishEvent(playerNode, nextmarvellousScenarioId);
                }
                else if (nextEventId == -1)
                {
                    result = 15925521;
                    break handle;
                }
                //Marvellous最终处理;
                long nowTime = System.currentTimeMillis();

                boolean isNeedFresh = false;

                // 5: reward event
                while (marvellousAdventureCfg.GetEventTypeById(nextEventId) == 5)
                {
                    Object object = marvellousAdventureCfg.GetEventById(nextEventId);
                    if (null == object)
                    {
                        isNeedFresh = true;
                        break;
                    }

                    MarvellousAdventureConfig.RewardEvent rewardEvent = (MarvellousAdventureConfig.RewardEvent)object;

                    MarvellousMgr.processRewardTypeEvent(costAndRewardAndSync, fixRewardPackage, randRewardPackage, normalTipsReward, playerNode, rewardEvent, cd, delayRewardList, nowTime);

                    nextEventId = rewardEvent.get_GoToEventId();

                    // current scenario finished
                    if (nextEventId == 0)
                        MarvellousMgr.setFinishEvent(playerNode, playerNode.getPlayerInfo().getMarvellous().getCurrentmarvellousScenario());

                    //delay reward time ;
                    nowTime += 1;
                }

                // The event id is stored only when the reward chain ended without a missing event.
                if (!isNeedFresh)
                    marvellous.setCurrentEventId(nextEventId);

                // The status is read again after the step. NEED_REFRESH, or a broken reward chain,
                // resets the adventure before the reply is built.
                MarvellousEnum marvellousEnumNew = MarvellousMgr.getMarvellousStatus(playerNode, cd);
                if (MarvellousEnum.NEED_REFRESH == marvellousEnumNew || isNeedFresh)
                {
                    MarvellousMgr.initMarvellous(playerNode, cd);
                }
            }

            // Reached on both the success and the NEED_REFRESH paths.
            playerNode.getPlayerInfo().getAssisantData().getMarvellousAdventure().notifyObservers();

            builder.setMarvellousProto(marvellous.toProtoBuf());
            builder.addAllCurrentGeneratedDelayRewards(delayRewardList);
            builder.setCostAndRewardAndSync(costAndRewardAndSync.toProtobuf());
            builder.setFixRewardPackage(fixRewardPackage.toProtobuf());
            builder.setRandRewardPackage(randRewardPackage.toProtobuf());
            builder.setNormalTipsReward(normalTipsReward.toProtobuf());

            //replace to db;
            MarvellousMgr.replaceToDB(playerNode);
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        // SET result
        builder.setResult(result);
        // The client's callback is echoed back with the result.
        builder.setCallBack(request.getCallBack());

        // Sent for every path except the combat hand-off, including failures, which carry their
        // result code and any not-enough-cost data.
        ServerDataGS.transmitter.sendToClient(sender, 196881, builder.build());
        return HandlerAction.TERMINAL;

    }
}
