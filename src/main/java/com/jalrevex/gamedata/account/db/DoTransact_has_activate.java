/*
 * Looks up whether the given account has been activated, using query slot 0, and returns the
 * answer through getResult after doProc has run.
 */
package com.jalrevex.gamedata.account.db;

import com.jalrevex.gamedata.dbcommon.InterfaceTransact;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class DoTransact_has_activate implements InterfaceTransact
{
    @Override
    public String getName()
    {
        return this.getClass().getSimpleName();
    }
            
    /**
     * This reads false until doProc has run.
     */
    private boolean result = false;
    
    public boolean getResult()
    {
        return result;
    }
    
    private int accountId = 0;
    
    public DoTransact_has_activate(int accountId)
    {
        this.accountId = accountId;
    }
    
    @Override
    public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
    {
        result = RowActivateState.hasActivated(0, con, vps, vrs, accountId);
    }
}
