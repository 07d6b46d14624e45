/*
 * Logs in a user identified by an external userid. If no linked account is found, it creates a
 * public account and a linked row and flags a first quick login. Otherwise it loads the account's
 * data into the response builder and may update the stored email. Either way, it finishes by
 * merging the account's area list into the caller's map. The builder and areaList are changed in
 * place and read by the caller after doProc, together with result.
 */
package com.jalrevex.gamedata.account.db;

import com.jalrevex.corgi.protocol.AuthProtocolsForClient;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.gamedata.dbcommon.InterfaceTransact;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

public class DoTransact_login_Cmge implements InterfaceTransact
{
    @Override
    public String getName()
    {
        return this.getClass().getSimpleName();
    }
    
    /**
     * This matches the failure code set below, so an early return or an exception leaves the same
     * reported code.
     */
    private int result = 2228231;
        
    public int getResult()
    {
        return result;
    }
    
    public void setResult(int result)
    {
        this.result = result;
    }
    
    private String userid = null;
    private String email = null;
    private AuthProtocolsForClient.AC_LoginRes.Builder ac_LoginResBuilder = null;
    private HashMap<Integer, Integer> areaList = null;
    private CommonProtocols.DeviceInfo deviceInfo = null;
    private int channel_id = 0;
    
    public DoTransact_login_Cmge(String userid, String email,
    		AuthProtocolsForClient.AC_LoginRes.Builder ac_LoginResBuilder, HashMap<Integer, Integer> areaList, CommonProtocols.DeviceInfo deviceInfo, int channel_id)
    {
        this.userid = userid;
        this.ac_LoginResBuilder = ac_LoginResBuilder;
        this.areaList = areaList;
        this.email =  email;
        this.deviceInfo = deviceInfo;
        this.channel_id = channel_id;
    }
    
    @Override
    public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
    {
        // Each step post-increments queryIndex, so the slot numbers follow the branch taken.
        int queryIndex = 0;
        
        //检测登录帐号数据表中是否存在登录账号密码和设备号连接的私有帐号
        if (false == RowAccount_Cmge.selectPrivateAuthAccount(queryIndex++, con, vps, vrs, userid, ac_LoginResBuilder))
        {
            //帐号不存在，自动注册一个公有帐号
            int accountId = RowAccount.insertPrivateAccount(queryIndex++, con, vps, vrs, null, deviceInfo, 17, channel_id);
            
            if (accountId > 0)
            {
            	// The new id goes into the builder first, because the area lookup below reads the
            	// account id from there.
            	ac_LoginResBuilder.setAccountID(accountId);
                
                RowAccount_Cmge.insertPrivateAccount(queryIndex++, con, vps, vrs, email, null, userid, accountId);
                ac_LoginResBuilder.setIsFirstQuickLogin(true);
            }
            else
            {
                setResult(2228231);
                return;
            }
        }
        else
        {
            //帐号存在，读取帐号相关数据
            if (!RowAccount.selectAccountMessage(queryIndex++, con, vps, vrs, ac_LoginResBuilder.getAccountID(), ac_LoginResBuilder))
            {
                setResult(2228231);
                return;
            }
            
            ac_LoginResBuilder.setIsFirstQuickLogin(false);
            
            // The email is updated only if it is non-null, non-empty and no longer than 50
            // characters. If skipped, the area list uses slot 2 instead of 3.
            if (null!=email && !email.equals("") && email.length() <= 50)
                RowAccount_Cmge.updatePrivateEmail(queryIndex++, con, vps, vrs, email, userid);
        }
        
        HashMap<Integer, Integer> areaList_Temp=RowAccountArea.getAreaList(queryIndex++, con, vps, vrs, ac_LoginResBuilder.getAccountID());
        
        // Each entry is put into the caller's map, replacing the value of an existing key and
        // leaving other keys untouched.
        for (Map.Entry<Integer, Integer> entry : areaList_Temp.entrySet())
        {
            areaList.put(entry.getKey(), entry.getValue());
        }
        
        setResult(1179655);
    }
}
