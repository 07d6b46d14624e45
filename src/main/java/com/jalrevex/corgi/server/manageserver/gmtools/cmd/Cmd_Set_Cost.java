/*
 * Builds a single Cost from a hex resource id and an optional count, then applies it to one player
 * through syncClient.setCostAndRewardAndSync. The area and player checks match the other GM
 * commands. If a GUID is supplied, the request ends with a failure before anything is sent. The
 * boolean result of the sync call is mapped to code 2 or code 0.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Guid;
import com.jalrevex.common.Pair;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.corgi.server.manageserver.gmtools.CommonUtil;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;

import java.util.ArrayList;

public class Cmd_Set_Cost extends CmdProc
{
	@Override
	public Pair<Integer, String> proc(Context ctx) throws Exception
	{
		ArrayList<Cost> costs = new ArrayList<Cost>();
		
		if(ctx.paramList.get("AREA") == null){
			return new Pair<Integer, String>(0, "Failed bad input Area");
		}
		int areaId = Integer.parseInt(ctx.paramList.get("AREA"));
		
		int playerId = CommonUtil.parseInt(ctx.paramList.get("PLAYERID"), 0);
		
		if(!ServerDataMS.syncClient.checkPlayerId(playerId, areaId))
		{
			return new Pair<Integer, String>(0, "Failed bad input playerId or playerName");
		}
		
		String resourceId = "";		
		if(ctx.paramList.get("RESOURCEID") == null){
			return new Pair<Integer, String>(0, "failed bad resource id.");
		}else{
			resourceId = ctx.paramList.get("RESOURCEID");
		}
		
		String guid = ctx.paramList.get("GUID");	
		
		Cost cost = new Cost();
		// RESOURCEID is read as hex, e.g. "1A" becomes 26; non-hex text throws out of proc.
		cost.setId(Integer.parseInt(resourceId, 16));
		// The GUID branch returns before the cost is added, so only count-based costs ever reach
		// the sync call.
		if(guid != null){
			cost.setGuid(Guid.genNewGuid(guid));
			return new Pair<Integer, String>(0, "卡牌不支持删除");
		}else if(ctx.paramList.get("COUNT") != null){
			cost.setCount(Integer.parseInt(ctx.paramList.get("COUNT")));
		}
		
		costs.add(cost);
		
		CostAndRewardAndSync costAndRewardAndSync = new CostAndRewardAndSync();
		costAndRewardAndSync.setCosts(costs);
		
		// The cost list holds exactly one entry, and 13201 is passed through unchanged as the
		// third argument.
		boolean result = ServerDataMS.syncClient.setCostAndRewardAndSync(playerId, costAndRewardAndSync, 13201, areaId);
		
		if(result)
			return new Pair<Integer, String>(2, "Success");
		else
			return new Pair<Integer, String>(0, "Failed");
	}
}
