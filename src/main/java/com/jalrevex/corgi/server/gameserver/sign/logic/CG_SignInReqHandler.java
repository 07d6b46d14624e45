/*
 * Processes a client sign-in request while holding the player's action lock. It loads the player
 * and the sign-in config and checks its preconditions. Then it either marks today's bit (daily) or
 * fills one earlier bit after charging a cost or using up a free remedy. Both paths then raise the
 * sign count, store the bit mask back through SignMgr, and grant any monthly step reward whose
 * configured count matches. All costs and rewards are collected into one CostAndRewardAndSync,
 * which goes out in the single response sent after the lock is released.
 */
package com.jalrevex.corgi.server.gameserver.sign.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.DailySignInConfig;

import com.jalrevex.common.Bit32;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.sign.data.SignData;
import com.jalrevex.corgi.server.gameserver.sign.data.SignMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles daily (signType 0) and remedy (any other signType) sign-in requests. Every path answers
 * with exactly one response.
 */
public class CG_SignInReqHandler extends MessageHandler {
    private static final Logger logger = LoggerFactory.getLogger(CG_SignInReqHandler.class);

    /**
     * Runs the whole request synchronously and returns TERMINAL after sending one reply, whether
     * it succeeded or failed.
     */
    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message) {
        // The request's callback id is set as the exception callback and also copied into the
        // builder, so the client can match either kind of reply to its request.
        GameProtocolsForClient.CG_SignInReq request = (GameProtocolsForClient.CG_SignInReq) message.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        // The builder and crsToclient are created outside the labelled block, so the code after it
        // can still set the result and send whatever was gathered before a failure.
        GameProtocolsForClient.GC_SignInRes.Builder builder = GameProtocolsForClient.GC_SignInRes.newBuilder();
        CostAndRewardAndSync crsToclient = new CostAndRewardAndSync();

        // Kept when no branch changes it.
        int result = 1245262;
        // The player id comes from the connection, not from the request, and it selects the config
        // database, the lock and the player node.
        int playerId = sender.getClientUID().getPlayerID();
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        builder.setCallback(request.getCallback());
        builder.setSignType(request.getSignType());
        logger.info("recv CG_SignInReq, playerId = {}", playerId);
        int signType = request.getSignType();
        // 获取玩家行为锁
        ServerDataGS.playerManager.lockPlayer(playerId);
        // Each failure breaks out of this block. The finally still releases the lock, and the
        // response below is still sent.
        signIn: {
        try {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);

            if (playerNode == null || playerNode.getPlayerInfo() == null) {
                logger.warn("get player failed");
                result = 4390990;
                break signIn;
            } else if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode,
                    39)) { // 检查签到功能未开启
                result = 11731022;
                break signIn;
            }

            DailySignInConfig signConfig = cd.get_DailySignInConfig();
            if (signConfig == null) {
                logger.warn("get signConfig failed ,E_GAME_CONFIG_ERROR");
                result = 5439566;
                break signIn;
            } else if (signConfig.get_remedySignStatus() == false && signType != 0) {
                // Remedy requests are refused when the config turns remedies off, while daily
                // sign-in goes ahead regardless of that flag.
                result = 10682446;
                break signIn;
            }
                // 签到信息
                SignData signData = playerNode.getPlayerInfo().getSignData();
                // Refresh before reading day, so a month change clears the bits before they are
                // tested.
                signData.refreshSignData();
                // serverTime is split by decimal digits: the last two give the day and the two
                // before them give the month. A value ending in 0315 gives day 15 here and month 3
                // further down.
                int serverTime = signData.getServerTime();
                int signDetails = signData.getSignDetails();
                int day = serverTime % 100;
                // Bit edits stay in this local Bit32 until setSignDetails near the end, so every
                // branch that breaks out earlier leaves the stored bits unchanged.
                Bit32 signDetailBit32 = new Bit32(signDetails);
                // everyDayReward collects either the daily or the remedy rewards, never both, and
                // becomes the response's reward field.
                Reward everyDayReward = new Reward();
                if (signType == 0) { // 0是普通的每日签到
                    // Day d maps to bit d - 1. If it is set, nothing is granted.
                    if (signDetailBit32.getValue(day - 1) == 1) {
                        logger.warn("E_GAME_ALREADY_SIGN_IN");
                        result = 7536718;
                        break signIn;
                    } else {
                        // Only the local copy changes here; the bit reaches signData after the
                        // rewards have been granted.
                        signDetailBit32.setValue(day - 1);
                    }
                    // 计算领取的物品
                    for (int i = 0; i < signConfig.Get_dailyRewardsCount(); i++) {
                        // All configured daily rewards are merged into one Reward, so a single
                        // addReward call grants them together.
                        everyDayReward.megerReward((new Reward()).fromClientServerCommon(signConfig.Get_dailyRewardsByIndex(i)));
                    }
                    CostAndRewardAndSync crsGetReward = new CostAndRewardAndSync();
                    // Daily grants pass 11600, while remedy costs, remedy rewards and step rewards
                    // all pass 11601.
                    CostAndRewardManager.addReward(playerNode, everyDayReward, cd, 11600);
                    crsGetReward.mergeReward(everyDayReward);
                    // crsGetReward holds only this reward and is merged into crsToclient, which
                    // gathers every cost and reward for the one response.
                    crsToclient.megerCostAndRewardAndSync(crsGetReward);
                } else { // 补签
                    // 如果没有未签天数
                    if (signDetailBit32.getFirstIndex() >= day - 1) {
                        logger.warn("E_GAME_REMEDY_SIGN_IN_ALL_DAY");
                        result = 8585294;
                        break signIn;
                    }
                    // 补签增加的价格
                    int remedySignInCostDelta = signConfig.get_remedySignInCostDelta();
                    // 第几次补签
                    int deltaCount = signData.getRemedySignCount() - signConfig.get_freeRemedySignInTimes();
                    // 要花钱的时候
                    int delta = deltaCount * remedySignInCostDelta;
                    // 免费次数已用完,需要付费补签
                    if (signConfig.get_freeRemedySignInTimes() - signData.getFreeSignCount() <= 0) {
                        // Each cost's configured count is raised by delta. With
                        // remedySignInCostDelta 10, freeRemedySignInTimes 3 and remedySignCount 5,
                        // deltaCount is 2 and delta is 20, so a cost of 50 becomes 70.
                        // remedySignCount is read before this remedy is counted.
                        ArrayList<Cost> costs = new ArrayList<>();
                        for (int i = 0; i < signConfig.Get_remedySignInCostsCount(); i++) {
                            Cost cost = Cost.fromClientServerCommon(signConfig.Get_remedySignInCostsByIndex(i), 1F,1);
                            int count = cost.getCount() + delta;
                            cost.setCount(count);
                            costs.add(cost);
                        }
                        Cost notEnoughCost = new Cost();
                        // 耗费不够
                        if (!CostAndRewardManager.checkCosts(playerNode, costs, cd, 11601, notEnoughCost)) {
                            // On a shortfall the missing cost is put on the builder here, because
                            // the break skips the builder.setCostAndRewardAndSync call that comes
                            // later.
                            crsToclient.setNotEnoughCost(notEnoughCost);
                            builder.setCostAndRewardAndSync(crsToclient.toProtobuf());
                            result = 9633870;
                            break signIn;
                        }
                        CostAndRewardAndSync crsCost = new CostAndRewardAndSync();
                        crsCost.setCosts(costs);
                        // Costs are consumed only after checkCosts passes for the whole list, and
                        // before the remedy bit is set.
                        CostAndRewardManager.consumeCosts(playerNode, costs, cd, 11601, 0, 0);
                        crsToclient.megerCostAndRewardAndSync(crsCost);
                    }else {
                        // A free remedy counts here. remedySignCount below grows for free and paid
                        // remedies alike.
                        signData.addFreeSignCount();
                    }
                    // 补签
                    int index = signDetailBit32.getFirstIndex();
                    // Getting here means getFirstIndex was below day - 1, so the bit set here
                    // always lies before today's bit.
                    signDetailBit32.setValue(index);

                    // 先更新再计算补签奖励
                    signData.addRemedySignCount();
                    // everyDayReward is still empty on this branch, so after this loop it holds
                    // only remedy rewards.
                    for (int i = 0; i < signConfig.Get_remedyRewardsCount(); i++) {
                        everyDayReward.megerReward((new Reward()).fromClientServerCommon(signConfig.Get_remedyRewardsByIndex(i)));
                    }
                    CostAndRewardAndSync crsGetReward = new CostAndRewardAndSync();
                    crsGetReward.mergeReward(everyDayReward);
                    CostAndRewardManager.addReward(playerNode, everyDayReward, cd, 11601);
                    crsToclient.megerCostAndRewardAndSync(crsGetReward);

                }
                // 更新签到次数
                signData.addSignCount();
                // Both branches reach this point, so the sign count grows by one for a daily
                // sign-in and for a remedy alike.
                signData.setSignDetails(signDetailBit32.getBit32());
                // 更新签到信息
                SignMgr.replaceSignData(playerNode, signData);

                // getCurrentMonthLastDay reads the machine clock, while month and day come from
                // serverTime. The -1 step lines up only when both name the same month.
                int signCount = signData.getSignCount();
                // On the sign-in that fills the month, the count becomes -1, so that step must be
                // configured as -1. In a 30-day month the 30th sign-in matches -1, not 30.
                if (getCurrentMonthLastDay() == signCount) {
                    signCount = -1;
                }
                // Reward物品
                Reward specialReward = new Reward();
                // 获得月份
                int month = signData.getServerTime() % 10000 / 100;

                // The month's reward table is chosen by the month digits of serverTime, and its
                // steps are matched against signCount after any -1 substitution.
                DailySignInConfig.MonthReward monthRewardCfg = signConfig.GetMonthRewardByMonth(month);
                for (int i = 0; i < monthRewardCfg.Get_stepRewardsCount(); i++) {
                    if (monthRewardCfg.Get_stepRewardsByIndex(i).get_signInCount() == signCount) {
                        for (int j = 0; j < monthRewardCfg.Get_stepRewardsByIndex(i).Get_rewardsCount(); j++) {
                            Reward reward = new Reward();
                            reward.fromClientServerCommon(monthRewardCfg.Get_stepRewardsByIndex(i).Get_rewardsByIndex(j));
                            specialReward.megerReward((reward));
                        }
                        CostAndRewardAndSync crsSpecReward = new CostAndRewardAndSync();

                        crsSpecReward.mergeReward(specialReward);
                        // A matching step is granted at once and merged into the same crsToclient
                        // as the daily or remedy changes.
                        CostAndRewardManager.addReward(playerNode, specialReward, cd, 11601);
                        crsToclient.megerCostAndRewardAndSync(crsSpecReward);
                        // The response carries the step rewards accumulated so far.
                        builder.setSpecialReward(specialReward.toProtobuf());
                    }
                }

                // 每日签到通知成就更新
                playerNode.getPlayerInfo().getAssisantData().getSign().notifyObservers();
                // build protobuf 返回
                builder.setSignData(signData.toProtobuf(signConfig));
                // The reward field carries only the daily or remedy reward. Step rewards travel in
                // specialReward, and every change travels together in the CostAndRewardAndSync.
                builder.setReward(everyDayReward.toProtobuf());
                builder.setCostAndRewardAndSync(crsToclient.toProtobuf());



        } finally {
            // 释放玩家行为锁
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }
        }
        // Sent on every path, failures included.
        builder.setResult(result);
        // 返回产品客户端
        ServerDataGS.transmitter.sendToClient(sender, 196686, builder.build());

        return HandlerAction.TERMINAL;
    }

    /**
     * Days in the current month by the local clock. Roll wraps day 1 back to the last day without
     * changing the month, so a 31-day month gives 31.
     */
    private int getCurrentMonthLastDay() {
        // Calendar.getInstance uses the default time zone, so the day count follows the server's
        // clock rather than serverTime.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, 1);// 把日期设置为当月第一天
        calendar.roll(Calendar.DATE, -1);// 日期回滚一天，也就是最后一天
        int maxDate = calendar.get(Calendar.DATE);
        return maxDate;
    }
}
