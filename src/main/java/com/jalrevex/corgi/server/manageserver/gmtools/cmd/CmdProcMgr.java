/*
 * Dispatches GM commands by name. Init must fill the cmds map before Proc is called, because Proc
 * only looks commands up. Proc takes the text before the first "&" as the command name, builds a
 * Context from the whole string and runs the matching CmdProc. It logs through writeKodLog when
 * the result code is non-zero. Two static helpers resolve a player id from free text and read a
 * player's UDID from the account database.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmdProcMgr {
    private static final Logger logger = LoggerFactory.getLogger(CmdProcMgr.class);

    /**
     * Keys must equal the leading token of the request exactly. Names are case-sensitive, and one
     * registered twice keeps only the later handler.
     */
    public HashMap<String, CmdProc> cmds = new HashMap<String, CmdProc>();

    /**
     * 添加命令处理类对象
     */
    public void Init() {
        // Some handlers are built with false and others with no argument. The meaning of that flag
        // lives in CmdProc.
        cmds.put("Cmd_Query_Player_Num", new Cmd_Query_Player_Num(false));
        cmds.put("Cmd_Query_PlayerId", new Cmd_Query_PlayerId(false));
        cmds.put("Cmd_Query_Player_Info", new Cmd_Query_Player_Info(false));
        cmds.put("Cmd_Query_Order", new Cmd_Query_Order(false));
        cmds.put("Cmd_Fuzzy_Query_PlayerIdName", new Cmd_Fuzzy_Query_PlayerIdName(false));
        cmds.put("Cmd_Query_Arena_Rank", new Cmd_Query_Arena_Rank(false));
        cmds.put("Cmd_Query_MF_Rank", new Cmd_Query_MF_Rank(false));
        cmds.put("Cmd_Query_Gag", new Cmd_Query_Gag(false));
        cmds.put("Cmd_Query_Freeze", new Cmd_Query_Freeze(false));
        cmds.put("Cmd_Query_Efun_Info", new Cmd_Query_Efun_Info(false));
        cmds.put("Cmd_Efun_Get_Reward", new Cmd_Efun_Get_Reward(false));
        cmds.put("Cmd_Set_Level", new Cmd_Set_Level());
        cmds.put("Cmd_Add_Freeze", new Cmd_Add_Freeze());
        cmds.put("Cmd_Set_Cost", new Cmd_Set_Cost());
        cmds.put("Cmd_Get_Reward", new Cmd_Get_Reward());
        cmds.put("Cmd_ResetOpen_Dungeon", new Cmd_ResetOpen_Dungeon());
        cmds.put("Cmd_Add_Gag", new Cmd_Add_Gag());
        cmds.put("Cmd_Add_MonthCard", new Cmd_Add_MonthCard());
        cmds.put("Cmd_Simulated_Purchase", new Cmd_Simulated_Purchase());
        cmds.put("Cmd_Send_System_Msg_BySelectedAreas", new Cmd_Send_System_Msg_BySelectedAreas());
        cmds.put("Cmd_Send_System_Msg", new Cmd_Send_System_Msg());
        cmds.put("Cmd_Send_Email_New", new Cmd_Send_Email_New());
        cmds.put("Cmd_Send_Group_Email_New", new Cmd_Send_Group_Email_New());
        cmds.put("Cmd_Query_Private_Email", new Cmd_Query_Private_Email(false));
        cmds.put("Cmd_Query_Group_Email", new Cmd_Query_Group_Email(false));
        cmds.put("Cmd_Delete_Group_Email", new Cmd_Delete_Group_Email());

        cmds.put("Cmd_Load_Area_Config", new Cmd_Load_Area_Config(false));
        cmds.put("Cmd_Load_Item_Config", new Cmd_Load_Item_Config(false));
        cmds.put("Cmd_Load_Server_Config", new Cmd_Load_Server_Config(false));

        cmds.put("Cmd_Query_Server_Status", new Cmd_Query_Server_Status(false));

        cmds.put("Cmd_Shutdown", new Cmd_Shutdown(false));
        cmds.put("Cmd_Reload_xml", new Cmd_Reload_xml(false));
        cmds.put("Cmd_Check_Server_Running", new Cmd_Check_Server_Running(false));
    }
    
    public Pair<Integer, String> Proc(String uri) {

        // For "Cmd_Add_Gag&AREA=1&PLAYERID=5" the command is "Cmd_Add_Gag". A string with no "&"
        // is used whole as the name.
        int index = uri.indexOf("&");
        String cmd = "";
        if (index < 0)
            cmd = uri;
        else
            cmd = uri.substring(0, index);

        // The handler hands the URI on decoded.
        CmdProc cmdNode = cmds.get(cmd);

        if (cmdNode != null) {
            Pair<Integer, String> result = null;
            try {
                Context ctx = new Context(uri, "&", true);
                result = cmdNode.proc(ctx);
                // Code 0 marks failure, so only successful or data-returning results are logged.
                if (result.getFirst() != 0) {
                    // 只记录操作成功或者成功返回的信息
                    cmdNode.writeKodLog(ctx);
                }
            } catch (Exception ex) {
                logger.error(ExceptionUtils.getStackTrace(ex));
                result = new Pair<Integer, String>(0, "Failed");
            }
            return result;
        } else {
            return new Pair<Integer, String>(0, "Cmd Not Found.");
        }
    }

    /**
     * 通过inputParam查询playerid
     * 
     * @param inputParam
     *            查询字符串
     * @param areaId
     *            区域号
     * @return 如果识别到playerid则会返回，如果没有会返回0
     */
    public static int testAndGetPlayerId(String inputParam, int areaId) {
    
        try {
            // Null or blank input gives 0 without asking the sync client. A null reply or any
            // exception also gives 0, so 0 stands for "not found".
            if (inputParam == null || inputParam.trim().equals("")) {
                return 0;
            }

            Integer playerId = ServerDataMS.syncClient.queryPlayerId(inputParam.trim(), areaId);
            
            return playerId == null ? 0 : playerId;
        } catch (Exception e) {
            logger.error(e.getMessage());
            return 0;
        }
    }
    
    public static String queryUDID(int playerId)
    {
		// playerId is an int, so only digits are joined into the SQL. "limit 1" keeps at most one
		// row.
		String sql = "select udid from account where account_idx=" + playerId +" limit 1";	
		ArrayList<String> values = DBEasy.doQueryStringList(ServerDataMS.dbCluster.getAccountDBClient(), sql, null);
		// Returns null both when no row matches and when the query yields no list.
		if (values == null || values.size() == 0)
			return null;
		
		return values.get(0);
    }
}
