/*
 * Wires up the game server's GM-tool request handling. init builds one handler object per request
 * type and keeps it in a field. registerProtoBufType binds each numeric message id to the protobuf
 * prototype used for that message. registerMessageHandler binds the same ids to those handlers
 * through ServerUtil.getFacilityMessageHandlerFactory. A request type is complete only when its id
 * appears in both register methods with the matching message and handler, and init must run before
 * registerMessageHandler because until then every handler field is null.
 */
package com.jalrevex.corgi.server.gameserver.gmtools;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.gameconfiguration.ShutdownReqHandler;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.SendGroupRewardEmailReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.Sync_XF_CheckPlayerIdReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.Sync_XF_OnlinePlayerNumReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.Sync_XF_QueryPlayerIdReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.Sync_XG_AddMonthCardReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.Sync_XG_ChangeLevelReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.Sync_XG_CheckGuidReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.Sync_XG_CombatTestReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.Sync_XG_DeleteEmailReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.Sync_XG_FuzzyQueryPlayerNameReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.Sync_XG_QueryArenaRankReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.Sync_XG_QueryEfunInfoReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.Sync_XG_QueryFreezeReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.Sync_XG_QueryGagReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.Sync_XG_QueryGroupEmailReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.Sync_XG_QueryMfRankReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.Sync_XG_QueryOrderInfoReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.Sync_XG_QueryPlayerInfoReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.Sync_XG_QueryPrivateEmailReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.Sync_XG_ResetOpenDungeonReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.Sync_XG_SetCostAndRewardReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.XF_SendSystemMsgReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.XG_FreezeReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.XG_GagReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.XG_SendBatchRewardEmailReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.guild.Sync_XG_GuildQueryIdByNameReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.guild.Sync_XG_GuildQueryListReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.guild.Sync_XG_GuildQueryReqHandler;
import com.jalrevex.corgi.server.gameserver.gmtools.logic.guild.Sync_XG_GuildSetReqHandler;

/**
 * Holds no static state, so each instance owns its own handler objects. The same instance that ran
 * init is the one whose registerMessageHandler must be called.
 */
public class Logic_gmtools
{
	/**
	 * Holds one handler per GM-tool request type. Each field starts null, is assigned only in init
	 * and is passed to exactly one addHandler call. Field names do not always match their types:
	 * sync_XG_GagReqHandler holds an XG_GagReqHandler. Go by the type when pairing a field with a
	 * message.
	 */
	private Sync_XF_OnlinePlayerNumReqHandler sync_XF_OnlinePlayerNumReqHandler = null;
	private Sync_XF_QueryPlayerIdReqHandler sync_XF_QueryPlayerIdReqHandler = null;
	private Sync_XF_CheckPlayerIdReqHandler sync_XF_CheckPlayerIdReqHandler = null;
	private Sync_XG_QueryPlayerInfoReqHandler sync_XG_QueryPlayerInfoReqHandler = null;
	private Sync_XG_CheckGuidReqHandler sync_XG_CheckGuidReqHandler = null;
	private Sync_XG_ChangeLevelReqHandler sync_XG_ChangeLevelReqHandler = null;
	private Sync_XG_SetCostAndRewardReqHandler sync_XG_SetCostAndRewardReqHandler = null;
	private XF_SendSystemMsgReqHandler xf_SendSystemMsgReqHandler = null;
	private XG_GagReqHandler sync_XG_GagReqHandler = null;
	private Sync_XG_QueryGagReqHandler sync_XG_QueryGagReqHandler = null;
	private Sync_XG_ResetOpenDungeonReqHandler sync_xg_ResetOpenDungeonReqHandler = null;
	private XG_SendBatchRewardEmailReqHandler xg_SendBatchRewardEmailReqHandler = null;
	private SendGroupRewardEmailReqHandler sendGroupRewardEmailReqHandler = null;
	private Sync_XG_QueryGroupEmailReqHandler sync_XG_QueryGroupEmailReqHandler = null;
	private Sync_XG_QueryPrivateEmailReqHandler sync_XG_QueryPrivateEmailReqHandler = null;
	private Sync_XG_DeleteEmailReqHandler sync_XG_DeleteEmailReqHandler = null;
	private Sync_XG_FuzzyQueryPlayerNameReqHandler sync_XG_FuzzyQueryPlayerNameReqHandler = null;
	/**
	 * The shutdown handler's type comes from the gameconfiguration package rather than
	 * gmtools.logic. It is still created and registered in the same way as the others.
	 */
	private ShutdownReqHandler shutdownReqHandler = null;
	private Sync_XG_QueryOrderInfoReqHandler sync_XG_QueryOrderInfoReqHandler = null;
	private Sync_XG_QueryArenaRankReqHandler sync_XG_QueryArenaRankReqHandler = null;
	private Sync_XG_QueryMfRankReqHandler sync_XG_QueryMfRankReqHandler = null;
	private Sync_XG_CombatTestReqHandler sync_XG_CombatTestReqHandler = null;
	private Sync_XG_AddMonthCardReqHandler sync_XG_AddMonthCardReqHandler = null;
	private XG_FreezeReqHandler xg_FreezeReqHandler = null;
	private Sync_XG_QueryFreezeReqHandler sync_XG_QueryFreezeReqHandler = null;
	private Sync_XG_QueryEfunInfoReqHandler sync_XG_QueryEfunInfoReqHandler = null;

