/*
 * Manages the proxy purchase-server address table, keyed by server type and chosen by the "oprs"
 * parameter. insert and update parse serverType and serverPort, defaulting each to 0 when missing
 * or blank, and need a non-blank serverIp before calling PurchaseServerConfigMgr. delete needs
 * only a serverType. query lists the entries of PurchaseServerConfig's proxy address map. Each
 * successful change other than a query is then saved through writeToFile, while an unknown
 * operation or a missing field leaves the return code at -1 with a failure message.
 */
package com.jalrevex.corgi.server.purchaseserver.cmd;

import com.jalrevex.corgi.server.common.CmdProc;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.purchaseserver.config.ProxyServerAddress;
import com.jalrevex.corgi.server.purchaseserver.config.PurchaseServerConfig;
import com.jalrevex.corgi.server.purchaseserver.config.PurchaseServerConfigMgr;

import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 支付服务器相关命令
 */
public class Cmd_Purchase_Server extends CmdProc{
    @Override
    public String proc(Context ctx) throws Exception {
        int state = -1;
        JSONObject result = new JSONObject();
        switch (ctx.paramList.get("oprs")) {
            // insert
            case "insert":
                int serverType = 0;
                String typeStr = ctx.paramList.get("serverType");
                if (typeStr != null && typeStr.trim().length() > 0) {
                    // Non-numeric text makes parseInt throw NumberFormatException out of proc, so
                    // nothing is added and no result JSON is returned.
                    serverType = Integer.parseInt(typeStr.trim());
                }

                int serverPort = 0;
                String portStr = ctx.paramList.get("serverPort");
                if (portStr != null && portStr.trim().length() > 0) {
                    serverPort = Integer.parseInt(portStr.trim());
                }

                // Without an IP the request fails even when type and port parsed. For example,
                // serverType=2 with no serverIp returns code -1.
                String serverIp = ctx.paramList.get("serverIp");
                if (serverIp != null && serverIp.trim().length() > 0) {
                    PurchaseServerConfigMgr.getInstance().addServer(serverType, serverIp.trim(), serverPort);
                    state = 0;
                }
                break;
            // delete
            case "delete":
                // All switch cases share one scope, so this case reuses the variables declared
                // under insert and assigns them before use.
                typeStr = ctx.paramList.get("serverType");
                if (typeStr != null && !typeStr.trim().equals("")) {
                    PurchaseServerConfigMgr.getInstance().removeServer(Integer.parseInt(typeStr.trim()));
                    state = 0;
                }
                break;
            // query
            case "query":
                // Each map entry becomes one object with serverType, serverIp and serverPort. An
                // empty map gives an empty array and still reports success.
                JSONArray array = new JSONArray();
                for (Map.Entry<Integer, ProxyServerAddress> entry : PurchaseServerConfig.getInstance()
                        .getProxyAddressMap().entrySet()) {
                    JSONObject obj = new JSONObject();
                    obj.element("serverType", entry.getKey());
                    obj.element("serverIp", entry.getValue().getIp());
                    obj.element("serverPort", entry.getValue().getPort());
                    array.add(obj);
                }
                result.element("purchaseServers", array);
                state = 0;
                break;
            // update
            case "update":
                // Uses the same parsing and zero defaults as insert, but calls updateServer for
                // the given type.
                serverType = 0;
                typeStr = ctx.paramList.get("serverType");
                if (typeStr != null && typeStr.trim().length() > 0) {
                    serverType = Integer.parseInt(typeStr.trim());
                }

                serverPort = 0;
                portStr = ctx.paramList.get("serverPort");
                if (portStr != null && portStr.trim().length() > 0) {
                    serverPort = Integer.parseInt(portStr.trim());
                }

                serverIp = ctx.paramList.get("serverIp");
                if (serverIp != null && serverIp.trim().length() > 0) {
                    PurchaseServerConfigMgr.getInstance().updateServer(serverType, serverIp.trim(), serverPort);
                    state = 0;
                }
                break;
        }

        result.element(RET_CODE, state);
        if (state != 0) {
            result.element(RET_MSG, "操作失败");
        } else {
            // Saving happens only after a successful insert, delete or update.
            if (!"query".equals(ctx.paramList.get("oprs"))) {
                PurchaseServerConfig.getInstance().writeToFile();
            }
        }
        return result.toString();
    }

}
