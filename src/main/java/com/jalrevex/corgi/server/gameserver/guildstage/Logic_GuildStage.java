/*
 * Wires the guild stage client requests into the controller. For each request kind, init creates
 * one handler object, registers the request message type under a numeric id, and binds that same
 * id to a handler factory built by ServerUtil around the handler. Fourteen request kinds are wired
 * this way, one block each, and nothing else is held or done. init must run on a controller before
 * it can route any of these guild stage requests.
 */
package com.jalrevex.corgi.server.gameserver.guildstage;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.guildstage.logic.CG_GuildStageCombatBossReqHandler;
import com.jalrevex.corgi.server.gameserver.guildstage.logic.CG_GuildStageExploreReqHandler;
import com.jalrevex.corgi.server.gameserver.guildstage.logic.CG_GuildStageGiveBoxReqHandler;
import com.jalrevex.corgi.server.gameserver.guildstage.logic.CG_GuildStageQueryBossRankDetailReqHandler;
import com.jalrevex.corgi.server.gameserver.guildstage.logic.CG_GuildStageQueryBossRankReqHandler;
import com.jalrevex.corgi.server.gameserver.guildstage.logic.CG_GuildStageQueryExploreRankReqHandler;
import com.jalrevex.corgi.server.gameserver.guildstage.logic.CG_GuildStageQueryMsgReqHandler;
import com.jalrevex.corgi.server.gameserver.guildstage.logic.CG_GuildStageQueryRankReqHandler;
import com.jalrevex.corgi.server.gameserver.guildstage.logic.CG_GuildStageQueryTalentReqHandler;
import com.jalrevex.corgi.server.gameserver.guildstage.logic.CG_GuildStageResetReqHandler;
import com.jalrevex.corgi.server.gameserver.guildstage.logic.CG_GuildStageTalentAddReqHandler;
import com.jalrevex.corgi.server.gameserver.guildstage.logic.CG_GuildStageTalentResetReqHandler;
import com.jalrevex.corgi.server.gameserver.guildstage.logic.CG_OpenGuildStageReqHandler;
import com.jalrevex.corgi.server.gameserver.guildstage.logic.CG_QueryGuildStageReqHandler;

/**
 * Holds no fields; all of its work is in init, so one instance can be created and discarded once
 * init has run.
 */
public class Logic_GuildStage
{

	/**
	 * Nothing is set up here, so building the object registers nothing until init is called.
	 */
	public Logic_GuildStage()
	{

	}

