/*
 * Applies a confirmed payment from a payment channel to a player and reports the result back to
 * the client. channelCallbackPurchase skips non-positive or already recorded orders and may spend
 * part of the amount on a month card. It then advances the VIP level from accumulated spending,
 * using a cached level-ordered VIP table, and converts the rest into premium currency with
 * first-purchase bonuses. Finally it saves the new totals and a purchase record, feeds the
 * activity, cumulative and statistics trackers, and sends the result to the client. The static VIP
 * list is shared by all calls and is rebuilt only through initVipLists.
 */
package com.jalrevex.corgi.server.gameserver.purchase.data;

import ClientServerCommon.AppleGoodConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MonthCardConfig;
import ClientServerCommon.VipConfig;

import com.jalrevex.commondata.BaseData;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.activity.operationactivty.data.OperationActivityMgr;
import com.jalrevex.corgi.server.gameserver.cumulative.data.CumulativeMgr;
import com.jalrevex.corgi.server.gameserver.email.util.specialemail.EmailPurchaseUtil;
import com.jalrevex.corgi.server.gameserver.firstpurchase.FirstPurchaseManger;
import com.jalrevex.corgi.server.gameserver.goods.data.counter.AllPlayerGiftCounterMgr;
import com.jalrevex.corgi.server.gameserver.inviteCode.data.InviteMgr;
import com.jalrevex.corgi.server.gameserver.monthcard.data.MonthCardManager;
import com.jalrevex.corgi.server.gameserver.mycard.MyCardUtil;
import com.jalrevex.datatrans.logic.DataManager;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfig;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.commonconfig.CommonConfigMgr;
import com.jalrevex.gamedata.player.PlayerAttributeMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelPurchase
{
    private static final Logger logger = LoggerFactory.getLogger(ChannelPurchase.class);

    /**
     * Cached VIP entries from the default config, ordered by level; built once when the class
     * loads and replaced by initVipLists.
     */
    private static List<VipConfig.Vip> vipList = initVipList();

    /**
     * Rebuilds the cached list from whatever the default config holds now, replacing the list
     * built at class load.
     */
    public static void initVipLists()
    {
        vipList = initVipList();
    }

    /**
     * Collects entries for levels 0 up to the smaller of the configured list count minus one and
     * the max VIP level, then sorts them by level.
     */
    private static List<VipConfig.Vip> initVipList()
    {
        ConfigDatabase cd = CfgDB.getDefautConfig();

        VipConfig vipConfig = cd.get_VipConfig();
        List<VipConfig.Vip> vipTempList = new ArrayList<VipConfig.Vip>();
        int count = vipConfig.Get_vipListCount();
        for( int vipLevel = 0; vipLevel < count; ++vipLevel)
        {
            if (vipLevel > vipConfig.get_maxVipLevel())
                break;

            vipTempList.add(vipConfig.GetVipByLevel(vipLevel));
        }
        Collections.sort(vipTempList, new Comparator<VipConfig.Vip>()
        {
            @Override
            public int compare(VipConfig.Vip o1, VipConfig.Vip o2)
            {
                return o1.get_level() - o2.get_level();
            }
        });

        return  vipTempList;
    }

    /**
     * Walks up from the player's current level, paying each level's costRMB out of the running
     * total while it fits, and returns {level reached, leftover}. Example with costs 10, 100 and
     * 500 at levels 1, 2 and 3, max level 5, current level 1 and 150 available: 150−10=140, then
     * 140−100=40, then 500 does not fit, so the result is {3, 40}. If vipList is null or the loop
     * ends without stopping, both entries stay 0.
     */
    private static int[] getVipConfig(int totalRemainCostRMB, int maxVipLevel, int vipLevel)
    {
        int[] result = new int[2];

        if (vipList != null)
        {
            for (int j =  vipLevel; j < vipList.size(); j++)
            {
                if (j > maxVipLevel)
                    break;

                VipConfig.Vip temp = vipList.get(j);
                // The max level entry is never paid for, so reaching the max level stops the walk
                // with the remainder intact.
                if (temp.get_costRMB() <= totalRemainCostRMB && temp.get_level() != maxVipLevel )
                {
                    totalRemainCostRMB -= temp.get_costRMB();
                    continue;
                }
                result[0] = temp.get_level();
                result[1] = totalRemainCostRMB;
                return  result;
            }
        }

        return result;
    }

   /**
    * Returns true on every path, including skipped orders; problems surface only as thrown
    * exceptions. businessId selects an optional month card, and deviceType picks device-specific
    * goods, with 0 used as the fallback for month card goods.
    */
   public static boolean channelCallbackPurchase(int callback, ConfigDatabase cd, PlayerNode playerNode, String orderId,
                                                 String channelUniqueId, int rmb,  int deviceType,  int accountType,
                                                 int channelId,  int manual, String  uuid, int businessId, String marketChannelId, String purchaseChannel, String remark) throws Exception
    {
        // A zero or negative amount changes nothing and is reported as handled.
        if (rmb <= 0)
        {
            return true;
        }

        // 检查是否已经写入数据库
        if(Purchase.queryRecord(orderId, accountType))
        {
            // When Purchase.queryRecord reports the order, the method stops here, before any grant
            // or record is made.
            return true;
        }

        // From here until setAllCostRMB near the end, getAllCostRMB() still holds the total before
        // this payment, which the first-purchase checks below depend on.
        AppleGoodConfig appleGoodConf = cd.get_AppleGoodConfig();
        int playerId = playerNode.getPlayerId();

        // 运营活动 充值 数据统计
        OperationActivityMgr.getInstance().purchase(playerNode, rmb, cd);
        //第一次充值,分享直属好友免费领取
        if (playerNode.getPlayerInfo().getPurchaseData().getAllCostRMB() <= 0)
        {
            //第一次充值直属好友获得分享奖励
            InviteMgr.firstMoneyShareToFirend(rmb, playerNode, cd);
        }

        int businessRmb = 0;
        // Entered only when businessId names a configured month card. It may buy the card and set
        // businessRmb to the card's price, which is then held back from the currency conversion.
        if(businessId != 0 &&  null != cd.get_MonthCardConfig().GetMonthCardById(businessId))
        {
            MonthCardConfig.MonthCard monthCard = cd.get_MonthCardConfig().GetMonthCardById(businessId);
            int rmbMonthCard = 0;
            AppleGoodConfig.SubGoodInfo subGoodInfo = appleGoodConf.GetSubGoodInfoById(monthCard.get_goodsId(),deviceType);
            // If there is no price for this device type, the lookup falls back to device type 0;
            // with neither, rmbMonthCard stays 0 and the card is not bought.
            if(null == subGoodInfo)
            {
                subGoodInfo =  appleGoodConf.GetSubGoodInfoById(monthCard.get_goodsId(),0);
            }
            if(null!=subGoodInfo)
            {
                rmbMonthCard = subGoodInfo.get_costRMB();
            }
            AppleGoodConfig.GoodInfo goodconf = appleGoodConf.GetGoodInfoById(monthCard.get_goodsId());
            logger.warn("channelCallbackPurchase playerId ={}, rmb={}, businessRmb = {}, businessId={} , appGoodId={}, goodconf is null={}", playerId, rmb,businessRmb, businessId, monthCard.get_goodsId(),goodconf == null);
            // Marks the card's goods id as first-purchased, and sends the first-purchase reward
            // email if the player had paid nothing before.
            if( null != goodconf && !FirstPurchaseManger.isContainValue(playerNode, monthCard.get_goodsId() ))
            {
                //第一次充值发邮件
                if (playerNode.getPlayerInfo().getPurchaseData().getAllCostRMB() <= 0)
                {
                    emailSendReward(cd, playerId, appleGoodConf);
                }
                FirstPurchaseManger.addData(playerNode,monthCard.get_goodsId());
            }
            // The card is bought only if it has a price, MonthCardManager allows another month,
            // and the payment covers the price; for example, rmb 30 with a price of 25 gives
            // businessRmb 25.
            if(rmbMonthCard > 0 && MonthCardManager.isCouldAddMonth(cd, playerNode, businessId) && rmb>=rmbMonthCard)
            {
                businessRmb = rmbMonthCard;
                MonthCardManager.buyAndUpdateMonthCard(cd, playerNode, businessId, System.currentTimeMillis());
            }
        }

        logger.warn("channelCallbackPurchase playerId ={}, rmb={}, businessRmb = {}, businessId={} ", playerId, rmb,businessRmb, businessId);

        MyCardUtil.doMyCard(playerId,remark);
        // Only the part not spent on the month card becomes currency: continuing the example,
        // rmbNew = 30 − 25 = 5.
        int rmbNew = rmb - businessRmb;
        // 购买钻石处理
        int vipLevel = playerNode.getGamePlayer().getVipLevel();
        int totalRemainingCostRMB = playerNode.getPlayerInfo().getPurchaseData().getRemainingCostRMB();
        int realMoneyDelta = 0;
        // VIP progress and the lifetime total use the full payment, month card share included.
        totalRemainingCostRMB += rmb;
        int allCostRMB = playerNode.getPlayerInfo().getPurchaseData().getAllCostRMB() + rmb;

        int maxVipLevel = cd.get_VipConfig().get_maxVipLevel();
        int oldVipLevel = playerNode.getGamePlayer().getVipLevel();

        // At max level the walk is skipped, so the remaining total keeps growing by each payment.
        if(vipLevel < maxVipLevel)
        {
            int[] levelCost =  getVipConfig(totalRemainingCostRMB, maxVipLevel, vipLevel);
            logger.warn("vipLevle = {}, totalRemainingCostRMB = {}",levelCost[0], levelCost[1]);
            vipLevel = levelCost[0];
            totalRemainingCostRMB = levelCost[1];
        }

        playerNode.getGamePlayer().setVipLevel(vipLevel, true);
        //玩家Vip等级变化行为日志
        if(vipLevel != oldVipLevel)
        {
            BPUtil.vip(playerNode, vipLevel, oldVipLevel, 13601, rmb);
        }
        // 这个是购买钻石
        AppleGoodConfig.SubGoodInfo subGoodInfoConf = appleGoodConf.GetGoodInfoByRMB(rmbNew,0,deviceType);
        // goodsId stays 0 when no good matches rmbNew, and that 0 goes into the record, the
        // statistics and the client response.
        int goodsId = 0;
        if(subGoodInfoConf!=null)
        {
            goodsId = appleGoodConf.GetGoodIdByRMB(rmbNew,0,deviceType);
        }
        logger.warn("totalRemainingCostRMB = {}, appleGood == null is {}",totalRemainingCostRMB, subGoodInfoConf == null);

        // Nothing is converted when the whole payment went to the month card, which leaves
        // realMoneyDelta at 0.
        if (rmbNew > 0) {
            if (subGoodInfoConf == null) {
                // Unmatched amounts use the configured multiple, truncated by the int cast; for
                // example, 5 at a multiple of 10.5 yields 52.
                realMoneyDelta = (int) (rmbNew * CommonConfigMgr.getInstance().getCfg().getPurchaseMulriple());
            } else {
                realMoneyDelta = subGoodInfoConf.get_realMoneyCount() + subGoodInfoConf.get_realMoneyCountExtra();
            }

            logger.warn("realMoneyDelta = {}, costRMBDelta = {}", realMoneyDelta, rmbNew);

            if (subGoodInfoConf != null && !FirstPurchaseManger.isContainValue(playerNode, goodsId)) {
                // A first purchase of this good multiplies its base plus extra amount, and a
                // non-positive multiple is treated as 1; for example, 60 + 6 at a multiple of 2
                // gives 66 + 1 × 66 = 132.
                int firstMultiple = subGoodInfoConf.get_firstMultiple() <= 0 ? 1 : subGoodInfoConf.get_firstMultiple();
                realMoneyDelta += (firstMultiple - 1) * (subGoodInfoConf.get_realMoneyCount() + subGoodInfoConf.get_realMoneyCountExtra());
                FirstPurchaseManger.addData(playerNode, goodsId);
            }
            //第一次充值 发邮件
            if (playerNode.getPlayerInfo().getPurchaseData().getAllCostRMB() <= 0) {
                emailSendReward(cd, playerId, appleGoodConf);
            }
        }

        // Credits the currency and applies the VIP level computed above in one call.
        PlayerAttributeMgr.addRealMoneyAndUpdateVipLevel(playerNode, realMoneyDelta, vipLevel);


        // 更新购买信息
        Purchase.updateCostRMBAndVip(playerId, totalRemainingCostRMB, allCostRMB );
        AllPlayerGiftCounterMgr.getInstance().updateAllPlayerGiftCounters(rmb);
        // The in-memory totals are set only after Purchase.updateCostRMBAndVip, so an exception
        // there leaves them at their old values.
        playerNode.getPlayerInfo().getPurchaseData().setAllCostRMB(allCostRMB);
        playerNode.getPlayerInfo().getPurchaseData().setRemainingCostRMB(totalRemainingCostRMB);

        //充值行为日志
        BPUtil.recharge(playerNode, rmb, realMoneyDelta, playerNode.getGamePlayer().getRealMoney(), channelUniqueId, marketChannelId);

        // 累计充值值统计
        CumulativeMgr.getInstance().addPurchase(playerNode.getPlayerId(),rmb);

        BaseInfoConfig baseInfoConfig = BaseInfoConfigMgr.getInstance().getCfg();
        // Statistics events are sent only when the base info config exists and has statistics
        // turned on.
        if(baseInfoConfig!=null && baseInfoConfig.isStatisticsOpen())
        {
            DataManager.getInstance().onCharge(orderId,goodsId,rmb,"CNY",realMoneyDelta,"", playerId,channelId, playerNode.getGamePlayer().getLevel(),allCostRMB, BaseData.EventType.RECHARGE_CHARGEREQ.getName());
            DataManager.getInstance().onVirtualCurrency(realMoneyDelta,13601, playerNode.getPlayerId(), playerNode.getGamePlayer().getChannelId(), playerNode.getGamePlayer().getLevel(), allCostRMB, BaseData.EventType.VIRTUALCURRENCY_REWARD_EVENTTYPE.getName());
        }

        // The JSON event is skipped for deviceType 0; deviceType 1 is reported as ios and every
        // other value as android.
        if(BaseInfoConfigMgr.getInstance().getCfg().isTalkingGameData() && deviceType!=0)
        {
            JSONObject data = new JSONObject();
            String uuidTalking = UUID.randomUUID().toString();
            data.accumulate("msgID", uuidTalking);
            data.accumulate("status", "success");
            data.accumulate("OS", deviceType == 1 ? "ios" : "android");
            data.accumulate("accountID", playerId);
            data.accumulate("orderID", orderId);
            data.accumulate("currencyAmount", rmb);
            data.accumulate("currencyType", "CNY");
            data.accumulate("virtualCurrencyAmount", realMoneyDelta);
            data.accumulate("chargeTime", System.currentTimeMillis());
            data.accumulate("gameServer", "");
            data.accumulate("level", playerNode.getGamePlayer().getLevel());
            // The event is only queued in ServerDataGS.talkingGameData under its msgID; this
            // method does not send it.
            ServerDataGS.talkingGameData.put(uuidTalking,data);
        }
        // 返回给客户端内容
        GameProtocolsForClient.GC_ApplePurchaseRes.Builder clientPurchaseRes = GameProtocolsForClient.GC_ApplePurchaseRes.newBuilder();
        clientPurchaseRes.setCallback(callback);
        clientPurchaseRes.setCommodityID(goodsId);
        clientPurchaseRes.setCommodityCount(1);
        clientPurchaseRes.setRealMoneyDelta(realMoneyDelta);

        clientPurchaseRes.setTotalConsumedRMB(allCostRMB);
        clientPurchaseRes.setVipLevel(vipLevel);
        clientPurchaseRes.setRemainingRMB(totalRemainingCostRMB);
        // The client gets every goods id the player has first-purchased, including any added
        // during this call.
        for (Integer appleGoodId : playerNode.getPlayerInfo().getFirstPurchase().getFirstPurchaseList())
        {
            clientPurchaseRes.addAppleGoodIds(appleGoodId);
        }

        // The result code tells apart a payment that bought a month card from one that did not.
        if(businessId!=0 && businessRmb > 0)
        {
            //可以购买月卡
            clientPurchaseRes.setResult(10682560);
        }
        else
        {
            clientPurchaseRes.setResult(1245376);
        }

        //写入数据库流水
        Purchase.addPurchaseRecord(playerId, rmb, realMoneyDelta,null,orderId,
                channelUniqueId,
                (int)(rmbNew * CommonConfigMgr.getInstance().getCfg().getPurchaseMulriple()),
                channelId, accountType, goodsId, manual, uuid, businessId, businessRmb, purchaseChannel);
        // 通知客户端购买成功
        Protocol protocol = new Protocol(196800);
        // The response goes out only after the purchase record has been written; the record stores
        // rmbNew times the multiple as a separate figure, which can differ from realMoneyDelta
        // when a configured good matched.
        protocol.setProtoBufMessage(clientPurchaseRes.build());
        ServerDataGS.transmitter.sendToClient(playerId, protocol);
        // Observers of the real money value are notified last, once the balance and the client
        // response are in place.
        playerNode.getPlayerInfo().getAssisantData().getRealMoney().notifyObservers();

        return true;
    }

    /**
     * Merges every first-purchase reward in the goods config into one Reward and hands it to
     * EmailPurchaseUtil for the first-purchase email.
     */
    private static void emailSendReward(ConfigDatabase cd, int playerId, AppleGoodConfig appleGoodConf)
    {
        Reward reward = new Reward();
        for(int i =0; i< appleGoodConf.Get_firstRewardsCount(); i++)
        {
            Reward rewardTemp = new Reward();
            rewardTemp.fromClientServerCommon((appleGoodConf.Get_firstRewardsByIndex(i)));
            reward.megerReward(rewardTemp);
        }

        EmailPurchaseUtil.sendPlayerEmailsByRewardForFirstPurchase(playerId,reward,cd );
    }
}
