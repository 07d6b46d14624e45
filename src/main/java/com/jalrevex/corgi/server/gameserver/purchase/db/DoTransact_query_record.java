/*
 * Checks whether an order id already exists in the purchase history for a given account type,
 * delegating to RowPurchaseHistory.selectPrivateOid with slot 0 and keeping the answer for
 * getResult.
 */
package com.jalrevex.corgi.server.gameserver.purchase.db;

import com.jalrevex.gamedata.dbcommon.InterfaceTransact;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class DoTransact_query_record implements InterfaceTransact
{
    /**
     * False until doProc runs; then true only when at least one matching row was found.
     */
    private boolean result   = false;
    private String  orderId  = null;
    private int     accountType;

    public boolean getResult()
    {
        return result;
    }

    public DoTransact_query_record(String orderId, int accountType)
    {
        this.orderId = orderId;
        this.accountType = accountType;
    }

    @Override
    public void doProc(
            Connection con,
            PreparedStatement[] vps,
            CachedRowSet[] vrs) throws SQLException
    {
        result = RowPurchaseHistory.selectPrivateOid(0, con, vps, vrs, orderId, accountType);
    }

    @Override
    public String getName()
    {
        return this.getClass().getSimpleName();
    }
}
