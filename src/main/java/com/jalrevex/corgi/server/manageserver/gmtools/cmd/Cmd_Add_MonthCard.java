/*
 * Grants a month card to a player in an area. It checks the area and the player, skips the call
 * when CARDID is missing or 0, and maps the sync client's numeric result to a success or failure
 * pair.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.corgi.server.manageserver.gmtools.CommonUtil;

public class Cmd_Add_MonthCard extends CmdProc
{
	@Override
	public Pair<Integer, String> proc(Context ctx) throws Exception
	{
		if (ctx.paramList.get("AREA") == null)
			return new Pair<Integer, String>(0, "Failed bad input Area");
		int areaId = Integer.parseInt(ctx.paramList.get("AREA"));
		int playerId = CommonUtil.parseInt(ctx.paramList.get("PLAYERID"), 0);

        if (!ServerDataMS.syncClient.checkPlayerId(playerId, areaId))
            return new Pair<Integer, String>(0, "Failed bad input playerId or playerName");

		// A missing or non-numeric CARDID gives 0, which skips the call and ends at the generic
		// failure.
		int cardId = CommonUtil.parseInt(ctx.paramList.get("CARDID"), 0);

		if (cardId != 0)
		{
			int result = ServerDataMS.syncClient.addMonthCard(areaId,playerId, cardId);
			// Only 548880 counts as success, and 548882 gets its own failure message. Other
			// values, including ones not listed, end in the generic failure after the switch.
			switch (result)
			{
			case 548880:
				return new Pair<Integer, String>(2, "Success");
			case 548881:
				return new Pair<Integer, String>(0, "添加月卡失败");
			case 548882:
				return new Pair<Integer, String>(0, "玩家已达最大月卡数");
			}
		}
		
		return new Pair<Integer, String>(0, "添加月卡失败");
	}
}
