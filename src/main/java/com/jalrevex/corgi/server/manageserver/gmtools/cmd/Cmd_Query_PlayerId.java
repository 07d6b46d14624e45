/*
 * Looks up a player's id from a name given in the PLAYERID parameter for one area. The trimmed
 * name goes to CmdProcMgr.testAndGetPlayerId, and a result of 0 counts as not found. On success it
 * returns a "player" object holding the id, the name and the area.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.manageserver.gmtools.cmd.data.SimplePlyerId;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmd_Query_PlayerId extends CmdProc
{
	private static final Logger logger = LoggerFactory.getLogger(Cmd_Query_PlayerId.class);
	
	public Cmd_Query_PlayerId(boolean needLog)
	{
		this.needLog = needLog;
	}	
	
	@Override
	public Pair<Integer, String> proc(Context ctx) throws Exception 
	{
		logger.info("Rev Cmd_Query_PlayerId");
		if(ctx.paramList.get("AREA")==null)
			return new Pair<Integer, String>(0, "Failed bad input Area");
		
		int areaId = Integer.parseInt(ctx.paramList.get("AREA"));
		
		// A missing PLAYERID or one made only of whitespace is rejected before any lookup.
		if(ctx.paramList.get("PLAYERID")==null || ctx.paramList.get("PLAYERID").trim().length() == 0)
			return new Pair<Integer, String>(0, "please input player name");
		
		// Whitespace is trimmed from both ends of the name before the lookup, and the trimmed name
		// is what the response echoes back.
		String playerName = ctx.paramList.get("PLAYERID").trim();
		int playerId = CmdProcMgr.testAndGetPlayerId(playerName, areaId);
		// Because the lookup returns 0 for an unknown name, no player can have id 0 in this
		// response.
		if(playerId == 0)
			return new Pair<Integer, String>(0, "Failed bad input playerId or playerName");
		
		
		SimplePlyerId player = new SimplePlyerId();
		player.setPlayerId(playerId);
		player.setPlayerName(playerName);
		player.setAreaId(areaId);
		
		JSONObject jsonResult = new JSONObject();
		// The player object is converted to JSON by json-lib's element method, so its getters
		// decide which fields appear.
		jsonResult.element("player", player);
		return new Pair<Integer, String>(1, jsonResult.toString());
	}
}
