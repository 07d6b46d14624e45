/*
 * Binds an email and password to the account found by device id, in three ordered steps: an
 * account must be found for the UDID, the email must not already be taken, and that account's
 * credentials are then updated. The steps use statement and row-set slots 0, 1 and 2. result holds
 * the outcome code, read through getResult.
 */
package com.jalrevex.gamedata.account.db;

import com.jalrevex.gamedata.dbcommon.InterfaceTransact;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoTransact_bind_account implements InterfaceTransact
{
    @Override
    public String getName()
    {
        return this.getClass().getSimpleName();
    }
    
    private final static Logger logger = LoggerFactory.getLogger(DoTransact_bind_account.class);
    
    /**
     * This code is still reported when the update returns false, because that branch only logs.
     */
    private int result = 2228233;
        
    public int getResult()
    {
        return result;
    }
    
    public void setResult(int result)
    {
        this.result = result;
    }
    
    private String email = null;
    private String password = null;
    private String UDID = null;
    
    public DoTransact_bind_account(String email, String password, String UDID)
    {
        this.email = email;
        this.password = password;
        this.UDID = UDID;
    }
    
    @Override
    public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
    {
        // Pre-incrementing from -1 numbers the steps 0, 1 and 2 in the order they run.
        int queryIndex = -1;
        
        //判断通过设备号是否能够找到能够绑定的帐号和密码
        queryIndex++;
        if (false == RowAccount_Local.selectPrivateCountByUDID(queryIndex, con, vps, vrs, UDID))
        {
            logger.warn("E_AUTH_BIND_ACCOUNT_FAILED_NOT_ACCOUNT_CAN_BIND");
            setResult(5373961);
            return;
        }
        
        //判断请求参数的帐号是否已经被占有
        queryIndex++;
        // An email already in use stops the bind before anything is written.
        if (RowAccount_Local.selectPrivateCountByEmail(queryIndex, con, vps, vrs, email))
        {
            logger.warn("E_AUTH_BIND_ACCOUNT_FAILED_EMAIL_ALREADY_USED");
            setResult(4325385);
            return;
        }
        
        //更新该设备号对应帐号的帐号密码
        queryIndex++;
        if (RowAccount_Local.updatePrivateAccount(queryIndex, con, vps, vrs, email, password, UDID))
        {
            logger.debug("E_AUTH_BIND_ACCOUNT_SUCCESS");
            setResult(1179657);
        }
        else
        {
            logger.warn("E_AUTH_BIND_ACCOUNT_FAILED email={} UDID={}", email, UDID);
        }
    }
}
