/*
 * Wires the quest feature into the message controller. init creates the three request handlers,
 * and registerProtoBufType binds three message ids to their protobuf prototypes.
 * registerMessageHandler binds the same ids to handler factories. init must run before
 * registerMessageHandler, because the handler fields start null and are set only in init.
 */
package com.jalrevex.corgi.server.gameserver.quest;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.quest.logic.CG_FacebookRewardReqHandler;
import com.jalrevex.corgi.server.gameserver.quest.logic.CG_QuestPickRewardReqHandler;
import com.jalrevex.corgi.server.gameserver.quest.logic.CG_QuestQueryInfoReqHandler;

public class Logic_Quest
{
    private CG_QuestQueryInfoReqHandler cg_QueryQuestInfoReqHandler = null;
    private CG_QuestPickRewardReqHandler cg_PickQuestRewardReqHandler = null;
    private CG_FacebookRewardReqHandler cg_FacebookRewardReqHandler = null;
    
    public void init()
    {
        // 协议处理
        cg_QueryQuestInfoReqHandler = new CG_QuestQueryInfoReqHandler();
        cg_PickQuestRewardReqHandler = new CG_QuestPickRewardReqHandler();
        cg_FacebookRewardReqHandler = new CG_FacebookRewardReqHandler();
    }
    
    /**
     * Each id here must match the id later given to addHandler, so that a message decoded with
     * this prototype reaches the handler meant for it.
     */
    public void registerProtoBufType(Controller controller)
    {
        // 协议注册
        controller.registerMessageLite(196811,
                GameProtocolsForClient.CG_QueryQuestInfoReq.getDefaultInstance());
        controller.registerMessageLite(196813,
                GameProtocolsForClient.CG_PickQuestRewardReq.getDefaultInstance());
        controller.registerMessageLite(197104, GameProtocolsForClient.CG_FacebookRewardReq
                .getDefaultInstance());
        
    }
    
    /**
     * Wraps each handler created by init in a factory from ServerUtil; if this runs before init,
     * the factories receive null handlers.
     */
    public void registerMessageHandler(Controller controller)
    {
        // 注册处理器，为每个协议指定handler
        controller.addHandler(196811,
                ServerUtil.getFacilityMessageHandlerFactory(cg_QueryQuestInfoReqHandler));
        controller.addHandler(196813,
                ServerUtil.getFacilityMessageHandlerFactory(cg_PickQuestRewardReqHandler));
        controller.addHandler(197104,
                ServerUtil.getFacilityMessageHandlerFactory(cg_FacebookRewardReqHandler));
    }
}
