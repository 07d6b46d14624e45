/*
 * Binds each guild request id a client may send to a protobuf message type and to a handler, doing
 * both through one private helper so the pair always shares its id. init is the only method that
 * registers anything, so it must run on the controller before guild requests are handled. All 32
 * ids are even: they step by two from 196968 to 197042 with some gaps, and 197086 stands alone.
 */
package com.jalrevex.corgi.server.gameserver.guild;

import com.google.protobuf.MessageLite;
import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_AcceptConstructionTaskReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_BuyGuildPrivateGoodsReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_BuyGuildPublicGoodsReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_CompleteConstructionTaskReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_DiceReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_ExchangeGuildExchangeGoodsReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_GiveUpConstructionTaskReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_GuildAddMsgReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_GuildApplyReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_GuildQueryMemberReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_GuildQueryMsgReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_GuildQueryNewsReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_GuildQueryRankListReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_GuildQueryReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_GuildQueryTransferMemberReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_GuildQuickJoinReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_GuildQuitReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_GuildReviewApplyReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_GuildSetAnnouncementReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_GuildSetAutoEnterReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_GuildSetDeclarationReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_GuildSetPlayerRoleReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_GuildTransferReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_GuildViewSimpleReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_QueryConstructionTaskReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_QueryGuildExchangeShopReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_QueryGuildPrivateShopReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_QueryGuildPublicShopReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_QueryGuildTaskReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_RefreshConstructionTaskReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_RefreshGuildTaskReqHandler;
import com.jalrevex.corgi.server.gameserver.guild.logic.CG_SetGuildNameReqHandler;

/**
 * Wires the guild client requests to their handlers; each response id is the request id + 1.
 */
