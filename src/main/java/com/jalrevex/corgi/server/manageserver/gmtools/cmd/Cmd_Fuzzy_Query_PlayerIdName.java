/*
 * Searches one area for players whose names match a fragment and returns them as JSON. proc
 * validates AREA and FUZZYNAME, sends the search through the shared sync client, copies each
 * returned record's id and name into a SimplePlyerId tagged with the requested area, and
 * serializes the list under players.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.corgi.server.manageserver.gmtools.cmd.data.SimplePlyerId;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmd_Fuzzy_Query_PlayerIdName extends CmdProc
{
	private static final Logger logger = LoggerFactory.getLogger(Cmd_Fuzzy_Query_PlayerIdName.class);
	
	public Cmd_Fuzzy_Query_PlayerIdName(boolean needLog)
	{
		this.needLog = needLog;
	}
	
	@Override
	public Pair<Integer, String> proc(Context ctx) throws Exception
	{
		logger.info("Rev Cmd_Fuzzy_Query_PlayerIdName");
		
		if (ctx.paramList.get("AREA") == null)
			return new Pair<Integer, String>(0, "Failed bad input Area");
		
		int areaId = Integer.parseInt(ctx.paramList.get("AREA"));
		
		String fuzzyName = ctx.paramList.get("FUZZYNAME");
		// A whitespace-only name is rejected, but a non-blank name is sent untrimmed.
		if (fuzzyName == null || fuzzyName.trim().equals(""))
			return new Pair<Integer, String>(0, "Failed bad fuzzy name");

		List<CommonProtocols.PlayerRecord> playerRecords = ServerDataMS.syncClient.fuzzyQueryPlayerName(fuzzyName, areaId);

		List<SimplePlyerId> players = new ArrayList<>();
		for(CommonProtocols.PlayerRecord pr : playerRecords)
		{
			SimplePlyerId player = new SimplePlyerId();
			player.setPlayerId(pr.getPlayerId());
			player.setPlayerName(pr.getPlayerName());
			player.setAreaId(areaId);
			players.add(player);
		}
		
		// No match is reported as failure code 0 rather than as an empty players list.
		if(players.size() == 0)
			return new Pair<Integer, String>(0, "matched name is not exist");
		
		JSONObject result = new JSONObject();
		result.element("players", players);

		return new Pair<Integer, String>(1, result.toString());
	}
}