	/**
	 * The guild handlers form a separate group with the same lifecycle as the fields above.
	 */
	private Sync_XG_GuildQueryIdByNameReqHandler sync_XG_GuildQueryIdByNameReqHandler = null;
	private Sync_XG_GuildQueryReqHandler sync_XG_GuildQueryReqHandler = null;
	private Sync_XG_GuildQueryListReqHandler sync_XG_GuildQueryListReqHandler = null;
	private Sync_XG_GuildSetReqHandler sync_XG_GuildSetReqHandler = null;

	/**
	 * Creates a fresh instance of every handler and stores it in its field. This method registers
	 * nothing itself; the controller only receives these objects when registerMessageHandler
	 * passes them on.
	 */
	public void init()
	{
		sync_XF_OnlinePlayerNumReqHandler = new Sync_XF_OnlinePlayerNumReqHandler();
		sync_XF_QueryPlayerIdReqHandler = new Sync_XF_QueryPlayerIdReqHandler();
		sync_XF_CheckPlayerIdReqHandler = new Sync_XF_CheckPlayerIdReqHandler();
		sync_XG_QueryPlayerInfoReqHandler = new Sync_XG_QueryPlayerInfoReqHandler();
		sync_XG_CheckGuidReqHandler = new Sync_XG_CheckGuidReqHandler();
		sync_XG_ChangeLevelReqHandler = new Sync_XG_ChangeLevelReqHandler();
		sync_XG_SetCostAndRewardReqHandler = new Sync_XG_SetCostAndRewardReqHandler();
		xf_SendSystemMsgReqHandler = new XF_SendSystemMsgReqHandler();
		sync_XG_GagReqHandler = new XG_GagReqHandler();
		sync_XG_QueryGagReqHandler = new Sync_XG_QueryGagReqHandler();
		sync_xg_ResetOpenDungeonReqHandler = new Sync_XG_ResetOpenDungeonReqHandler();
		xg_SendBatchRewardEmailReqHandler = new XG_SendBatchRewardEmailReqHandler();
		sendGroupRewardEmailReqHandler = new SendGroupRewardEmailReqHandler();
		sync_XG_QueryGroupEmailReqHandler = new Sync_XG_QueryGroupEmailReqHandler();
		sync_XG_QueryPrivateEmailReqHandler = new Sync_XG_QueryPrivateEmailReqHandler();
		sync_XG_DeleteEmailReqHandler = new Sync_XG_DeleteEmailReqHandler();
		sync_XG_FuzzyQueryPlayerNameReqHandler = new Sync_XG_FuzzyQueryPlayerNameReqHandler();
		shutdownReqHandler = new ShutdownReqHandler();
		sync_XG_QueryOrderInfoReqHandler = new Sync_XG_QueryOrderInfoReqHandler();
		sync_XG_QueryArenaRankReqHandler = new Sync_XG_QueryArenaRankReqHandler();
		sync_XG_QueryMfRankReqHandler = new Sync_XG_QueryMfRankReqHandler();
		sync_XG_CombatTestReqHandler = new Sync_XG_CombatTestReqHandler();
		sync_XG_AddMonthCardReqHandler = new Sync_XG_AddMonthCardReqHandler();
		// Handlers are created in a different order from their declaration order. Each line only
		// assigns its own field.
		sync_XG_QueryEfunInfoReqHandler = new Sync_XG_QueryEfunInfoReqHandler();
		xg_FreezeReqHandler = new XG_FreezeReqHandler();
		sync_XG_QueryFreezeReqHandler = new Sync_XG_QueryFreezeReqHandler();

		// The guild handlers are created along with the rest, so no field is left null before
		// registration.
		sync_XG_GuildQueryIdByNameReqHandler = new Sync_XG_GuildQueryIdByNameReqHandler();
		sync_XG_GuildQueryReqHandler = new Sync_XG_GuildQueryReqHandler();
		sync_XG_GuildQueryListReqHandler = new Sync_XG_GuildQueryListReqHandler();
		sync_XG_GuildSetReqHandler = new Sync_XG_GuildSetReqHandler();

	}

