/*
 * Sends four kinds of incremental statistics to the server on two separate intervals from a single
 * sleeping thread. init turns the configured account and data intervals into one sleep step (their
 * greatest common divisor), the number of steps each interval spans, and the step count after
 * which the counter wraps. run divides by these fields, so init must be called first. On each due
 * step, execute takes the pending map for one data type from DataManager's statistics holder and
 * sends it under the guid, or empties it when the function switch is off.
 */
package com.jalrevex.datatrans.thread;

import com.jalrevex.commondata.BaseData;
import com.jalrevex.commondata.ConfigurationData;
import com.jalrevex.datatrans.data.StaticsMessage;
import com.jalrevex.datatrans.logic.DataManager;
import com.jalrevex.net.netty3.send.RequestDataSender;

import java.util.HashMap;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendDataRunnable implements Runnable {
    
    /** logger */
    private static final Logger logger = LoggerFactory.getLogger(SendDataRunnable.class);
    
    /** 两个同步间隔的最大公约数，作为线程睡眠时间 */
    private long divisor;

    /** 账号同步间隔对应的睡眠次数 */
    private long accountDivisor;

    /** 数据同步间隔对应的睡眠次数 */
    private long dataDivisor;

    /** 最小公倍数 */
    private long multiple;
    
    public void init(ConfigurationData configData)
    {
        // Both stay 0 when configData is null, which leads to the defaults below. A non-numeric
        // interval string makes parseLong throw out of init.
        long accountRecycleTime = 0;
        long dataRecycleTime = 0;
        if ( configData != null )
        {
            accountRecycleTime = Long.parseLong(configData.getAccountRecycleTime());
            dataRecycleTime = Long.parseLong(configData.getDataRecycleTime());
        }
        
        // If either interval is 0, both are replaced, giving a 1-minute account interval and a
        // 2-minute data interval in milliseconds.
        if (accountRecycleTime == 0 || dataRecycleTime == 0)
        {
            accountRecycleTime = 1 * 60 * 1000;
            dataRecycleTime = 2 * 60 * 1000;
        }
        
        // With 60000 and 120000 this gives divisor = 60000, accountDivisor = 1, dataDivisor = 2,
        // and multiple = 1 * 2 / gcd(1, 2) = 2.
        divisor = getMinMultiple(accountRecycleTime, dataRecycleTime);
        accountDivisor = accountRecycleTime / divisor;
        dataDivisor = dataRecycleTime / divisor;
        // multiple is the least common multiple of the two step counts, the first step on which
        // both intervals fall due together.
        multiple = accountDivisor * dataDivisor
                / getMinMultiple(accountDivisor, dataDivisor);
    }

    @Override
    public void run() {
        // times counts completed sleeps. An interrupted sleep ends the loop and the thread.
        long times = 0;
        logger.debug("the sendDataRunnable start!");
        while (true) {
            try {
                // Each sleep is one step of divisor milliseconds.
                Thread.sleep(divisor);
                times ++;
            } catch (InterruptedException ex) {
                logger.error("{}", ExceptionUtils.getStackTrace(ex));
                Thread.currentThread().interrupt();
                return;
            }
            
            try
            {
                // 每隔账号同步间隔，同步一次
                if ( times % accountDivisor == 0 )
                {
                    // ACCOUNT and RECHARGE go out every accountDivisor steps; CONSUM and
                    // VIRTUALCURRENCY below go out every dataDivisor steps.
                    execute(BaseData.DataType.ACCOUNT.getName());
                    execute(BaseData.DataType.RECHARGE.getName());
                }

                if ( times % dataDivisor == 0 )
                {
                    execute(BaseData.DataType.CONSUM.getName());
                    execute(BaseData.DataType.VIRTUALCURRENCY.getName());
                }

                // multiple is a multiple of both counts, so resetting to 0 here keeps both
                // schedules in phase and keeps times small. With counts 1 and 2, step 1 sends
                // account data, and step 2 sends both kinds and then resets.
                if( multiple <= times )
                {
                    times = 0;
                }
                
            } catch (Exception e) {
                // A failure while sending is logged, and the loop goes on to the next step.
                logger.error("{}", ExceptionUtils.getStackTrace(e));
            }
        }
    }

    /**
     * 注意开关逻辑
     * @param msgType
     */
    private void execute(String msgType)
    {
        StaticsMessage staticsMessage = DataManager.getInstance().getStaticsMessage();
        if ( staticsMessage == null )
        {
            logger.error("staticsMessage is null!");
            return;
        }
        
        HashMap<String, Object> data = staticsMessage.getSendMsg(msgType);
        
        // A missing or empty map for this type means nothing is pending, so nothing is sent.
        if ( data == null || data.size() <= 0 )
        {
            logger.info("the {} content is null", msgType);
            return;
        }

        //属于增量数据,开关关闭的时候需要清空接收到的数据
        if (!DataManager.getInstance().isFunctionOpen())
        {
            // Clearing the map returned for this type drops the pending increments instead of
            // holding them until the switch opens.
            data.clear();
            return;
        }
        
        RequestDataSender.getInstance().sendData(data, DataManager.getInstance().getGuid(), msgType);
    }

    /**
     * 获取最大公约数
     * 
     * @return 两数的最大公约数，任一为0时返回0
     */
    public long getMinMultiple(long accountRecycleTime, long dataRecycleTime)
    {
        //当帐号同步间隔和数据同步间隔中的一个为0 时，返回0
        if (accountRecycleTime == 0 || dataRecycleTime == 0)
        {
            // init replaces zero intervals before calling here, so it never divides by this 0.
            return 0;
        }
        
        // Euclid's method with the larger value first: for 120000 and 60000, 120000 % 60000 = 0,
        // so the loop ends with num1 = 60000.
        long num1 = accountRecycleTime;
        long num2 = dataRecycleTime;
        if (accountRecycleTime <= dataRecycleTime)
        {
            num1 = dataRecycleTime;
            num2 = accountRecycleTime;
        }
        long temp = 0;
        
        while (num2 > 0)
        {
            temp = num1 % num2;
            num1 = num2;
            num2 = temp;
        }
        
        return num1;
    }
}
