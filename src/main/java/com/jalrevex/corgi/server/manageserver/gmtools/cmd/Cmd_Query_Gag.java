/*
 * Lists the gagged players in one area. It reads AREA, gets the GagInfo list from the sync client
 * and converts each entry with SimpleGagInfo.fromProto. The converted list is returned under
 * "gagInfos" with retCode 0.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.corgi.server.manageserver.gmtools.cmd.data.SimpleGagInfo;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmd_Query_Gag extends CmdProc
{
	private static final Logger logger = LoggerFactory.getLogger(Cmd_Query_Gag.class);
	
	public Cmd_Query_Gag(boolean needLog)
	{
		this.needLog = needLog;
	}	
	
	@Override
	public Pair<Integer, String> proc(Context ctx) throws Exception 
	{
		logger.info("Rev Cmd_Query_Gag");
		// A missing AREA returns code 0 with a plain-text message, and a non-numeric value throws
		// from parseInt.
		if(ctx.paramList.get("AREA")==null)
			return new Pair<Integer, String>(0, "Failed bad input Area");
		
		int areaId = Integer.parseInt(ctx.paramList.get("AREA"));
		
		List<CommonProtocols.GagInfo> infos = ServerDataMS.syncClient.queryGag(areaId);
		List<SimpleGagInfo> gagInfos = new ArrayList<SimpleGagInfo>();
		// Entries keep the order the sync client returned, one SimpleGagInfo per GagInfo.
		for(CommonProtocols.GagInfo info : infos){
			gagInfos.add(SimpleGagInfo.fromProto(info));
		}
		
		JSONObject json = new JSONObject();
		json.element("retCode", 0);
		json.element("gagInfos", gagInfos);
		// An empty gag list still counts as success and gives an empty "gagInfos" with retCode 0.
		return new Pair<Integer, String>(1, json.toString());
	}
}
