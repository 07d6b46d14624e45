/*
 * Reads the account, manager, purchase and area-cluster database settings from the shared
 * DBServerConfigMgr singleton and returns them together as one JSON object.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.common.DBServerConfigMgr;

import net.sf.json.JSONObject;

public class Cmd_Load_Server_Config extends CmdProc
{
    public static final String URL_HEAD = "jdbc:mysql://";

    public Cmd_Load_Server_Config(boolean needLog)
    {
        this.needLog = needLog;
    }

    @Override
    public Pair<Integer, String> proc(Context ctx) throws Exception
    {
        DBServerConfigMgr configMgr = DBServerConfigMgr.getInstance();

        JSONObject json = new JSONObject();
        json.element("accountDb", configMgr.getAccountDBConfig());
        json.element("managerDb", configMgr.getManagerDBConfig());
        json.element("purchaseDb", configMgr.getPurchaseDBConfig());
        json.element("areaDbInfos", configMgr.getAreaDBClusterList());
        // The JSON object is built from each config value with json-lib's element conversion, and
        // the pair's first value, 1, marks success.
        return new Pair<>(1, json.toString());
    }
}
