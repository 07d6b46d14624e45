/*
 * Every five minutes, while DataManager's function switch is open, sends the online-person count
 * gathered since the last cycle and then resends backlog records held in HistoryData. Both steps
 * run in order on the one thread, so a long history batch delays the next count. An exception from
 * either step is logged and the loop continues; an interrupted sleep in run ends it.
 */
package com.jalrevex.datatrans.thread;

import com.jalrevex.commondata.BaseData;
import com.jalrevex.datatrans.logic.DataManager;
import com.jalrevex.datatrans.logic.HistoryData;
import com.jalrevex.net.netty3.send.RequestDataSender;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendFiveMinPersonAndHistoryDataRunnable implements Runnable {
    
    /** logger */
    private static Logger logger                    = LoggerFactory.getLogger(SendFiveMinPersonAndHistoryDataRunnable.class);
    
    /** 睡眠时间 300000 5 * 60 * 1000 */
    private long recycleTime                        = 5 * 60 * 1000;

    @Override
    public void run() {
        logger.debug("the fiveMinPersons and historyData thread start!");
        while (true) {
            try {
                Thread.sleep(recycleTime);
            } catch (InterruptedException ex) {
                logger.error("{}", ExceptionUtils.getStackTrace(ex));
                Thread.currentThread().interrupt();
                return;
            }
            
            try {
                executeFiveMin();
                executeHistory();
            } catch (Exception e) {
                logger.error("{}", ExceptionUtils.getStackTrace(e));
            }
        }
    }

    /**
     * 发送积压的历史数据
     */
    private void executeHistory()
    {
        // 判断开关,关闭时不发送
        if (!DataManager.getInstance().isFunctionOpen())
        {
            return;
        }
        
        HistoryData historyData = DataManager.getInstance().getHistoryData();
        // len is read before polling and caps how many entries this cycle sends, even if the
        // polled map holds more.
        int len = historyData.historySize();
        if (historyData.isHistoryMsgEmpty())
        {
            return;
        }
        try
        {
            // The polled map is keyed by the message type passed to sendData, and entries go out
            // one by one in its iteration order.
            HashMap<String, HashMap<String, Object>> sendFaildMsg =historyData.pollHistoryData();
            int i = 0;
            for (Map.Entry<String, HashMap<String, Object>> data : sendFaildMsg.entrySet())
            {
                //开关不处于开启状态,停止发送
                if (!DataManager.getInstance().isFunctionOpen())
                {
                    // The switch is checked again before each entry, so turning it off stops the
                    // batch part way through; the entry taken out goes back to the history.
                    historyData.addMsgToHistory(data.getKey(), data.getValue());
                    return;
                }
                // Each entry is followed by a 10-second pause, so 6 entries keep this thread busy
                // for about a minute before the next five-minute sleep starts.
                RequestDataSender.getInstance().sendData(data.getValue(), DataManager.getInstance().getGuid(), data.getKey(), true);
                // 每条历史数据之间间隔10秒发送
                Thread.sleep(10000);
                
                if (++i >= len) {
                    return;
                }
            }
        }
        catch (Exception e)
        {
            logger.error("{}", ExceptionUtils.getStackTrace(e));
        }
    }
    

    /**
     * 发送5分钟统计的在线人数数据
     */
    private void executeFiveMin()
    {
        // 判断开关,关闭时不发送
        if (!DataManager.getInstance().isFunctionOpen())
        {
            return;
        }
        
        // The count is fetched and reset in one call. This happens only after the switch check, so
        // a closed switch leaves the count in place.
        HashMap<String, Object> fiveMinCountMsg = DataManager.getInstance().getAndResetFiveMinPersons();
        
        // Nothing is sent when no counts were gathered.
        if ( fiveMinCountMsg == null || fiveMinCountMsg.size() <= 0 )
        {
            return;
        }
        
        RequestDataSender.getInstance().sendData(fiveMinCountMsg, DataManager.getInstance().getGuid(), BaseData.DataType.FIVEMINPERSON.getName());
    }
}