	/**
	 * Each block writes its id twice, once with the message type and once with the handler.
	 * Changing only one of them would register a type and a handler under different ids, leaving
	 * that request with no handler or no type.
	 */
	public void init(Controller controller)
	{

		// The handler instance built here is passed only to the factory call below, so the factory
		// is the only path through which the controller reaches it.
		CG_OpenGuildStageReqHandler cg_OpenGuildStageReqHandler = new CG_OpenGuildStageReqHandler();
		controller.registerMessageLite(197044,
				GameProtocolsForClient.CG_OpenGuildStageReq.getDefaultInstance());
		controller.addHandler(197044,
				ServerUtil.getFacilityMessageHandlerFactory(cg_OpenGuildStageReqHandler));

		CG_QueryGuildStageReqHandler cg_QueryGuildStageReqHandler = new CG_QueryGuildStageReqHandler();
		controller.registerMessageLite(197046,
				GameProtocolsForClient.CG_QueryGuildStageReq.getDefaultInstance());
		controller.addHandler(197046,
				ServerUtil.getFacilityMessageHandlerFactory(cg_QueryGuildStageReqHandler));

		CG_GuildStageExploreReqHandler cg_GuildStageExploreReqHandler = new CG_GuildStageExploreReqHandler();
		controller.registerMessageLite(197048,
				GameProtocolsForClient.CG_GuildStageExploreReq.getDefaultInstance());
		controller.addHandler(197048,
				ServerUtil.getFacilityMessageHandlerFactory(cg_GuildStageExploreReqHandler));

		CG_GuildStageCombatBossReqHandler cg_GuildStageCombatBossReqHandler = new CG_GuildStageCombatBossReqHandler();
		controller.registerMessageLite(197050,
				GameProtocolsForClient.CG_GuildStageCombatBossReq.getDefaultInstance());
		controller.addHandler(197050,
				ServerUtil.getFacilityMessageHandlerFactory(cg_GuildStageCombatBossReqHandler));

		CG_GuildStageGiveBoxReqHandler cg_GuildStageGiveBoxReqHandler = new CG_GuildStageGiveBoxReqHandler();
		controller.registerMessageLite(197052,
				GameProtocolsForClient.CG_GuildStageGiveBoxReq.getDefaultInstance());
		controller.addHandler(197052,
				ServerUtil.getFacilityMessageHandlerFactory(cg_GuildStageGiveBoxReqHandler));

		CG_GuildStageResetReqHandler cg_GuildStageResetReqHandler = new CG_GuildStageResetReqHandler();
		controller.registerMessageLite(197054,
				GameProtocolsForClient.CG_GuildStageResetReq.getDefaultInstance());
		controller.addHandler(197054,
				ServerUtil.getFacilityMessageHandlerFactory(cg_GuildStageResetReqHandler));

		CG_GuildStageQueryMsgReqHandler cg_GuildStageQueryMsgReqHandler = new CG_GuildStageQueryMsgReqHandler();
		controller.registerMessageLite(197056,
				GameProtocolsForClient.CG_GuildStageQueryMsgReq.getDefaultInstance());
		controller.addHandler(197056,
				ServerUtil.getFacilityMessageHandlerFactory(cg_GuildStageQueryMsgReqHandler));

		// This block registers id 197060 before 197058 is registered in the next block. Each call
		// carries its own id, so the order of blocks does not change which type and handler share
		// an id.
		CG_GuildStageQueryBossRankDetailReqHandler cg_GuildStageQueryBossRankDetailReqHandler = new CG_GuildStageQueryBossRankDetailReqHandler();
		controller.registerMessageLite(197060,
				GameProtocolsForClient.CG_GuildStageQueryBossRankDetailReq.getDefaultInstance());
		controller.addHandler(197060, ServerUtil
				.getFacilityMessageHandlerFactory(cg_GuildStageQueryBossRankDetailReqHandler));

		CG_GuildStageQueryBossRankReqHandler cg_GuildStageQueryBossRankReqHandler = new CG_GuildStageQueryBossRankReqHandler();
		controller.registerMessageLite(197058,
				GameProtocolsForClient.CG_GuildStageQueryBossRankReq.getDefaultInstance());
		controller.addHandler(197058,
				ServerUtil.getFacilityMessageHandlerFactory(cg_GuildStageQueryBossRankReqHandler));

		CG_GuildStageQueryExploreRankReqHandler cg_GuildStageQueryExploreRankReqHandler = new CG_GuildStageQueryExploreRankReqHandler();
		controller.registerMessageLite(197062,
				GameProtocolsForClient.CG_GuildStageQueryExploreRankReq.getDefaultInstance());
		controller.addHandler(197062,
				ServerUtil.getFacilityMessageHandlerFactory(cg_GuildStageQueryExploreRankReqHandler));

		CG_GuildStageQueryRankReqHandler cg_GuildStageQueryRankReqHandler = new CG_GuildStageQueryRankReqHandler();
		controller.registerMessageLite(197064,
				GameProtocolsForClient.CG_GuildStageQueryRankReq.getDefaultInstance());
		controller.addHandler(197064,
				ServerUtil.getFacilityMessageHandlerFactory(cg_GuildStageQueryRankReqHandler));

		CG_GuildStageQueryTalentReqHandler cg_GuildStageQueryTalentReqHandler = new CG_GuildStageQueryTalentReqHandler();
		controller.registerMessageLite(197066,
				GameProtocolsForClient.CG_GuildStageQueryTalentReq.getDefaultInstance());
		controller.addHandler(197066,
				ServerUtil.getFacilityMessageHandlerFactory(cg_GuildStageQueryTalentReqHandler));

		CG_GuildStageTalentResetReqHandler cg_GuildStageTalentResetReqHandler = new CG_GuildStageTalentResetReqHandler();
		controller.registerMessageLite(197068,
				GameProtocolsForClient.CG_GuildStageTalentResetReq.getDefaultInstance());
		controller.addHandler(197068,
				ServerUtil.getFacilityMessageHandlerFactory(cg_GuildStageTalentResetReqHandler));

		// The last block registers the highest id in this file. A new request kind follows the
		// same three steps, with a distinct id used in both calls.
		CG_GuildStageTalentAddReqHandler cg_GuildStageTalentAddReqHandler = new CG_GuildStageTalentAddReqHandler();
		controller.registerMessageLite(197070,
				GameProtocolsForClient.CG_GuildStageTalentAddReq.getDefaultInstance());
		controller.addHandler(197070,
				ServerUtil.getFacilityMessageHandlerFactory(cg_GuildStageTalentAddReqHandler));

	}
}