	/**
	 * Tells the controller which protobuf message type each numeric id carries, passing that
	 * type's default instance as its prototype. The ids here must match those given to addHandler
	 * in registerMessageHandler one for one. An id registered only here has a message type and no
	 * handler. An id registered only there has a handler and no message type. This method reads no
	 * fields, so it may run before or after init.
	 */
	public void registerProtoBufType(Controller controller)
	{
		// Each id is an opaque number shared with registerMessageHandler, so changing one here
		// needs the same change there.
		controller.registerMessageLite(544824,
				ServersProtocolsForServer.Sync_XF_OnlinePlayerNumReq.getDefaultInstance());
		controller.registerMessageLite(544886,
				ServersProtocolsForServer.Sync_XF_QueryPlayerIdReq.getDefaultInstance());
		controller.registerMessageLite(544900,
				ServersProtocolsForServer.Sync_XF_CheckPlayerIdReq.getDefaultInstance());
		controller.registerMessageLite(544769,
				ServersProtocolsForServer.Sync_XG_QueryPlayerInfoReq.getDefaultInstance());
		controller.registerMessageLite(544905,
				ServersProtocolsForServer.Sync_XG_CheckGuidReq.getDefaultInstance());
		controller.registerMessageLite(544790,
				ServersProtocolsForServer.Sync_XG_ChangeLevelReq.getDefaultInstance());
		controller.registerMessageLite(544771,
				ServersProtocolsForServer.Sync_XG_SetCostAndRewardReq.getDefaultInstance());
		controller.registerMessageLite(544850,
				ServersProtocolsForServer.Sync_XF_SendSystemMsgReq.getDefaultInstance());
		// Message names do not always repeat the handler's field name. XG_GagReq is paired under
		// the same id with the handler in the field sync_XG_GagReqHandler.
		controller.registerMessageLite(548897,
				ServersProtocolsForServer.XG_GagReq.getDefaultInstance());
		controller.registerMessageLite(549409,
				ServersProtocolsForServer.Sync_XG_QueryGagReq.getDefaultInstance());
		controller.registerMessageLite(544870,
				ServersProtocolsForServer.Sync_XG_ResetOpenDungeonReq.getDefaultInstance());
		// Sync_SendBatchRewardEmailReq is the message type behind 545313. registerMessageHandler
		// pairs that id with xg_SendBatchRewardEmailReqHandler.
		controller.registerMessageLite(545313,
				ServersProtocolsForServer.Sync_SendBatchRewardEmailReq.getDefaultInstance());
		controller.registerMessageLite(545569,
				ServersProtocolsForServer.SendGroupRewardEmailReq.getDefaultInstance());
		// The private and group email queries are registered in the opposite order to their
		// fields, so pair them by id. 550177 carries Sync_XG_QueryPrivateEmailInfoReq and 549921
		// carries Sync_XG_QueryEmailGroupInfoReq.
		controller.registerMessageLite(550177,
				ServersProtocolsForServer.Sync_XG_QueryPrivateEmailInfoReq.getDefaultInstance());
		controller.registerMessageLite(549921,
				ServersProtocolsForServer.Sync_XG_QueryEmailGroupInfoReq.getDefaultInstance());
		controller.registerMessageLite(550433,
				ServersProtocolsForServer.Sync_XG_DeleteEmailGroupReq.getDefaultInstance());
		controller.registerMessageLite(545825,
				ServersProtocolsForServer.Sync_XG_FuzzyQueryPlayerNameReq.getDefaultInstance());
		controller.registerMessageLite(546081,
				ServersProtocolsForServer.ShutdownReq.getDefaultInstance());
		controller.registerMessageLite(546337,
				ServersProtocolsForServer.Sync_XG_QueryOrderInfoReq.getDefaultInstance());
		controller.registerMessageLite(546593,
				ServersProtocolsForServer.Sync_XG_QueryArenaRankReq.getDefaultInstance());
		controller.registerMessageLite(549665,
				ServersProtocolsForServer.Sync_XG_QueryMfRankReq.getDefaultInstance());
		// Sync_XG_QueryCombatTestReq is the message for the combat test handler; the message name
		// contains Query while the handler name does not.
		controller.registerMessageLite(546849,
				ServersProtocolsForServer.Sync_XG_QueryCombatTestReq.getDefaultInstance());
		controller.registerMessageLite(547105,
				ServersProtocolsForServer.Sync_XG_AddMonthCardReq.getDefaultInstance());
		controller.registerMessageLite(550689,
				ServersProtocolsForServer.XG_FreezeReq.getDefaultInstance());
		controller.registerMessageLite(550945,
				ServersProtocolsForServer.Sync_XG_QueryFreezeReq.getDefaultInstance());

		// Guild requests follow. Each is bound to one of the four guild handler fields under the
		// same id in registerMessageHandler.
		controller.registerMessageLite(553505,
				ServersProtocolsForServer.Sync_XG_GuildQueryIdByNameReq.getDefaultInstance());
		controller.registerMessageLite(551201,
				ServersProtocolsForServer.Sync_XG_GuildQueryReq.getDefaultInstance());
		controller.registerMessageLite(552993,
				ServersProtocolsForServer.Sync_XG_GuildQueryListReq.getDefaultInstance());
		controller.registerMessageLite(553249,
				ServersProtocolsForServer.Sync_XG_GuildSetReq.getDefaultInstance());
		// The Efun message comes last here and last in registerMessageHandler, which binds 544914
		// to sync_XG_QueryEfunInfoReqHandler. Its type is named EfunPlayerInfoReq rather than
		// QueryEfunInfoReq.
		controller.registerMessageLite(544914,
				ServersProtocolsForServer.Sync_XG_EfunPlayerInfoReq.getDefaultInstance());

	}

