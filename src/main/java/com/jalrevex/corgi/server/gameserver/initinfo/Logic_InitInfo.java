/*
 * Wires the init-info message handlers into a Controller. init creates the four handler instances.
 * registerProtoBufType maps each message id to its request prototype, and registerMessageHandler
 * maps the same ids to factories that wrap those instances. init must run before
 * registerMessageHandler; otherwise the factories receive null handlers. Each id must match
 * between the two registration methods, so that a decoded request reaches the handler for its
 * type.
 */
package com.jalrevex.corgi.server.gameserver.initinfo;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.initinfo.logic.CG_AddRewardForStressTestReqHandler;
import com.jalrevex.corgi.server.gameserver.initinfo.logic.CG_QueryInitInfoReqHandler;
import com.jalrevex.corgi.server.gameserver.initinfo.logic.CG_QueryNotifyReqHandler;
import com.jalrevex.corgi.server.gameserver.initinfo.logic.CG_SendNotificationTokenReqHandler;

public class Logic_InitInfo
{
    /**
     * Each field stays null until init runs, and every request of that type then goes through the
     * single instance created there.
     */
    private CG_QueryInitInfoReqHandler cg_QueryInitInfoReqHandler = null;
    private CG_AddRewardForStressTestReqHandler cg_AddRewardForStressTestReqHandler = null;
    private CG_QueryNotifyReqHandler cg_QueryNotifyReqHandler = null;
    private CG_SendNotificationTokenReqHandler cg_SendNotificationTokenReqHandler = null;
    
    public void init()
    {
        cg_QueryInitInfoReqHandler = new CG_QueryInitInfoReqHandler();
        cg_AddRewardForStressTestReqHandler = new CG_AddRewardForStressTestReqHandler();
        cg_QueryNotifyReqHandler = new CG_QueryNotifyReqHandler();
        cg_SendNotificationTokenReqHandler = new CG_SendNotificationTokenReqHandler();
    }
    
    public void registerProtoBufType(Controller controller)
    {
        // These message ids must be the same as the ones used in registerMessageHandler below, one
        // for each request type.
        controller.registerMessageLite(196612, GameProtocolsForClient.CG_QueryInitInfoReq.getDefaultInstance());
        controller.registerMessageLite(196839, GameProtocolsForClient.CG_AddRewardForStressTestReq.getDefaultInstance());
        controller.registerMessageLite(196854, GameProtocolsForClient.CG_QueryNotifyReq.getDefaultInstance());
        controller.registerMessageLite(196801, GameProtocolsForClient.CG_SendNotificationTokenReq.getDefaultInstance());
    }
    
    public void registerMessageHandler(Controller controller)
    {
    	// Wraps the instance created in init; calling this before init passes null to the factory.
    	controller.addHandler(196612, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryInitInfoReqHandler));
    	controller.addHandler(196839, ServerUtil.getFacilityMessageHandlerFactory(cg_AddRewardForStressTestReqHandler));
    	controller.addHandler(196854, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryNotifyReqHandler));
    	controller.addHandler(196801, ServerUtil.getFacilityMessageHandlerFactory(cg_SendNotificationTokenReqHandler));
    }

}
