package com.jalrevex.datatrans.thread;

import com.jalrevex.commondata.BaseData;
import com.jalrevex.datatrans.logic.DataManager;
import com.jalrevex.net.netty3.send.RequestDataSender;

import java.util.HashMap;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Background loop that asks the server for configuration every ten minutes, but only while the
 * function switch is off.
 */
public class ConfigReqSenderRunnable implements Runnable
{
    /** logger */
    private Logger logger           = LoggerFactory.getLogger(ConfigReqSenderRunnable.class);
    
    /** 睡眠时间  600000 */
    private long recycleTime = 10 * 60 * 1000;
    
    private String appId;
    
    public ConfigReqSenderRunnable()
    {
        
    }
    
    /**
     * @param appId
     */
    public ConfigReqSenderRunnable(String appId)
    {
        super();
        this.appId = appId;
    }


    @Override
    public void run()
    {
        // Runs for the life of the thread. The sleep comes first, so the first request goes out
        // only after a full interval. An interrupted sleep is logged and ends the loop.
        while (true)
        {
            try
            {
                Thread.sleep(recycleTime);
            }
            catch (Exception e)
            {
                logger.error(ExceptionUtils.getStackTrace(e));
                Thread.currentThread().interrupt();
                return;
            }
            
            try
            {
                execute();
            }
            catch (Exception e)
            {
                logger.error(ExceptionUtils.getStackTrace(e));
            }
        }
    }
    
    private void execute()
    {
        //判断开关,当功能开启时候不需要不停地向服务端发送请求数据包
        if (!DataManager.getInstance().isFunctionOpen())
        {
            // The payload carries only the local server port. appId stays null if the no-argument
            // constructor was used.
            HashMap<String, Object> msg = new HashMap<String, Object>();
            msg.put("port", DataManager.getInstance().getServerPort());
            RequestDataSender.getInstance().sendData(msg, appId, BaseData.DataType.CONFIG.getName());
        }
    }
}
