/*
 * Wires the friend system's client requests into the message controller. init creates one handler
 * object per request type, registerProtoBufType binds each message id to its protobuf default
 * instance, and registerMessageHandler binds the same ids to those handlers through ServerUtil's
 * facility handler factory. init must run before registerMessageHandler, because the handler
 * fields stay null until then. The same eight ids appear in both register methods, so adding a
 * request means adding its id in both places and a handler in init.
 */
package com.jalrevex.corgi.server.gameserver.friend;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.friend.logic.CG_AnswerFriendReqHandler;
import com.jalrevex.corgi.server.gameserver.friend.logic.CG_CombatFriendReqHandler;
import com.jalrevex.corgi.server.gameserver.friend.logic.CG_InviteFriendReqHandler;
import com.jalrevex.corgi.server.gameserver.friend.logic.CG_QueryFriendListReqHandler;
import com.jalrevex.corgi.server.gameserver.friend.logic.CG_QueryFriendPlayerInfoReqHandler;
import com.jalrevex.corgi.server.gameserver.friend.logic.CG_QueryPlayerNameReqHandler;
import com.jalrevex.corgi.server.gameserver.friend.logic.CG_RandomFriendReqHandler;
import com.jalrevex.corgi.server.gameserver.friend.logic.CG_RemoveFriendReqHandler;

/**
 * 好友系统
 */
public class Logic_Friend
{
    /**
     * Each field holds the one handler instance shared by all messages of its type once init has
     * run.
     */
    private CG_QueryFriendListReqHandler cg_QueryFriendListReqHandler = null;
    private CG_RandomFriendReqHandler cg_RandomFriendReqHandler = null;
    private CG_InviteFriendReqHandler cg_InviteFriendReqHandler = null;
    private CG_AnswerFriendReqHandler cg_AnswerFriendReqHandler = null;
    private CG_RemoveFriendReqHandler cg_RemoveFriendReqHandler = null;
    private CG_QueryPlayerNameReqHandler cg_QueryPlayerNameReqHandler = null;
    private CG_QueryFriendPlayerInfoReqHandler cg_QueryFriendPlayerInfoReqHandler = null;
    private CG_CombatFriendReqHandler cg_CombatFriendReqHandler = null;

    /**
     * Builds a fresh instance of each of the eight handlers; calling it again replaces them, but
     * handlers already passed to the controller are not updated.
     */
    public void init()
    {
        cg_QueryFriendListReqHandler = new CG_QueryFriendListReqHandler();
        cg_RandomFriendReqHandler = new CG_RandomFriendReqHandler();
        cg_InviteFriendReqHandler = new CG_InviteFriendReqHandler();
        cg_AnswerFriendReqHandler = new CG_AnswerFriendReqHandler();
        cg_RemoveFriendReqHandler = new CG_RemoveFriendReqHandler();
        cg_QueryPlayerNameReqHandler = new CG_QueryPlayerNameReqHandler();
        cg_QueryFriendPlayerInfoReqHandler = new CG_QueryFriendPlayerInfoReqHandler();
        cg_CombatFriendReqHandler = new CG_CombatFriendReqHandler();
    }


    /**
     * Registers the default instance for each message id so the controller can decode incoming
     * bytes of that id into the matching request type.
     */
    public void registerProtoBufType(Controller controller)
    {
        // 查询好友列表
        controller.registerMessageLite(196779, GameProtocolsForClient.CG_QueryFriendListReq.getDefaultInstance());
        // 查询随机好友列表
        controller.registerMessageLite(196781, GameProtocolsForClient.CG_RandomFriendReq.getDefaultInstance());
        // 邀请好友
        controller.registerMessageLite(196783, GameProtocolsForClient.CG_InviteFriendReq.getDefaultInstance());
        // 回应好友请求
        controller.registerMessageLite(196787, GameProtocolsForClient.CG_AnswerFriendReq.getDefaultInstance());
        // 删除好友
        controller.registerMessageLite(196790, GameProtocolsForClient.CG_RemoveFriendReq.getDefaultInstance());

        // 查询玩家名字
        controller.registerMessageLite(196793, GameProtocolsForClient.CG_QueryPlayerNameReq.getDefaultInstance());

        // 查询玩家详细信息
        controller.registerMessageLite(196858, GameProtocolsForClient.CG_QueryFriendPlayerInfoReq.getDefaultInstance());
        // 好友切磋
        controller.registerMessageLite(196860, GameProtocolsForClient.CG_CombatFriendReq.getDefaultInstance());

    }

    /**
     * Each handler is wrapped by the facility handler factory before being added, and every id
     * here must match the one registered for its message type above.
     */
    public void registerMessageHandler(Controller controller)
    {
        // 查询好友列表
        controller.addHandler(196779, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryFriendListReqHandler));
        // 查询随机好友列表
        controller.addHandler(196781, ServerUtil.getFacilityMessageHandlerFactory(cg_RandomFriendReqHandler));
        // 邀请好友
        controller.addHandler(196783, ServerUtil.getFacilityMessageHandlerFactory(cg_InviteFriendReqHandler));
        // 回应好友请求
        controller.addHandler(196787, ServerUtil.getFacilityMessageHandlerFactory(cg_AnswerFriendReqHandler));
        // 删除好友
        controller.addHandler(196790, ServerUtil.getFacilityMessageHandlerFactory(cg_RemoveFriendReqHandler));
        // 查询玩家名字
        controller.addHandler(196793, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryPlayerNameReqHandler));

        // 查询玩家详细信息
        controller.addHandler(196858, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryFriendPlayerInfoReqHandler));
        // 好友切磋
        controller.addHandler(196860, ServerUtil.getFacilityMessageHandlerFactory(cg_CombatFriendReqHandler));
    }
}
