/*
 * Records an area for a player with a single insert in query slot 0 and reports a result code
 * through getResult.
 */
package com.jalrevex.gamedata.account.db;

import com.jalrevex.gamedata.dbcommon.InterfaceTransact;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class DoTransact_insert_area_message implements InterfaceTransact
{
    @Override
    public String getName()
    {
        return this.getClass().getSimpleName();
    }
    
    private int result = 2293762;
    
    public int getResult()
    {
        return result;
    }
    
    public void setResult(int result)
    {
        this.result = result;
    }
    
    private int playerId;
    private int areaId;
    
    public DoTransact_insert_area_message(int playerId, int areaId)
    {
        this.playerId = playerId;
        this.areaId = areaId;
    }
    
    @Override
    public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
    {
        RowAccountArea.insertPrivateAreaMessage(0, con, vps, vrs, playerId, areaId);
        
        // This is set only after the insert returns. An SQLException from the insert propagates
        // out of doProc and leaves the initial code in place.
        setResult(1245186);
    }
}
