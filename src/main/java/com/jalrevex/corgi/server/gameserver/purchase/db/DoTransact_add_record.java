/*
 * Records one purchase as a row in the purchase history table inside a database transaction. The
 * constructor captures every column value, doProc hands them to
 * RowPurchaseHistory.updatePrivateRecord using statement and row set slot 0, and getResult reports
 * that call's outcome afterwards.
 */
package com.jalrevex.corgi.server.gameserver.purchase.db;

import com.jalrevex.gamedata.dbcommon.InterfaceTransact;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class DoTransact_add_record implements InterfaceTransact
{
    /**
     * Stays false until doProc runs; afterwards it holds whatever updatePrivateRecord returned, so
     * getResult is only meaningful once the transaction has executed.
     */
    private boolean result = false;

    private int      playerId;
    private int      rmb;
    private int      realMoneyAll;
    private String   appleProductId;
    private String   orderId;
    private String   channelUniqueId;
    private int      channelId;
    private int      realMoney;
    private int      accountType;
    private int      appleGoodsId;
    private int      manual;
    private String   uuid;
    private int      iBusinessId;
    private int      iRmbBusiness;
    private String   purchaseChannel;

    public boolean getResult()
    {
        return result;
    }

    /**
     * The parameter order here differs from updatePrivateRecord: realMoney comes before channelId
     * here, while the insert helper takes channelId before channelUniqueId, so callers must follow
     * this signature and doProc maps the fields by name.
     */
    public DoTransact_add_record(
            int playerId,
            int rmb,
            int realMoneyAll,
            String appleProductId,
            String orderId,
            String channelUniqueId,
            int realMoney,
            int channelId,
            int accountType,
            int appleGoodsId,
            int manual,
            String uuid,
            int iBusinessId,
            int iRmbBusiness,
            String purchaseChannel)
    {
        // 帐号信息
        // 购买的钻石
        this.playerId = playerId;

        this.rmb = rmb;
        this.realMoneyAll = realMoneyAll;
        this.appleProductId = appleProductId;
        this.orderId = orderId;
        this.channelId = channelId;
        this.channelUniqueId = channelUniqueId;
        this.realMoney = realMoney;
        this.accountType = accountType;
        this.appleGoodsId = appleGoodsId;
        this.manual = manual;
        this.uuid = uuid;
        this.iBusinessId = iBusinessId;
        this.iRmbBusiness = iRmbBusiness;
        this.purchaseChannel = purchaseChannel;
    }

    /**
     * Passes the captured fields in updatePrivateRecord's own argument order; the prepared
     * statement is stored in vps[0], replacing whatever that slot held.
     */
    @Override
    public void doProc(
            Connection con,
            PreparedStatement[] vps,
            CachedRowSet[] vrs) throws SQLException
    {
        // 发货事务
        result = RowPurchaseHistory.updatePrivateRecord(
                0,
                con,
                vps,
                vrs,
                playerId,
                rmb,
                realMoneyAll,
                appleProductId,
                orderId,
                channelId,
                channelUniqueId,
                realMoney,
                accountType,
                appleGoodsId,
                manual,
                uuid,
                iBusinessId,
                iRmbBusiness,
                purchaseChannel);
    }

    /**
     * Reports the simple class name, here DoTransact_add_record.
     */
    @Override
    public String getName()
    {
        return this.getClass().getSimpleName();
    }
}
