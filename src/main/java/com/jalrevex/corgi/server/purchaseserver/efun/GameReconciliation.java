/*
 * Writes one pipe-delimited recharge record per call to a dedicated SLF4J logger, setting an MDC
 * key first so the logging setup can route the record to its own file. recharge maps the numeric
 * device type to an OS label and adds the two stone amounts. It then passes nine fields to
 * getEfunCommonRecord, which puts the current local time in front of them.
 */
package com.jalrevex.corgi.server.purchaseserver.efun;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class GameReconciliation
{
    private static final String BALANCE_ACCOUNT = "efun_recharge";/*reconcile 对账,用来区分两个log */
    private static Logger       eFun_Blog       = LoggerFactory.getLogger("Efun_RechargeLoge");

    public static void recharge(String serverCode, String userId, String orderId, String uuid, String currency, String activityExtra, String stone, String activityExtra2, String orderStatMonth, int deviceType)
    {
        String deviceOs = "";
        // Any deviceType other than 0 or 1 leaves deviceOs as an empty field in the record.
        if (deviceType == 0)
        {
            deviceOs = "Android";
        }
        else if (deviceType == 1)
        {
            deviceOs = "IOS";
        }

        // Both strings must be base-10 integers, or parseInt throws before anything is logged; for
        // example "100" and "20" are written as "120".
        int totalStoen = Integer.parseInt(stone) + Integer.parseInt(activityExtra2);
        String recrod = getEfunCommonRecord(serverCode,userId,orderId,uuid,currency,activityExtra,String.valueOf(totalStoen),orderStatMonth,deviceOs);

        /*存储统计的方式*/
        MDC.put("efunfilename", BALANCE_ACCOUNT);
        eFun_Blog.debug(recrod);
    }



    /**
     * Callers must pass at least nine values: a non-empty array shorter than nine throws
     * ArrayIndexOutOfBoundsException, and values past the ninth are ignored.
     */
    private static String getEfunCommonRecord(String ... args)
    {
        String time = getNowTime();
        StringBuilder builder = new StringBuilder();
        builder.append(time + "|");
        if(args.length > 0)
        {
            builder.append(args[0]).append("|");
            builder.append(args[1]).append("|");
            builder.append(args[2]).append("|");
            builder.append(args[3]).append("|");
            builder.append(args[4]).append("|");
            builder.append(args[5]).append("|");
            builder.append(args[6]).append("|");
            builder.append(args[7]).append("|");
            builder.append(args[8]);
        }
        return builder.toString();
    }
    private static String getNowTime()
    {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe and
        // recharge may run on several threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String  form = format.format(new Date());
        return form;
    }

}
