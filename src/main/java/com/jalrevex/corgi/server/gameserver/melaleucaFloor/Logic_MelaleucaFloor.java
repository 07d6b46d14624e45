/*
 * Wires the melaleuca floor request handlers into a Controller. init creates one instance of each
 * of the nine handlers. registerProtoBufType then ties each request's message id to its protobuf
 * default instance. registerMessageHandler ties the same ids to their handlers, each wrapped by
 * ServerUtil.getFacilityMessageHandlerFactory. init has to run before registerMessageHandler, and
 * both registration methods have to list the same ids.
 */
package com.jalrevex.corgi.server.gameserver.melaleucaFloor;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.logic.CG_MelaleucaFloorCombatReqHandler;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.logic.CG_MelaleucaFloorConsequentCombatReqHandler;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.logic.CG_MelaleucaFloorGetRewardReqHandler;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.logic.CG_MelaleucaFloorLastWeekRankReqHandler;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.logic.CG_MelaleucaFloorThisWeekRankReqHandler;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.logic.CG_QueryMelaleucaFloorInfoReqHandler;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.logic.CG_QueryMelaleucaFloorPlayerInfoReqHandler;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.logic.CG_QueryMelaleucaFloorWeekRewardInfoReqHandler;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.logic.CG_QueryPlayerMessageReqHandler;

public class Logic_MelaleucaFloor
{
    /**
     * All nine handler fields stay null until init runs; registerMessageHandler passes them to the
     * controller as they are at that moment.
     */
    private CG_QueryMelaleucaFloorPlayerInfoReqHandler cg_QueryMelaleucaFloorPlayerInfoReqHandler = null;
    private CG_QueryMelaleucaFloorInfoReqHandler cg_QueryMelaleucaFloorInfoReqHandler = null;
    private CG_MelaleucaFloorThisWeekRankReqHandler cg_MelaleucaFloorThisWeekRankReqHandler = null;
    private CG_MelaleucaFloorLastWeekRankReqHandler cg_MelaleucaFloorLastWeekRankReqHandler = null;
    private CG_MelaleucaFloorGetRewardReqHandler cg_MelaleucaFloorGetRewardReqHandler = null;
    private CG_MelaleucaFloorCombatReqHandler cg_MelaleucaFloorCombatReqHandler = null;
    private CG_MelaleucaFloorConsequentCombatReqHandler cg_MelaleucaFloorConsequentCombatReqHandler = null;
    private CG_QueryPlayerMessageReqHandler cg_QueryPlayerMessageReqHandler = null;
    private CG_QueryMelaleucaFloorWeekRewardInfoReqHandler cg_QueryMelaleucaFloorWeekRewardInfoReqHandler = null;
    /**
     * This builds one instance per handler. If init is called again after registration, the fields
     * are replaced, but the controller keeps the instances it was already given.
     */
    public void init()
    {
        cg_QueryMelaleucaFloorPlayerInfoReqHandler = new CG_QueryMelaleucaFloorPlayerInfoReqHandler();
        cg_QueryMelaleucaFloorInfoReqHandler = new CG_QueryMelaleucaFloorInfoReqHandler();
        cg_MelaleucaFloorThisWeekRankReqHandler = new CG_MelaleucaFloorThisWeekRankReqHandler();
        cg_MelaleucaFloorLastWeekRankReqHandler = new CG_MelaleucaFloorLastWeekRankReqHandler();
        cg_MelaleucaFloorGetRewardReqHandler = new CG_MelaleucaFloorGetRewardReqHandler();
        cg_MelaleucaFloorCombatReqHandler = new CG_MelaleucaFloorCombatReqHandler();
        cg_MelaleucaFloorConsequentCombatReqHandler = new CG_MelaleucaFloorConsequentCombatReqHandler();
        cg_QueryPlayerMessageReqHandler = new CG_QueryPlayerMessageReqHandler();
        cg_QueryMelaleucaFloorWeekRewardInfoReqHandler = new CG_QueryMelaleucaFloorWeekRewardInfoReqHandler();
    }
    
    /**
     * Each request type's protobuf default instance is registered under its message id. This set
     * of nine ids matches the set in registerMessageHandler one for one, so adding or removing a
     * request means changing both methods.
     */
    public void registerProtoBufType(Controller controller)
    {
        // Each id here is paired with the request class named after its handler. The ids do not
        // follow the field order: the combat pair (196757, 196759) falls between the info query
        // and the rank queries.
        controller.registerMessageLite(196753, GameProtocolsForClient.CG_QueryMelaleucaFloorPlayerInfoReq.getDefaultInstance());  
        controller.registerMessageLite(196755, GameProtocolsForClient.CG_QueryMelaleucaFloorInfoReq.getDefaultInstance());      
        controller.registerMessageLite(196761, GameProtocolsForClient.CG_MelaleucaFloorThisWeekRankReq.getDefaultInstance());      
        controller.registerMessageLite(196763, GameProtocolsForClient.CG_MelaleucaFloorLastWeekRankReq.getDefaultInstance());      
        controller.registerMessageLite(196765, GameProtocolsForClient.CG_MelaleucaFloorGetRewardReq.getDefaultInstance());      
        controller.registerMessageLite(196757, GameProtocolsForClient.CG_MelaleucaFloorCombatReq.getDefaultInstance());      
        controller.registerMessageLite(196759, GameProtocolsForClient.CG_MelaleucaFloorConsequentCombatReq.getDefaultInstance());      
        controller.registerMessageLite(196767, GameProtocolsForClient.CG_QueryPlayerMessageReq.getDefaultInstance());      
        controller.registerMessageLite(196819, GameProtocolsForClient.CG_QueryMelaleucaFloorWeekRewardInfoReq.getDefaultInstance());              
    }
    
    /**
     * Each id registered above gets the handler created in init for the same request. An id
     * present in only one of the two methods would leave either a parsed message with no handler
     * or a handler for a type that was never registered.
     */
    public void registerMessageHandler(Controller controller)
    {
        // The same handler object goes to the factory each time, so any state it holds is shared
        // across every request for this id.
        controller.addHandler(196753, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryMelaleucaFloorPlayerInfoReqHandler));  
        controller.addHandler(196755, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryMelaleucaFloorInfoReqHandler));      
        controller.addHandler(196761, ServerUtil.getFacilityMessageHandlerFactory(cg_MelaleucaFloorThisWeekRankReqHandler));      
        controller.addHandler(196763, ServerUtil.getFacilityMessageHandlerFactory(cg_MelaleucaFloorLastWeekRankReqHandler));      
        controller.addHandler(196765, ServerUtil.getFacilityMessageHandlerFactory(cg_MelaleucaFloorGetRewardReqHandler));      
        controller.addHandler(196757, ServerUtil.getFacilityMessageHandlerFactory(cg_MelaleucaFloorCombatReqHandler));      
        controller.addHandler(196759, ServerUtil.getFacilityMessageHandlerFactory(cg_MelaleucaFloorConsequentCombatReqHandler));      
        controller.addHandler(196767, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryPlayerMessageReqHandler));      
        // The week reward info query uses 196819, outside the 196753–196767 range used by the
        // other eight entries; it is registered under that same id in registerProtoBufType.
        controller.addHandler(196819, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryMelaleucaFloorWeekRewardInfoReqHandler));            
    }
}
