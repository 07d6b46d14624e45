/*
 * Wires the partner open and partner setup request handlers into a Controller. init must run
 * before registerMessageHandler, because the handler fields stay null until then and the factories
 * would wrap null. registerProtoBufType binds each message id to the protobuf type that the
 * handler registered under the same id receives.
 */
package com.jalrevex.corgi.server.gameserver.partner;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.partner.logic.CG_PartnerOpenReqHandler;
import com.jalrevex.corgi.server.gameserver.partner.logic.CG_PartnerSetupReqHandler;

public class Logic_Partner
{
	// 开启伙伴协议处理Handler
	private CG_PartnerOpenReqHandler cg_PartnerOpenReqHandler = null;
	// 上阵伙伴协议处理Handler
	private CG_PartnerSetupReqHandler cg_PartnerSetupReqHandler = null;

	public void init()
	{
		// 开启伙伴协议处理Handler
		cg_PartnerOpenReqHandler = new CG_PartnerOpenReqHandler();
		// 上阵伙伴协议处理Handler
		cg_PartnerSetupReqHandler = new CG_PartnerSetupReqHandler();
	}

	public void registerProtoBufType(Controller controller)
	{
		// 注册protobuf到controller中
		// 开启伙伴协议
		controller.registerMessageLite(196644, GameProtocolsForClient.CG_PartnerOpenReq.getDefaultInstance());
		// 上阵伙伴协议
		controller.registerMessageLite(196646, GameProtocolsForClient.CG_PartnerSetupReq.getDefaultInstance());

	}

	public void registerMessageHandler(Controller controller)
	{
		// 开启伙伴协议处理Handler
		controller.addHandler(196644, ServerUtil.getFacilityMessageHandlerFactory(cg_PartnerOpenReqHandler));
		// 上阵伙伴协议处理Handler
		controller.addHandler(196646, ServerUtil.getFacilityMessageHandlerFactory(cg_PartnerSetupReqHandler));
	}
}
