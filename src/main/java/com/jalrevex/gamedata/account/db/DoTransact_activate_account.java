/*
 * Activates an account with an activation code in three ordered steps: the code must exist, it
 * must not be used yet, and it is then marked used with the account id recorded. Each step uses
 * its own statement and row-set slot. result carries the outcome code, which the caller reads
 * through getResult after doProc returns.
 */
package com.jalrevex.gamedata.account.db;

import com.jalrevex.gamedata.dbcommon.InterfaceTransact;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoTransact_activate_account implements InterfaceTransact
{
    @Override
    public String getName()
    {
        return this.getClass().getSimpleName();
    }
    
    private final static Logger logger = LoggerFactory.getLogger(DoTransact_activate_account.class);
    
    /**
     * getResult reports this initial code if the final update returns false, since that branch
     * only logs.
     */
    private int result = 2228237;
        
    public int getResult()
    {
        return result;
    }
    
    public void setResult(int result)
    {
        this.result = result;
    }
    
    private String activationCode = null;
    private int accountId = 0;
    
    public DoTransact_activate_account(String activationCode, int accountId)
    {
        this.activationCode = activationCode;
        this.accountId = accountId;
    }
    
    @Override
    public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
    {
        // Starting at -1 and incrementing before each step gives slots 0, 1 and 2; adding or
        // reordering a step shifts the slots of every step after it.
        int queryIndex = -1;
        
        //判断请求参数的激活码是否存在
        queryIndex++;
        // A missing code stops here, before the used-check and update run.
        if (false == RowActivateState.activateCodeExist(queryIndex, con, vps, vrs, activationCode))
        {
            logger.warn("E_AUTH_ACTIVITY_CODE_FAILED_ACTIVITY_CODE_ERROR");
            setResult(7471117);
            return;
        }
        
        //判断该激活码是否已经被使用
        queryIndex++;
        if (RowActivateState.activateCodeUsed(queryIndex, con, vps, vrs, activationCode))
        {
            logger.warn("E_AUTH_ACTIVITY_CODE_FAILED_ACTIVITY_CODE_ALREADY_USED");
            setResult(8519693);
            return;
        }
        
        //修改该激活码状态，并保存使用人ID
        queryIndex++;
        if (RowActivateState.updateActivateState(queryIndex, con, vps, vrs, accountId, activationCode))
        {
            logger.debug("E_AUTH_ACTIVITY_CODE_SUCCESS");
            setResult(1179661);
        }
        else
        {
            logger.warn("E_AUTH_ACTIVITY_CODE_FAILED playerID={} activationCode={}", accountId, activationCode);
        }
    }
}
