/*
 * Lists the group emails set up for one area. It sends AREA to the sync client's email-group query
 * and builds one JSON object per EmailGroup. Each object holds the body, title, level range, the
 * player-creation window, the send window and a rewards array. The whole list is returned under
 * "emails".
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.corgi.server.manageserver.gmtools.CommonUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmd_Query_Group_Email extends CmdProc
{
	private static Logger logger = LoggerFactory.getLogger(Cmd_Query_Group_Email.class);
	
	public Cmd_Query_Group_Email(boolean needLog)
	{
		this.needLog = needLog;
	}	
	
	@Override
	public Pair<Integer, String> proc(Context ctx) throws Exception 
	{
		logger.info("Rev Cmd_Query_Group_Email");
		if(ctx.paramList.get("AREA")==null)
			return new Pair<Integer, String>(0, "Failed bad input Area");
		
		int areaId = Integer.parseInt(ctx.paramList.get("AREA"));
		
		JSONArray ja = new JSONArray();
		
		// The reply is used directly here, so every email group in it goes into the result.
		ServersProtocolsForServer.Sync_GX_QueryEmailGroupInfoRes res = ServerDataMS.syncClient.queryEmailGourpInfo(areaId);
		
		for(CommonProtocols.EmailGroup email : res.getEmailGroupsList()){
			JSONObject obj = new JSONObject();
			obj.element("emailId", email.getGroupId());
			obj.element("body", email.getEmailBody());
			obj.element("title", email.getEmailTitle());
			obj.element("minLevel", email.getReceiverLevelMin());
			obj.element("maxLevel", email.getRecieverLevelMax());
			// All four time fields are formatted in the TimeZoneData time zone.
			obj.element("createPlayerStartTime", CommonUtil.formatDateTime(email.getCreatePlayerStartTime(), TimeZoneData.getTimeZone()));
			obj.element("createPlayerEndTime", CommonUtil.formatDateTime(email.getCreatePlayerEndTime(), TimeZoneData.getTimeZone()));
			obj.element("startTime", CommonUtil.formatDateTime(email.getStartTime(), TimeZoneData.getTimeZone()));
			obj.element("endTime", CommonUtil.formatDateTime(email.getEndTime(), TimeZoneData.getTimeZone()));
			
			JSONArray rewards = new JSONArray();
			for(CommonProtocols.Attachment attachment : email.getAttachmentsList()){
				JSONObject rObj = new JSONObject();
				// The reward id is written as uppercase hexadecimal, so an attachment id of 255
				// comes out as "FF".
				rObj.element("rewardId", Integer.toHexString(attachment.getId()).toUpperCase());
				rObj.element("count", attachment.getCount());
				rewards.add(rObj);
			}
			obj.element("rewards", rewards);
			ja.add(obj);
		}
		
		JSONObject result = new JSONObject();
		// The array is turned into its JSON text before being stored under "emails". Unlike the
		// other query commands, this result has no retCode field.
		result.element("emails", ja.toString());
		return new Pair<Integer, String>(1, result.toString());
	}
}
