/*
 * Wires the skill level-up request into the controller. init creates the handler,
 * registerProtoBufType maps id 196614 to the CG_SkillLevelUpReq prototype, and
 * registerMessageHandler binds the same id to a factory wrapping that handler.
 */
package com.jalrevex.corgi.server.gameserver.skill;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.skill.logic.CG_SkillLevelUpReqHandler;

public class Logic_Skill
{
	private CG_SkillLevelUpReqHandler cg_SkillLevelUpReqHandler = null;
	public void init()
	{

		this.cg_SkillLevelUpReqHandler = new CG_SkillLevelUpReqHandler();
	}

	public void registerProtoBufType(Controller controller)
	{
		controller.registerMessageLite(196614, GameProtocolsForClient.CG_SkillLevelUpReq.getDefaultInstance());
	}

	public void registerMessageHandler(Controller controller)
	{
		// Needs init to have run first, because before that the handler field is still null.
		controller.addHandler(196614, ServerUtil.getFacilityMessageHandlerFactory(cg_SkillLevelUpReqHandler));
	}
}
