/*
 * Handles the freeze command. It reads the area and operation type, checks that the player id
 * belongs to that area, converts the freeze-time text using the configured time zone and passes
 * all three to the sync client. Missing AREA or OPTYPE returns code 0. A non-numeric value throws,
 * and CmdProcMgr turns that into "Failed".
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.corgi.server.manageserver.gmtools.CommonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmd_Add_Freeze extends CmdProc {
    private static final Logger logger = LoggerFactory.getLogger(Cmd_Add_Freeze.class);

    @Override
    public Pair<Integer, String> proc(Context ctx) throws Exception {
        if (ctx.paramList.get("AREA") == null)
            return new Pair<Integer, String>(0, "Failed bad input Area");
        int areaId = Integer.parseInt(ctx.paramList.get("AREA"));

        if (ctx.paramList.get("OPTYPE") == null)
            return new Pair<Integer, String>(0, "Failed bad input OPType");
        int opType = Integer.parseInt(ctx.paramList.get("OPTYPE"));

        logger.info("Rev Cmd_Add_Freeze");
        // A missing or non-numeric PLAYERID becomes 0, which is then checked like any other id.
        int playerId = CommonUtil.parseInt(ctx.paramList.get("PLAYERID"), 0);

        if (!ServerDataMS.syncClient.checkPlayerId(playerId, areaId))
            return new Pair<Integer, String>(0, "Failed bad input playerId or playerName");

        String freezeTimeString = ctx.paramList.get("FREEZETIME");
	    // FREEZETIME is read in the game's configured time zone, not the server's.
	    long freezeTime = ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(), freezeTimeString);
        // 参数：玩家id、操作、冻结时间
        ServerDataMS.syncClient.freeze(playerId, opType, freezeTime);
        // Code 2 is reported as retCode 0 with "Success", whatever the sync client did.
        return new Pair<Integer, String>(2, "Success");
    }
}
