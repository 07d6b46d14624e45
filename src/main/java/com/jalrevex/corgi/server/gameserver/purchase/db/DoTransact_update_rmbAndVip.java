/*
 * Overwrites a player's remaining and total cost values in the player table within a transaction,
 * passing the constructor's three values to RowPurchaseHistory.updatePlayerRmbAndVip through slot
 * 0 and exposing its outcome through getResult.
 */
package com.jalrevex.corgi.server.gameserver.purchase.db;

import com.jalrevex.gamedata.dbcommon.InterfaceTransact;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class DoTransact_update_rmbAndVip implements InterfaceTransact
{
    private boolean result      = false;

    private int     playerId;
    private int     remainingCostRMB;
    private int     allCostRMB;

    public boolean getResult()
    {
        return result;
    }

    /**
     * Both amounts are written as absolute values rather than added to the stored ones, so the
     * caller must compute the new totals before constructing this.
     */
    public DoTransact_update_rmbAndVip(int playerId, int remainingCostRMB, int allCostRMB)
    {
        this.playerId = playerId;
        this.remainingCostRMB = remainingCostRMB;
        this.allCostRMB = allCostRMB;
    }
    
    @Override
    public void doProc(
            Connection con,
            PreparedStatement[] vps,
            CachedRowSet[] vrs) throws SQLException
    {
        // 修改玩家钻石表
        result = RowPurchaseHistory.updatePlayerRmbAndVip(
                0,
                con,
                vps,
                vrs,
                playerId,
                remainingCostRMB,
                allCostRMB);
    }

    @Override
    public String getName()
    {
        return this.getClass().getSimpleName();
    }
}
