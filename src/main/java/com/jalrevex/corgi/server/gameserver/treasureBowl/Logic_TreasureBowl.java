/*
 * Wires the treasure bowl's two client requests, exchange and query, into the message controller.
 * init builds one handler of each kind. registerProtoBufType maps each message id to its request
 * prototype, and registerMessageHandler maps the same ids to those handlers. init must therefore
 * run before registerMessageHandler, or the handler fields would still be null when they are
 * registered.
 */
package com.jalrevex.corgi.server.gameserver.treasureBowl;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.treasureBowl.logic.CG_ExchangeTreasureBowlReqHandler;
import com.jalrevex.corgi.server.gameserver.treasureBowl.logic.CG_QueryTreasureBowlReqHandler;

public class Logic_TreasureBowl {

    private CG_ExchangeTreasureBowlReqHandler cg_ExchangeTreasureBowlReqHandler = null;
    private CG_QueryTreasureBowlReqHandler cg_QueryTreasureBowlReqHandler = null;

    public void init() {
        cg_ExchangeTreasureBowlReqHandler = new CG_ExchangeTreasureBowlReqHandler();
        cg_QueryTreasureBowlReqHandler = new CG_QueryTreasureBowlReqHandler();

    }

    /**
     * Each id here must match the one used in registerMessageHandler, so that a request parsed
     * with this prototype reaches its handler.
     */
    public void registerProtoBufType(Controller controller) {
        controller.registerMessageLite(196777, GameProtocolsForClient.CG_ExchangeTreasureBowlReq.getDefaultInstance());
        controller.registerMessageLite(196775, GameProtocolsForClient.CG_QueryTreasureBowlReq.getDefaultInstance());
    }

    public void registerMessageHandler(Controller controller) {
        controller.addHandler(196777, ServerUtil.getFacilityMessageHandlerFactory(cg_ExchangeTreasureBowlReqHandler));
        controller.addHandler(196775, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryTreasureBowlReqHandler));
    }
}
