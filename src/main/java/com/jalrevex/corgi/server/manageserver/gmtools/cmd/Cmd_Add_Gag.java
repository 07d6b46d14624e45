/*
 * Handles adding or lifting a chat ban. OPR=DELETE lifts it: by UDID when PLAYERID is absent or
 * empty, otherwise by player id. Any other request needs a valid player, takes that player's UDID
 * from the account database and sets GAGTYPE and OPRTYPE. Every path ends in one call to
 * syncClient.gag with udid, time, player id, type and a flag telling whether this is a ban.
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

public class Cmd_Add_Gag extends CmdProc {
    private static final Logger logger = LoggerFactory.getLogger(Cmd_Add_Gag.class);

    @Override
    public Pair<Integer, String> proc(Context ctx) throws Exception {
        logger.info("Rev Cmd_Add_Gag");

        if (ctx.paramList.get("AREA") == null)
            return new Pair<Integer, String>(0, "Failed bad input Area");
        int areaId = Integer.parseInt(ctx.paramList.get("AREA"));

        // Defaults mean "lift": gagTime 0 and isGag false unless OPRTYPE 0 sets them.
        int playerId = 0;
        String udid = "";
        String gagTypeStr = "";
        int gagType = 0;
        long gagTime = 0;
        boolean isGag = false;

        if ("DELETE".equals(ctx.paramList.get("OPR"))) {
            // An empty or missing PLAYERID selects a lift by UDID, with type 0 and player id 0.
            // Otherwise the player is checked and type 1 is used with an empty UDID.
            if ("".equals(ctx.paramList.get("PLAYERID")) || ctx.paramList.get("PLAYERID") == null) {
                // udid做禁言
                udid = ctx.paramList.get("UDID");
                if (null == udid || udid.equals(""))
                    return new Pair<Integer, String>(0, "Failed bad  udid");
                gagType = 0;
            } else {
                // playerId做禁言
                playerId = CommonUtil.parseInt(ctx.paramList.get("PLAYERID"), 0);
                if (!ServerDataMS.syncClient.checkPlayerId(playerId, areaId))
                    return new Pair<Integer, String>(0, "Failed bad input playerId or playerName");
                gagType = 1;
            }

            ServerDataMS.syncClient.gag(udid, gagTime, playerId, gagType, isGag);
            return new Pair<Integer, String>(2, "Success");
        }

        playerId = CommonUtil.parseInt(ctx.paramList.get("PLAYERID"), 0);
        if (!ServerDataMS.syncClient.checkPlayerId(playerId, areaId))
            return new Pair<Integer, String>(0, "Failed bad input playerId or playerName");

        udid = CmdProcMgr.queryUDID(playerId);

        if (null == udid || udid.equals(""))
            return new Pair<Integer, String>(0, "Failed bad  udid");

        // A missing GAGTYPE makes trim() throw, which CmdProcMgr reports as "Failed". Only "0"
        // maps to type 0, and any other value gives 1.
        gagTypeStr = ctx.paramList.get("GAGTYPE").trim();

        gagType = "0".equals(gagTypeStr) ? 0 : 1;

        // OPRTYPE "0" sets a ban. Any other value sends isGag false with time 0, which lifts the
        // ban by player and UDID together.
        if ("0".equals(ctx.paramList.get("OPRTYPE"))) {
            isGag = true;
            String gagTimeString = ctx.paramList.get("GAGTIME");
            gagTime = ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(), gagTimeString);

            // A ban must end after now. A time already past returns code 0 without calling the
            // sync client.
            if (gagTime < System.currentTimeMillis())
                return new Pair<Integer, String>(0, "禁言时间须大于当前时间");
        }

        ServerDataMS.syncClient.gag(udid, gagTime, playerId, gagType, isGag);
        return new Pair<Integer, String>(2, "Success");
    }
}
