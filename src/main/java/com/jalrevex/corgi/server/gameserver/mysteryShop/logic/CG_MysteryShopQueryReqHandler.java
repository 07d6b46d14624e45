/*
 * Handles a client's request to view one of its mystery shops. Under the player lock it validates
 * the player, function access, shop config and shop type; each failure sets a result code and
 * leaves the labeled block. For a valid request it fetches the player's shop of that type and
 * applies reset handling, then automatic refresh, against the shop config. It then serializes the
 * shop into the response. The response, carrying the result, the type and the echoed callback, is
 * sent after the lock is released on every path.
 */
package com.jalrevex.corgi.server.gameserver.mysteryShop.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MysteryShopConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.mysteryShop.data.MysteryShopData;
import com.jalrevex.corgi.server.gameserver.mysteryShop.data.struct.MysteryShop;
import com.jalrevex.corgi.server.gameserver.mysteryShop.util.MysteryUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_MysteryShopQueryReqHandler extends MessageHandler {
    private static final Logger logger = LoggerFactory.getLogger(CG_MysteryShopQueryReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message) {
        logger.info("recv CG_MysteryShopQueryReq, playerId = {}", sender.getClientUID().getPlayerID());

        GameProtocolsForClient.CG_MysteryShopQueryReq request = (GameProtocolsForClient.CG_MysteryShopQueryReq)message.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_MysteryShopQueryRes.Builder builder = GameProtocolsForClient.GC_MysteryShopQueryRes.newBuilder();
        Protocol protocol = new Protocol(196674);
        builder.setCallback(request.getCallback());

        int playerId = sender.getClientUID().getPlayerID();
        // initial result code is kept when the query succeeds
        int result = 1245250;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        int type = request.getShopType();
        PlayerNode playerNode = null;
        // The lock covers validation, reset, refresh and serialization, since these read and may
        // change the player's shop. The finally block releases it on all paths.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            handle:
            {
                playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
                if(playerNode == null || playerNode.getPlayerInfo() == null)
                {
                    result = 2293826;
                    break handle;
                }

                // Gated by the same function id 6 as the buy handler, so both requests open and
                // close together.
                if(!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 6)){
                    result = 9633862;
                    break handle;
                }

                MysteryShopConfig mysteryShopCfg = cd.get_MysteryShopConfig();
                if (mysteryShopCfg == null)
                {
                    // A missing shop config is reported here with a different code than in the buy
                    // handler.
                    result = 4390978;
                    break handle;
                }

                if (!MysteryShopConfig._ShopType.isValidType(type))
                {
                    result = 5439554;
                    break handle;
                }

                MysteryShopConfig.Shop shopCfg = mysteryShopCfg.GetShopByType(type);
                if (shopCfg == null)
                {
                    result = 4390978;
                    break handle;
                }

                MysteryShopData mysteryShopData = playerNode.getPlayerInfo().getMysteryShopData();
                // The reset check runs before the automatic refresh, and both run before
                // serialization. As a result, the client sees the shop as it stands after any due
                // reset or refresh.
                MysteryShop mysteryShop = mysteryShopData.getMysteryShop(playerId, type);

                //重置判断
                mysteryShop.refreshResetTimes(shopCfg);

                //自动刷新
                MysteryUtil.autoRefresh(playerId, mysteryShop, shopCfg);

                // Serialization uses the shop config, so the shop data is rendered against the
                // current config for that type.
                builder.setShopInfo(mysteryShop.toProtocolBuf(shopCfg));
            }
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        // Type and result are set on every path. On failure, shopInfo is left unset.
        builder.setShopType(type);
        builder.setResult(result);
        protocol.setProtoBufMessage(builder.build());

        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return HandlerAction.TERMINAL;
    }
}
