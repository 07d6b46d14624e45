/*
 * Lists the frozen players in one area. It sends the AREA value to the sync client's freeze query,
 * and each FreezeInfo in the reply becomes a JSON object with playerId and formatted start and end
 * times. The result is returned under "freezeInfos" with retCode 0.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.corgi.server.manageserver.gmtools.CommonUtil;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmd_Query_Freeze extends CmdProc
{
    private static final Logger logger = LoggerFactory.getLogger(Cmd_Query_Freeze.class);

    public Cmd_Query_Freeze(boolean needLog)
    {
        this.needLog = needLog;
    }

    @Override
    public Pair<Integer, String> proc(Context ctx) throws Exception
    {
    	logger.info("Rev Cmd_Query_Freeze");
    	// A missing AREA gives code 0 with a plain-text message, and a non-numeric AREA throws
    	// NumberFormatException from parseInt.
    	if(ctx.paramList.get("AREA")==null)
    		return new Pair<Integer, String>(0, "Failed bad input Area");
    	
        int areaId = Integer.parseInt(ctx.paramList.get("AREA"));
        ServersProtocolsForServer.Sync_GX_QueryFreezeRes res = ServerDataMS.syncClient.queryFreeze(areaId);
        
        // A null reply from the sync client gives code 0 with a plain-text message instead of
        // JSON.
        if(res == null)
        {
        	return new Pair<Integer, String>(0, "freeze failed");
        }
        
        JSONArray jaArray = new JSONArray();
        List<CommonProtocols.FreezeInfo> infos = res.getFreezeInfosList();
        for(CommonProtocols.FreezeInfo info : infos){
        	JSONObject obj = new JSONObject();
            obj.element("playerId", info.getPlayerId());
            // Start and end times are formatted with CommonUtil in the time zone from
            // TimeZoneData, so the strings depend on how the game is configured.
            obj.element("startTime", CommonUtil.formatDateTime(info.getFreezeStartTime(), TimeZoneData.getTimeZone()));
            obj.element("endTime", CommonUtil.formatDateTime(info.getFreezeEndTime(), TimeZoneData.getTimeZone()));
            jaArray.add(obj);
        }
        
        JSONObject json = new JSONObject();
        json.element("retCode", 0);
        json.element("freezeInfos", jaArray);
        // If the reply has no freeze entries, the result is an empty "freezeInfos" array with
        // retCode 0, not a failure.
        return new Pair<Integer, String>(1, json.toString());
    }
}
