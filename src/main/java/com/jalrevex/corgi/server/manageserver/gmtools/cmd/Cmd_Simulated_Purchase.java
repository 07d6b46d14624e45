/*
 * Handles an admin command that simulates a player top-up by reading request parameters from the
 * context, validating area, player and amount, and forwarding one purchase call to
 * ServerDataMS.syncClient. Any rejection returns a pair with code 0 and a message; otherwise the
 * code is 1 with the purchase call's result string.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.corgi.server.manageserver.gmtools.CommonUtil;

import java.util.UUID;

public class Cmd_Simulated_Purchase extends CmdProc
{
	@Override
	public Pair<Integer, String> proc(Context ctx) throws Exception
	{
		// The second argument to CommonUtil.parseInt is the fallback, so an area of 0 is treated
		// as invalid.
		int areaId = CommonUtil.parseInt(ctx.paramList.get("AREA"), 0);
		if (areaId == 0)
			return new Pair<>(0, "Failed bad input Area");

		int playerId = CommonUtil.parseInt(ctx.paramList.get("PLAYERID"), 0);
		if (!ServerDataMS.syncClient.checkPlayerId(playerId, areaId))
			return new Pair<>(0, "Failed bad input playerId or playerName");

		// 充值RMB
		int rmb = CommonUtil.parseInt(ctx.paramList.get("RMB"), 0);
		if (rmb <= 0)
			return new Pair<>(0, "Failed bad input RMB");
		// 对应赠送RealMoney
		int realMoney = rmb * 10;

		// 订单号
		String uuid = UUID.randomUUID().toString();

		// 外部订单号
		String orderId = ctx.paramList.get("ORDERID");
		// A missing or blank external order id falls back to the generated UUID, so both order
		// fields then carry the same value.
		if (orderId == null || orderId.trim().length() == 0)
			orderId = uuid;

		// 充值渠道
		int channelId = CommonUtil.parseInt(ctx.paramList.get("CHANNELID"), 0);

		// 是否手动充值、玩家登陆账号
		int manual = CommonUtil.parseInt(ctx.paramList.get("MANUAL"), 0);
		String channelUniqueId = "0";
		String purchaseChannel = "";
		String remark = "";
		// Device type falls back to 2 when absent, unlike the other numeric parameters, which fall
		// back to 0.
		int deviceType = CommonUtil.parseInt(ctx.paramList.get("DEVICE"), 2);
		int accountType = 0;
		int businessId = 0;
		String marketChannelId = "";
		int callBack = 0;

		String result = ServerDataMS.syncClient.purchase(areaId, playerId, Integer.toString(rmb), Integer.toString(realMoney), channelUniqueId, orderId, deviceType, accountType, channelId, manual, uuid, businessId, marketChannelId, purchaseChannel, remark, callBack);
		return new Pair<>(1, result);
	}
}
