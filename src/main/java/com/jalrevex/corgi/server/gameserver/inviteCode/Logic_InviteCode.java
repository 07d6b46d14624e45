/*
 * Connects the invite-code and share requests to a Controller under five numeric message ids. init
 * builds one handler object per request. registerProtoBufType maps each id to its protobuf default
 * instance so the Controller can parse that message. registerMessageHandler maps the same id to a
 * factory wrapping the matching handler. init must run before registerMessageHandler, because
 * until then every handler field is null and null would be handed to
 * ServerUtil.getFacilityMessageHandlerFactory.
 */
package com.jalrevex.corgi.server.gameserver.inviteCode;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.inviteCode.logic.CG_FacebookShareReqHandler;
import com.jalrevex.corgi.server.gameserver.inviteCode.logic.CG_PickInviteCodeRewardReqHandler;
import com.jalrevex.corgi.server.gameserver.inviteCode.logic.CG_QueryFacebookReqHandler;
import com.jalrevex.corgi.server.gameserver.inviteCode.logic.CG_QueryInviteCodeInfoReqHandler;
import com.jalrevex.corgi.server.gameserver.inviteCode.logic.CG_VerifyInviteCodeAndPickRewardReqHandler;

public class Logic_InviteCode
{
    /**
     * Each handler is created once in init, and that same instance is the one
     * registerMessageHandler passes to its factory.
     */
    private CG_PickInviteCodeRewardReqHandler cG_PickInviteCodeRewardReqHandler = null;
    private CG_QueryInviteCodeInfoReqHandler cG_QueryInviteCodeInfoReqHandler = null;
    private CG_VerifyInviteCodeAndPickRewardReqHandler cG_VerifyInviteCodeAndPickRewardReqHandler = null;
    private CG_FacebookShareReqHandler cg_FacebookShareReqHandler = null;
    private CG_QueryFacebookReqHandler cg_QueryFacebookReqHandler = null;

    public void init()
    {
        this.cG_PickInviteCodeRewardReqHandler = new CG_PickInviteCodeRewardReqHandler();
        this.cG_QueryInviteCodeInfoReqHandler = new CG_QueryInviteCodeInfoReqHandler();
        this.cG_VerifyInviteCodeAndPickRewardReqHandler = new CG_VerifyInviteCodeAndPickRewardReqHandler();
        this.cg_FacebookShareReqHandler = new CG_FacebookShareReqHandler();
        this.cg_QueryFacebookReqHandler = new CG_QueryFacebookReqHandler();
    }

    /**
     * The ids here and in registerMessageHandler must match pairwise: this mapping decides how
     * bytes with an id are parsed, the other decides who receives the parsed message.
     */
    public void registerProtoBufType(Controller controller)
    {
        controller.registerMessageLite(197076, GameProtocolsForClient.CG_PickInviteCodeRewardReq.getDefaultInstance());
        controller.registerMessageLite(197072, GameProtocolsForClient.CG_QueryInviteCodeInfoReq.getDefaultInstance());
        controller.registerMessageLite(197074, GameProtocolsForClient.CG_VerifyInviteCodeAndPickRewardReq.getDefaultInstance());
        controller.registerMessageLite(197078, GameProtocolsForClient.CG_FacebookShareReq.getDefaultInstance());
        controller.registerMessageLite(197102, GameProtocolsForClient.CG_QueryFacebookReq.getDefaultInstance());
    }

    /**
     * Call only after init has filled the handler fields; an id registered here without a matching
     * registerProtoBufType entry would have no parser.
     */
    public void registerMessageHandler(Controller controller)
    {
        controller.addHandler(197076, ServerUtil.getFacilityMessageHandlerFactory(this.cG_PickInviteCodeRewardReqHandler));
        controller.addHandler(197072, ServerUtil.getFacilityMessageHandlerFactory(this.cG_QueryInviteCodeInfoReqHandler));
        controller.addHandler(197074, ServerUtil.getFacilityMessageHandlerFactory(this.cG_VerifyInviteCodeAndPickRewardReqHandler));
        controller.addHandler(197078, ServerUtil.getFacilityMessageHandlerFactory(this.cg_FacebookShareReqHandler));
        controller.addHandler(197102, ServerUtil.getFacilityMessageHandlerFactory(this.cg_QueryFacebookReqHandler));
    }
}