	/**
	 * Binds each id to a factory built by ServerUtil.getFacilityMessageHandlerFactory around a
	 * handler object created in init. The handler fields are read when this runs, so init must
	 * already have run; otherwise each factory is built around null. Every id here also appears in
	 * registerProtoBufType, and each of the thirty handler fields is used exactly once.
	 */
	public void registerMessageHandler(Controller controller)
	{
		// The ids are listed in the same order as in registerProtoBufType. This lets the two lists
		// be checked side by side when a request type is added or removed.
		controller.addHandler(544824, ServerUtil.getFacilityMessageHandlerFactory(sync_XF_OnlinePlayerNumReqHandler));
		controller.addHandler(544886, ServerUtil.getFacilityMessageHandlerFactory(sync_XF_QueryPlayerIdReqHandler));
		controller.addHandler(544900, ServerUtil.getFacilityMessageHandlerFactory(sync_XF_CheckPlayerIdReqHandler));
		controller.addHandler(544769, ServerUtil.getFacilityMessageHandlerFactory(sync_XG_QueryPlayerInfoReqHandler));
		controller.addHandler(544905, ServerUtil.getFacilityMessageHandlerFactory(sync_XG_CheckGuidReqHandler));
		controller.addHandler(544790, ServerUtil.getFacilityMessageHandlerFactory(sync_XG_ChangeLevelReqHandler));
		controller.addHandler(544771, ServerUtil.getFacilityMessageHandlerFactory(sync_XG_SetCostAndRewardReqHandler));
		controller.addHandler(544850, ServerUtil.getFacilityMessageHandlerFactory(xf_SendSystemMsgReqHandler));
		controller.addHandler(548897, ServerUtil.getFacilityMessageHandlerFactory(sync_XG_GagReqHandler));
		controller.addHandler(549409, ServerUtil.getFacilityMessageHandlerFactory(sync_XG_QueryGagReqHandler));
		controller.addHandler(544870, ServerUtil.getFacilityMessageHandlerFactory(sync_xg_ResetOpenDungeonReqHandler));
		controller.addHandler(545313, ServerUtil.getFacilityMessageHandlerFactory(xg_SendBatchRewardEmailReqHandler));
		controller.addHandler(545569, ServerUtil.getFacilityMessageHandlerFactory(sendGroupRewardEmailReqHandler));
		controller.addHandler(550177, ServerUtil.getFacilityMessageHandlerFactory(sync_XG_QueryPrivateEmailReqHandler));
		controller.addHandler(549921, ServerUtil.getFacilityMessageHandlerFactory(sync_XG_QueryGroupEmailReqHandler));
		controller.addHandler(550433, ServerUtil.getFacilityMessageHandlerFactory(sync_XG_DeleteEmailReqHandler));
		controller.addHandler(545825, ServerUtil.getFacilityMessageHandlerFactory(sync_XG_FuzzyQueryPlayerNameReqHandler));
		// The shutdown handler is wrapped by the same factory as every other handler in this
		// method.
		controller.addHandler(546081, ServerUtil.getFacilityMessageHandlerFactory(shutdownReqHandler));
		controller.addHandler(546337, ServerUtil.getFacilityMessageHandlerFactory(sync_XG_QueryOrderInfoReqHandler));
		controller.addHandler(546593, ServerUtil.getFacilityMessageHandlerFactory(sync_XG_QueryArenaRankReqHandler));
		controller.addHandler(549665, ServerUtil.getFacilityMessageHandlerFactory(sync_XG_QueryMfRankReqHandler));
		controller.addHandler(546849, ServerUtil.getFacilityMessageHandlerFactory(sync_XG_CombatTestReqHandler));
		controller.addHandler(547105, ServerUtil.getFacilityMessageHandlerFactory(sync_XG_AddMonthCardReqHandler));
		controller.addHandler(550689, ServerUtil.getFacilityMessageHandlerFactory(xg_FreezeReqHandler));
		controller.addHandler(550945, ServerUtil.getFacilityMessageHandlerFactory(sync_XG_QueryFreezeReqHandler));

		// The guild handlers are bound under the ids registered in the guild group of
		// registerProtoBufType.
		controller.addHandler(553505, ServerUtil.getFacilityMessageHandlerFactory(sync_XG_GuildQueryIdByNameReqHandler));
		controller.addHandler(551201, ServerUtil.getFacilityMessageHandlerFactory(sync_XG_GuildQueryReqHandler));
		controller.addHandler(552993, ServerUtil.getFacilityMessageHandlerFactory(sync_XG_GuildQueryListReqHandler));
		controller.addHandler(553249, ServerUtil.getFacilityMessageHandlerFactory(sync_XG_GuildSetReqHandler));
		// The Efun info handler is bound last, after the guild handlers, matching its last place
		// in registerProtoBufType.
		controller.addHandler(544914, ServerUtil.getFacilityMessageHandlerFactory(sync_XG_QueryEfunInfoReqHandler));
	}
}
