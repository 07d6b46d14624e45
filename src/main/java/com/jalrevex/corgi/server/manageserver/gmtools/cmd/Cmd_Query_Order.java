/*
 * Queries payment orders in one area, either by player id or by order number, depending on
 * QUERYTYPE. The chosen key is sent to the sync client's order query, with the unused key left as
 * 0 or an empty string. Each OrderInfo is converted to a SimpleOrder and returned under
 * "orderInfos" with retCode 0.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.corgi.server.manageserver.gmtools.CommonUtil;
import com.jalrevex.corgi.server.manageserver.gmtools.cmd.data.SimpleOrder;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmd_Query_Order extends CmdProc
{
	Logger logger = LoggerFactory.getLogger(Cmd_Query_Order.class);
	
	public Cmd_Query_Order(boolean needLog)
	{
		this.needLog = needLog;
	}
	
	@Override
	public Pair<Integer, String> proc(Context ctx) throws Exception
	{
		if(ctx.paramList.get("AREA")==null)
			return new Pair<Integer, String>(0, "Failed bad input Area");
		
		int areaId = Integer.parseInt(ctx.paramList.get("AREA"));
		int playerId = 0;
		String oprType = ctx.paramList.get("QUERYTYPE");	//查询类型,1 表示根据角色ID查询,否则根据订单号
		String orderId = "";
		
		// QUERYTYPE must be present for any query to run. If it is absent, the else branch returns
		// code 0.
		if (oprType != null)
		{
			if ("1".equals(oprType))
			{
				// The player id is checked with checkPlayerId for this area before querying, and
				// an id that fails the check returns code 0.
				playerId = CommonUtil.parseInt(ctx.paramList.get("PLAYERID"), 0);	
				
				if(!ServerDataMS.syncClient.checkPlayerId(playerId, areaId))
					return new Pair<Integer, String>(0, "Failed bad input playerId or playerName");
			}
			else if (ctx.paramList.get("ORDERID") != null && ctx.paramList.get("ORDERID").trim().length() > 0)
			{
				orderId = ctx.paramList.get("ORDERID");
			}
			
			// If the type is not "1" and ORDERID is blank, the query still runs with playerId 0
			// and an empty orderId.
			List<CommonProtocols.OrderInfo> orderInfos = ServerDataMS.syncClient.queryOrderInfo(playerId, orderId, areaId);	
			ArrayList<SimpleOrder> orders = new ArrayList<SimpleOrder>();
			
			for (CommonProtocols.OrderInfo info : orderInfos)
			{
				orders.add(SimpleOrder.fromProtoBuf(info));
			}
			
			JSONObject json = new JSONObject();
			json.element("retCode", 0);
			json.element("orderInfos", orders);
			
			// An empty order list still counts as success and returns an empty "orderInfos".
			return new Pair<Integer, String>(1, json.toString());
		}
		else
		{
			return new Pair<Integer, String>(0, "未知的查询类型");
		}
	}
}