public class Logic_Guild
{
	/**
	 * Each line builds a new handler object, so one instance serves every request of its id for as
	 * long as the controller keeps it; any state a handler holds is shared by all those requests.
	 */
	public void init(Controller controller)
	{
		// On every line the request class and the handler class share a stem, CG_...Req with
		// CG_...ReqHandler, and no id is used twice; a new line needs its own unused even id to
		// keep that so.
		register(controller, 196968, GameProtocolsForClient.CG_GuildQueryReq.getDefaultInstance(), new CG_GuildQueryReqHandler());
		register(controller, 196970, GameProtocolsForClient.CG_GuildSetAnnouncementReq.getDefaultInstance(), new CG_GuildSetAnnouncementReqHandler());
		// Ids 196972 and 196974 are skipped before this line, and this class registers nothing for
		// them.
		register(controller, 196976, GameProtocolsForClient.CG_GuildApplyReq.getDefaultInstance(), new CG_GuildApplyReqHandler());
		register(controller, 196978, GameProtocolsForClient.CG_GuildQuickJoinReq.getDefaultInstance(), new CG_GuildQuickJoinReqHandler());
		register(controller, 196980, GameProtocolsForClient.CG_GuildViewSimpleReq.getDefaultInstance(), new CG_GuildViewSimpleReqHandler());
		register(controller, 196982, GameProtocolsForClient.CG_GuildQueryRankListReq.getDefaultInstance(), new CG_GuildQueryRankListReqHandler());
		register(controller, 196984, GameProtocolsForClient.CG_GuildQueryMsgReq.getDefaultInstance(), new CG_GuildQueryMsgReqHandler());
		register(controller, 196986, GameProtocolsForClient.CG_GuildAddMsgReq.getDefaultInstance(), new CG_GuildAddMsgReqHandler());
		// 196988 and 196990 are skipped before this line and get nothing from this class.
		register(controller, 196992, GameProtocolsForClient.CG_GuildQueryNewsReq.getDefaultInstance(), new CG_GuildQueryNewsReqHandler());
		register(controller, 196994, GameProtocolsForClient.CG_GuildSetDeclarationReq.getDefaultInstance(), new CG_GuildSetDeclarationReqHandler());
		register(controller, 196996, GameProtocolsForClient.CG_GuildQueryTransferMemberReq.getDefaultInstance(), new CG_GuildQueryTransferMemberReqHandler());
		register(controller, 196998, GameProtocolsForClient.CG_GuildTransferReq.getDefaultInstance(), new CG_GuildTransferReqHandler());
		register(controller, 197000, GameProtocolsForClient.CG_GuildQuitReq.getDefaultInstance(), new CG_GuildQuitReqHandler());
		register(controller, 197002, GameProtocolsForClient.CG_GuildQueryMemberReq.getDefaultInstance(), new CG_GuildQueryMemberReqHandler());
		// 197004 has no line before this one, and 197008 and 197010 have none after it.
		register(controller, 197006, GameProtocolsForClient.CG_GuildReviewApplyReq.getDefaultInstance(), new CG_GuildReviewApplyReqHandler());
		register(controller, 197012, GameProtocolsForClient.CG_GuildSetPlayerRoleReq.getDefaultInstance(), new CG_GuildSetPlayerRoleReqHandler());
		register(controller, 197014, GameProtocolsForClient.CG_GuildSetAutoEnterReq.getDefaultInstance(), new CG_GuildSetAutoEnterReqHandler());
		// From here to 197042 the ids step by two with no gap, covering construction tasks, the
		// public, private and exchange shops and the guild task requests.
		register(controller, 197016, GameProtocolsForClient.CG_QueryConstructionTaskReq.getDefaultInstance(), new CG_QueryConstructionTaskReqHandler());
		register(controller, 197018, GameProtocolsForClient.CG_AcceptConstructionTaskReq.getDefaultInstance(), new CG_AcceptConstructionTaskReqHandler());
		register(controller, 197020, GameProtocolsForClient.CG_GiveUpConstructionTaskReq.getDefaultInstance(), new CG_GiveUpConstructionTaskReqHandler());
		register(controller, 197022, GameProtocolsForClient.CG_CompleteConstructionTaskReq.getDefaultInstance(), new CG_CompleteConstructionTaskReqHandler());
		register(controller, 197024, GameProtocolsForClient.CG_RefreshConstructionTaskReq.getDefaultInstance(), new CG_RefreshConstructionTaskReqHandler());
		register(controller, 197026, GameProtocolsForClient.CG_QueryGuildPublicShopReq.getDefaultInstance(), new CG_QueryGuildPublicShopReqHandler());
		register(controller, 197028, GameProtocolsForClient.CG_BuyGuildPublicGoodsReq.getDefaultInstance(), new CG_BuyGuildPublicGoodsReqHandler());
		register(controller, 197030, GameProtocolsForClient.CG_QueryGuildPrivateShopReq.getDefaultInstance(), new CG_QueryGuildPrivateShopReqHandler());
		register(controller, 197032, GameProtocolsForClient.CG_BuyGuildPrivateGoodsReq.getDefaultInstance(), new CG_BuyGuildPrivateGoodsReqHandler());
		register(controller, 197034, GameProtocolsForClient.CG_QueryGuildExchangeShopReq.getDefaultInstance(), new CG_QueryGuildExchangeShopReqHandler());
		register(controller, 197036, GameProtocolsForClient.CG_ExchangeGuildExchangeGoodsReq.getDefaultInstance(), new CG_ExchangeGuildExchangeGoodsReqHandler());
		register(controller, 197038, GameProtocolsForClient.CG_QueryGuildTaskReq.getDefaultInstance(), new CG_QueryGuildTaskReqHandler());
		register(controller, 197040, GameProtocolsForClient.CG_DiceReq.getDefaultInstance(), new CG_DiceReqHandler());
		register(controller, 197042, GameProtocolsForClient.CG_RefreshGuildTaskReq.getDefaultInstance(), new CG_RefreshGuildTaskReqHandler());
		// Ids 197044 through 197084 are not registered here; the rename request is the only one
		// past 197042.
		register(controller, 197086, GameProtocolsForClient.CG_SetGuildNameReq.getDefaultInstance(), new CG_SetGuildNameReqHandler());
	}

	/**
	 * Takes the id once and passes it to both controller calls, so a message type and its handler
	 * cannot end up under different ids through this helper.
	 */
	private void register(Controller controller, int id, MessageLite prototype, MessageHandler handler)
	{
		// Ties the id to the class of the prototype passed in; passing another request's default
		// instance would bind the id to that request class instead.
		controller.registerMessageLite(id, prototype);
		// The controller stores what ServerUtil.getFacilityMessageHandlerFactory returns for the
		// handler, not the handler object itself.
		controller.addHandler(id, ServerUtil.getFacilityMessageHandlerFactory(handler));
	}
}
