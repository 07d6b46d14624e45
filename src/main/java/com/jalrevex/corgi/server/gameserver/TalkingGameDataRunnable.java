/*
 * Uploads buffered data once a minute from its own loop. Each pass takes up to 998 values from
 * ServerDataGS.talkingGameData, serializes them as one JSON array, gzips it and posts it to the
 * host and port from getTalkingGameAddress under a path built from the app id. Entries whose msgId
 * comes back in the response's dataStatus array are removed from the map; all others stay and are
 * sent again on a later pass.
 */
package com.jalrevex.corgi.server.gameserver;

import com.jalrevex.gamedata.commonconfig.CommonConfigMgr;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TalkingGameDataRunnable implements Runnable {

    /**
     * 60 × 1000 = 60000 ms, the pause before each upload pass.
     */
    public static int ONE_MINUTE                             = 60  * 1000;

    private static final Logger                         logger            = LoggerFactory.getLogger("TalkingGameDataRunnable");

    @Override
    public void run() {
        // Runs until interrupted, so it needs a thread of its own.
        while(true){
            try {
                // An interrupt is logged, the interrupt status is restored and the loop ends.
                Thread.sleep(ONE_MINUTE);
            } catch (InterruptedException e) {
                logger.error("{}", ExceptionUtils.getStackTrace(e));
                Thread.currentThread().interrupt();
                return;
            }

            // Catching here means one failed pass only gets logged, and the next attempt follows a
            // minute later.
            try{

                this.execute();

            }catch(Exception ex)
            {
                logger.error("{}", ExceptionUtils.getStackTrace(ex));
            }
        }
    }

    public void execute(){

        Iterator<Map.Entry<String, JSONObject>> it = ServerDataGS.talkingGameData.entrySet().iterator();
        JSONArray datas = new JSONArray();
        int num = 1;
        // hasNext is checked first, so num only rises while entries remain; num takes 2 through
        // 999 on accepted turns, which is 998 entries, and at 1000 the loop stops, leaving the
        // rest for later passes.
        while (it.hasNext() && ++num <1000) {
            Map.Entry<String, JSONObject> entry = it.next();
            datas.add(entry.getValue());
        }

        // An empty map sends no HTTP request at all.
        if(datas.size() <= 0)
            return;

        String jsonData = datas.toString();
        logger.debug("Talking game post data : {}", jsonData);

        byte[] dataByte = gzip(jsonData);

        // Split on ':' into host and port; an address without a colon makes address[1] throw, and
        // run's catch logs it.
        String[] address = CommonConfigMgr.getInstance().getCfg().getTalkingGameAddress().split(":");
        TalkingGameHttpClient homeHttpClient = new TalkingGameHttpClient(
                address[0],
                address[1],
                "/api/charge/" + CommonConfigMgr.getInstance().getCfg().getTalkingGameAppId());

        JSONObject result = JSONObject.fromObject(homeHttpClient.doPost(dataByte));;
        logger.debug("Talking game result data : {}", result.toString());

        // Each element of dataStatus must carry a msgId; only those ids are removed, so a failed
        // post or a partial answer leaves data for retry.
        JSONArray dataStatus = JSONArray.fromObject(result.getString("dataStatus"));
        for (int i = 0; i < dataStatus.size(); i++)
        {
            JSONObject temp = dataStatus.getJSONObject(i);
            String uuid = temp.getString("msgId");
            ServerDataGS.talkingGameData.remove(uuid);
        }
    }

    private byte[] gzip(String content) {
        ByteArrayOutputStream baos = null;
        GZIPOutputStream out = null;
        byte[] ret = null;
        try {
            baos = new ByteArrayOutputStream();
            out = new GZIPOutputStream(baos);
            // getBytes with no argument encodes with the platform default charset.
            out.write(content.getBytes());
            // Closing before toByteArray writes the gzip trailer; reading the bytes first would
            // give an incomplete stream.
            out.close();
            baos.close();
            ret = baos.toByteArray();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Repeating close here has no effect on streams already closed in the try block; it
            // only matters when an exception interrupted it.
            if (out != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when an IOException was caught, otherwise the complete gzip bytes.
        return ret;
    }
}
