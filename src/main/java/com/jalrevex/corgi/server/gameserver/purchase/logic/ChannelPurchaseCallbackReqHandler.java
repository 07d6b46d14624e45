/*
 * Handles a purchase notice from another server: it reads the order fields from the request, then,
 * under the player's lock, checks that the player is loaded, the amount is positive and the goods
 * config exists, and calls ChannelPurchase.channelCallbackPurchase with no client callback. Any
 * failed check or exception there clears isSuccess, and after the lock is released a reply
 * carrying the request's callBack and a success or failure code goes back to the sender.
 */
package com.jalrevex.corgi.server.gameserver.purchase.logic;

import ClientServerCommon.AppleGoodConfig;
import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.purchase.data.ChannelPurchase;
import com.jalrevex.gamedata.player.PlayerNode;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 第三方平台  给 game服，购买 钻石购买
 */
public class ChannelPurchaseCallbackReqHandler extends MessageHandler
{

    private static final Logger logger = LoggerFactory.getLogger(ChannelPurchaseCallbackReqHandler.class);

    @Override
    public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
    {
        ServersProtocolsForServer.ChannelPurchaseReq request = (ServersProtocolsForServer.ChannelPurchaseReq) message.getProtoBufMessage();

        /**
         * 发货过程
         */

        int playerId = request.getPlayerId();
        String orderId = request.getOrderId();
        String channelUniqueId = request.getChannelUniqueId(); //  第三方平台订单号
        // The money string is parsed as a float and truncated toward zero, so "12.9" gives 12 and
        // "0.5" gives 0, which the rmb <= 0 check later rejects; a non-numeric string throws here,
        // before the lock is taken.
        int rmb = (int) Float.parseFloat(request.getMoney()); //  钻石数量 --  人民币
        int deviceType  = request.getDeviceType(); //  苹果 --  安卓
        int accountType  = request.getAccountType(); //  测试 --  正式
        int channelId = request.getChannelId();
        int manual = request.getManual();   
        String uuid = request.getUuid();
        int businessId = request.getBusinessId();
        String purchaseChannel = request.getPurchaseChannel();
        String marketChannelId = request.getMarketChannelId();
        String remark = request.getRemark();
        int callBack = request.getCallBack();
        
        // Starts as the failure code; it is replaced by the success code only if isSuccess is
        // still true after the locked section.
        int result = 544915;
        logger.info("____MyCard Receive remark:" + remark);
        logger.warn("receive ChannelPurchaseReq palyerId = {}, orderId = {}, rmb = {}, businessId ={}", playerId, orderId, rmb, businessId);

        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

        boolean isSuccess = true;
        // Taken after the request is read and released in finally, so an exception inside the
        // block cannot leave the player locked.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            if (null == playerNode || playerNode.getPlayerInfo() == null)
            {
                isSuccess = false;
                logger.error("resultToServer = ServerProtocols.E_ALL_CHANNEL_PURCHASE_FAILED_GET_PLAYER_FAILED");
            }
            else
            {
                if (rmb <= 0)
                {
                    isSuccess = false;
                    logger.error("resultToServer = ServerProtocols.E_ALL_CHANNEL_PURCHASE_FAILED_RMB_NOT_ENOUGH");

                } else
                {

                    AppleGoodConfig appleGoodConf = cd.get_AppleGoodConfig();
                    if (appleGoodConf == null)
                    {
                        isSuccess = false;
                        logger.error("cd.get_AppleGoodConfig() == null cd.get_AppleGoodConfig() == null cd.get_AppleGoodConfig() == null ");

                    } else
                    {
                        try
                        {
                            // The 0 callback means no client is waiting on this order; the other
                            // arguments come straight from the request, with the truncated rmb as
                            // the amount.
                            ChannelPurchase.channelCallbackPurchase(0, // 无客户端回调
                                    cd, playerNode, orderId, channelUniqueId,
                                    rmb,
                                    deviceType, accountType, channelId,
                                    manual, uuid,
                                    businessId, marketChannelId, purchaseChannel, remark);
                        } catch (Exception e)
                        {
                            // An exception from the purchase is logged and turned into a failure
                            // reply instead of propagating.
                            isSuccess = false;
                            logger.error(ExceptionUtils.getStackTrace(e));

                        }
                    }
                }
            }
        }finally
            {
            ServerDataGS.playerManager.unlockPlayer(playerId);
            }


        /**
         * 上面发货结束
         */
        ServersProtocolsForServer.ChannelPurchaseRes.Builder builder = ServersProtocolsForServer.ChannelPurchaseRes.newBuilder();
        builder.setCallBack(callBack);
        if (isSuccess){
        	result = 544914;
        }
        builder.setResult(result);
        // The reply is sent even when isSuccess is false, so the sender learns the outcome of
        // every order that reaches this point.
        Protocol protocol = new Protocol(-544881);
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToServer(sender, protocol);
        return HandlerAction.TERMINAL;
    }

}
