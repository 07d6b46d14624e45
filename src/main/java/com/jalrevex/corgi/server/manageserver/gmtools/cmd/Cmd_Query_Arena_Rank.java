/*
 * Handles a GM request for an area's arena ranking. It validates the AREA parameter, asks the sync
 * client for that area's player records, turns each one into a SimpleRank and returns the list as
 * JSON under "ranks".
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.corgi.server.manageserver.gmtools.cmd.data.SimpleRank;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmd_Query_Arena_Rank extends CmdProc
{
	private static final Logger logger = LoggerFactory.getLogger(Cmd_Query_Arena_Rank.class);
	
	public Cmd_Query_Arena_Rank(boolean needLog)
	{
		this.needLog = needLog;
	}	
	
	@Override
	public Pair<Integer, String> proc(Context ctx) throws Exception 
	{
		logger.info("Rev Cmd_Query_Arena_Rank");
		// A missing AREA parameter returns code 0 with a plain-text message instead of JSON.
		if(ctx.paramList.get("AREA")==null)
			return new Pair<Integer, String>(0, "Failed bad input Area");
		
		// A non-numeric AREA makes parseInt throw NumberFormatException, which leaves proc through
		// its throws clause.
		int areaId = Integer.parseInt(ctx.paramList.get("AREA"));
		
		List<CommonProtocols.PlayerRecord> prs = ServerDataMS.syncClient.queryArenaRank(areaId);
		List<SimpleRank> ranks = new ArrayList<SimpleRank>();
		// Records are converted one by one in the order the sync client returned them, so the rank
		// order is kept.
		for(CommonProtocols.PlayerRecord pr : prs){
			ranks.add(SimpleRank.fromProtoBuf(pr));
		}
		
		JSONObject json = new JSONObject();
		json.element("retCode", 0);
		json.element("ranks", ranks);
		// The pair's first value, 1, marks success, and retCode 0 inside the body follows the same
		// convention as the other query commands.
		return new Pair<Integer, String>(1, json.toString());
	}
}
