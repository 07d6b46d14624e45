/*
 * Holds the SQL for the purchase flow as static helpers that each prepare a statement on the given
 * connection, store it in vps[queryIndex] and run it through DBEasy. selectPrivateOid reads
 * purchase_history, updatePrivateRecord inserts into it and updatePlayerRmbAndVip updates the
 * player table; the DoTransact classes call them with queryIndex 0.
 */
package com.jalrevex.corgi.server.gameserver.purchase.db;

import com.jalrevex.corgi.server.dbclient.KodLog;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class RowPurchaseHistory
{
    public RowPurchaseHistory()
    {
    }

    /**
     * <p>
     * 根据订单查看采购历史表
     * </p>
     */
    public static boolean selectPrivateOid(
            int queryIndex,
            Connection con,
            PreparedStatement[] vps,
            CachedRowSet[] vrs,
            String orderId,
            int accountType) throws SQLException
    {
        String sql = "select 1 from purchase_history where vOrderId =? and iAccountType = ?";
        vps[queryIndex] = con.prepareStatement(sql);
        DBEasy.closeRowSet(vrs, queryIndex);
        vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { orderId, accountType });
        // A null row set and an empty one both yield false; only the existence of a row matters,
        // since the query selects the constant 1.
        if (vrs[queryIndex] != null)
        {
            CachedRowSet rs = vrs[queryIndex];
            if (rs.next())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * <p>
     * 更新消费记录表
     * </p>
     */
    public static boolean updatePrivateRecord(
            int queryIndex,
            Connection con,
            PreparedStatement[] vps,
            CachedRowSet[] vrs,
            int playerId,
            int rmb,
            int realMoneyAll,
            String appleProductId,
            String orderId,
            int channelId,
            String channelUniqueId,
            int realMoney,
            int accountType,
            int appleGoodsId,
            int manual,
            String uuid,
            int iBusinessId,
            int iRmbBusiness,
            String purchaseChannel) throws SQLException
    {
        // 更新玩家采购历史表
        String sql = "insert into purchase_history (dtEventTime,iRoleId,iRmb,iRealmoneyAll,vProductId,vOrderId,iChannelId,vChannelUniqueId,iRealmoney,iAccountType,iGoodsId, manual, uuid, iBusinessId, iRmbBusiness, iPurchaseChannel) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        // The sixteen placeholders line up with the column list, and the values array below must
        // keep the same order, with the event time first, taken from the current clock through
        // KodLog.getDatetime; DBEasy's outcome is returned unchanged.
        vps[queryIndex] = con.prepareStatement(sql);
        return DBEasy.doPrivateUpdate(
                vps[queryIndex],
                sql,
                new Object[] {
                        KodLog.getDatetime(System.currentTimeMillis()), playerId, rmb, realMoneyAll, appleProductId,
                        orderId, channelId, channelUniqueId, realMoney, accountType, appleGoodsId, manual, uuid, iBusinessId, iRmbBusiness, purchaseChannel });
    }
    
    /**
     * <p>
     * 修改玩家钻石表
     * </p>
     */
    public static boolean updatePlayerRmbAndVip(
            int queryIndex,
            Connection con,
            PreparedStatement[] vps,
            CachedRowSet[] vrs,
            int playerId,
            int remainingCostRMB, 
            int allCostRMB) throws SQLException
    {   
        String sql;
        // Values are bound in placeholder order: the two SET values first, then player_id for the
        // WHERE clause, matching the array passed below.
        sql = "update player set remaining_cost_RMB = ?, all_cost_RMB = ?"
                + " where player_id = ? ";
        vps[queryIndex] = con.prepareStatement(sql);
        // If no player row has the given id, the statement changes nothing; the returned boolean
        // is whatever DBEasy.doPrivateUpdate reports.
        return DBEasy.doPrivateUpdate(
                vps[queryIndex], sql, new Object[] { remainingCostRMB, allCostRMB, playerId });
    }
}
