/*
 * Deletes a group email in one area through the shared sync client. AREA and EMAILID are required,
 * the delete request is sent, and the reply's result code decides between failure (0, "Delete
 * Failed") and success (1) with a JSON body holding an emails field.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmd_Delete_Group_Email extends CmdProc
{
	private static Logger logger = LoggerFactory.getLogger(Cmd_Delete_Group_Email.class);
	
	@Override
	public Pair<Integer, String> proc(Context ctx) throws Exception
	{
		logger.info("Rev Cmd_Delete_Group_Email");
		
		// Each parameter is checked for presence before parsing; a present but non-numeric value
		// still throws out of proc.
		if (ctx.paramList.get("AREA") == null)
			return new Pair<Integer, String>(0, "Failed bad input Area");
		
		int areaId = Integer.parseInt(ctx.paramList.get("AREA"));
		
		if (ctx.paramList.get("EMAILID") == null)
			return new Pair<Integer, String>(0, "Failed bad input EmailId");
		
		long emailId = Long.parseLong(ctx.paramList.get("EMAILID"));
		
		JSONArray ja = new JSONArray();
		
		ServersProtocolsForServer.Sync_GX_DeleteEmailGroupRes res = ServerDataMS.syncClient.deleteEmail(emailId, areaId);
		// Only the single result code 598032 counts as success; every other code returns 0.
		if (res.getResult() != 598032)
		{
			return new Pair<Integer, String>(0, "Delete Failed");
		}
		
		JSONObject result = new JSONObject();
		// element stores ja.toString(), so emails is a JSON string value rather than a nested
		// array.
		result.element("emails", ja.toString());
		return new Pair<Integer, String>(1, result.toString());
	}
}
