/*
 * Lets an operator read or switch the purchase server's billing mode, chosen by the "oprs"
 * parameter. "query" reports the current flag as 1 or 0. "update" sets it from the "billingMode"
 * parameter and then saves it with writeToFile. Any other oprs value leaves state at -1 and
 * returns a failure message.
 */
package com.jalrevex.corgi.server.purchaseserver.cmd;

import com.jalrevex.corgi.server.common.CmdProc;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.purchaseserver.config.PurchaseServerConfig;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 支付服务器切换校验模式（调试模式和实际发布的模式）
 */
public class Cmd_Billing_Mode extends CmdProc {
    private static Logger logger = LoggerFactory.getLogger(Cmd_Billing_Mode.class);

    @Override
    public String proc(Context ctx) throws Exception {
        int state = -1;
        JSONObject result = new JSONObject();
        switch (ctx.paramList.get("oprs")) {
            // query
            case "query":
                boolean billingMode = PurchaseServerConfig.getInstance().isBillingMode();
                if (billingMode) {
                    result.element("billingMode", 1);
                }
                else {
                    result.element("billingMode", 0);
                }
                state = 0;
                break;
            // update
            case "update":
                // Only the exact string "1" selects release mode; any other value, including a
                // missing one, switches to debug.
                if ("1".equals(ctx.paramList.get("billingMode"))) {
                    billingMode = true;
                    logger.info("purchase server billing mode changed to Release");
                } else {
                    billingMode = false;
                    logger.info("purchase server billing mode changed to Debug");
                }
                PurchaseServerConfig.getInstance().setBillingMode(billingMode);
                state = 0;
                break;
        }

        result.element(RET_CODE, state);
        if (state != 0) {
            result.element(RET_MSG, "操作失败");
        } else {
            // Only a successful update is written to file; a query leaves the file untouched.
            if (!"query".equals(ctx.paramList.get("oprs"))) {
                PurchaseServerConfig.getInstance().writeToFile();
            }
        }
        return result.toString();
    }
}
