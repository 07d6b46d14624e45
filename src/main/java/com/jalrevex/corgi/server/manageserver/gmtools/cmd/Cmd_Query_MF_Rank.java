/*
 * Returns an area's MF ranking, either for the previous week or the current period. AREA picks the
 * area, and ISLASTWEEK picks which ranking to read. The sync client returns MfRankInfo entries,
 * and each becomes a JSON object with player id, name, points, arrival layer and rank, returned
 * under "ranks" with retCode 0.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmd_Query_MF_Rank extends CmdProc
{
    private static final Logger logger = LoggerFactory.getLogger(Cmd_Query_MF_Rank.class);
    
    public Cmd_Query_MF_Rank(boolean needLog)
    {
        this.needLog = needLog;
    }   
    
    @Override
    public Pair<Integer, String> proc(Context ctx) throws Exception 
    {
        logger.info("Rev Cmd_Query_MF_Rank");
        if(ctx.paramList.get("AREA")==null)
            return new Pair<Integer, String>(0, "Failed bad input Area");
        
        int areaId = Integer.parseInt(ctx.paramList.get("AREA"));
        
        // Without ISLASTWEEK, the query defaults to the previous week.
        boolean isLastWeek = true;          //是否要查询上周的排行榜
        if (ctx.paramList.get("ISLASTWEEK") != null)
        {
            // Only "0" selects the current ranking. Any other number, such as "2" or "-1", means
            // last week, and a non-numeric value throws NumberFormatException.
            int param = Integer.parseInt(ctx.paramList.get("ISLASTWEEK"));
            isLastWeek = param == 0 ? false : true; 
        }
        
        List<CommonProtocols.MfRankInfo> ranks = ServerDataMS.syncClient.queryMfRank(areaId, isLastWeek);
        JSONArray result = new JSONArray();
        
        // Entries are copied in the order the sync client gave them, and the rank field comes from
        // each entry rather than from its position in the list.
        for(CommonProtocols.MfRankInfo info : ranks)
        {
            JSONObject rank = new JSONObject();
            rank.element("playerId", info.getPlayerId());
            rank.element("playerName", info.getPlayerName());
            rank.element("point", info.getPoint());
            rank.element("arrivalLayer", info.getArrivalLayer());
            rank.element("rank", info.getRank());
            result.add(rank);
        }
        
        JSONObject json = new JSONObject();
        json.element("retCode", 0);
        json.element("ranks", result);
        // An empty ranking still returns code 1 with an empty "ranks" array.
        return new Pair<Integer, String>(1, json.toString());
    }
}
