/*
 * Records a purchase whose fields arrive directly as request parameters. proc first runs checkCtx
 * to confirm that every required key is present, then passes the whole parameter map as one JSON
 * object to PurchaseData.addPurchaseDataCY. Two static helpers work with stored purchase records:
 * getUuid pulls the "UUID" parameter out of a URL-decoded request URI, and getParaMap loads the
 * JSON record stored under a uuid and copies it into a map. The methods share no state; each works
 * only on its arguments and the database lookup.
 */
package com.jalrevex.corgi.server.purchaseserver.cmd;

import com.jalrevex.corgi.server.common.CmdProc;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.purchaseserver.PurchaseData;
import com.jalrevex.corgi.server.purchaseserver.purchase.PurchaserFormPlatformDBManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmd_Add_Miss_Order extends CmdProc {
    private static final Logger logger = LoggerFactory.getLogger(Cmd_Add_Miss_Order.class);

    @Override
    public String proc(Context ctx) throws Exception {
        JSONObject result = new JSONObject();
        String checkRes = checkCtx(ctx);
        // Any result other than "success" names the first missing key, and the request is rejected
        // before anything is stored.
        if (!"success".equals(checkRes)) {
            logger.error("analyze params is failed! ---> " + checkRes);
            return result.element("result",
                    "analyze params is failed! Maybe miniReciptInfo's params have changed,please checked it!")
                    .toString();
        }

        // The full parameter map is converted, so keys beyond the checked ones are passed along
        // too.
        PurchaseData.addPurchaseDataCY(JSONObject.fromObject(ctx.paramList));
        return result.element("result", "success").toString();
    }

    /**
     * Checks the keys in a fixed order and returns at the first one whose value is null. For
     * example, a request missing both rmb and uuid reports "rmb is not find". Only presence is
     * checked, so an empty string passes.
     */
    public static String checkCtx(Context ctx) {
        if (ctx.paramList.get("areaId") == null) {
            return "areaId is not find";
        }
        if (ctx.paramList.get("playerId") == null) {
            return "playerId is not find";
        }
        if (ctx.paramList.get("rmb") == null) {
            return "rmb is not find";
        }
        if (ctx.paramList.get("channelUniqueId") == null) {
            return "channelUniqueId is not find";
        }
        if (ctx.paramList.get("orderId") == null) {
            return "orderId is not find";
        }
        if (ctx.paramList.get("deviceType") == null) {
            return "deviceType is not find";
        }
        if (ctx.paramList.get("accountType") == null) {
            return "accountType is not find";
        }
        if (ctx.paramList.get("channelId") == null) {
            return "channelId is not find";
        }
        if (ctx.paramList.get("serverType") == null) {
            return "serverType is not find";
        }
        if (ctx.paramList.get("uuid") == null) {
            return "uuid is not find";
        }
        if (ctx.paramList.get("manual") == null) {
            return "manual is not find";
        }
        if (ctx.paramList.get("businessId") == null) {
            return "businessId is not find";
        }
        if (ctx.paramList.get("marketChannelId") == null) {
            return "marketChannelId is not find";
        }
        if (ctx.paramList.get("callBack") == null) {
            return "callBack is not find";
        }
        if (ctx.paramList.get("needSendToSDK") == null) {
            return "needSendToSDK is not find";
        }
        if (ctx.paramList.get("payId") == null) {
            return "payId is not find";
        }
        return "success";
    }

    /**
     * A null uuid gives null, but a missing or blank stored record gives an empty map, so callers
     * must handle both results.
     */
    public static Map<String, String> getParaMap(String uuidStr) {
        if (uuidStr == null) {
            return null;
        }
        String miniReceiptInfoJson = PurchaserFormPlatformDBManager
                .selectPurchaseFromForMiniInfo_PlatformToDb(uuidStr);

        if (miniReceiptInfoJson == null || miniReceiptInfoJson.trim().length() == 0) {
            logger.error("MiniReceiptInfo is null!");
            return new HashMap<>();
        }
        Map<String, String> paramList = new HashMap<String, String>();

        paramList.putAll(JSONObject.fromObject(miniReceiptInfoJson));

        return paramList;
    }

    /**
     * If decoding fails, the still-encoded URI is used. If building the Context throws, the method
     * returns null instead of a uuid.
     */
    public static String getUuid(String uri) {
        try {
            uri = URLDecoder.decode(uri, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            logger.error("UnsupportedEncodingException error\n {}", ExceptionUtils.getStackTrace(e1));
        }
        Context ctx = null;
        try {
            // substring(1) drops the first character before parsing. An empty URI makes this
            // throw, which the catch turns into a null result.
            ctx = new Context(uri.substring(1, uri.length()), ", ", true);
        } catch (Exception e) {
            logger.error("ERROR error\n {}", ExceptionUtils.getStackTrace(e));
        }

        if (ctx != null) {
            return ctx.paramList.get("UUID");
        } else {
            return null;
        }
    }
}
