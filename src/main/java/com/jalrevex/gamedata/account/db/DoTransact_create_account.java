/*
 * Registers a new account. It rejects an email already registered, then inserts a public account
 * row. If that insert yields an id, it also inserts a private row linking the email, password,
 * that id and the device's UDID. Slots 0, 1 and 2 are fixed for the three queries. result reports
 * the outcome through getResult.
 */
package com.jalrevex.gamedata.account.db;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.gamedata.dbcommon.InterfaceTransact;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoTransact_create_account implements InterfaceTransact
{
    @Override
    public String getName()
    {
        return this.getClass().getSimpleName();
    }

    private final static Logger logger = LoggerFactory.getLogger(DoTransact_create_account.class);

    /**
     * This code is reported unchanged when the email check stops the call or the public insert
     * gives an id of 0 or less.
     */
    private int result = 2228228;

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
    private String mobile = null;
    private CommonProtocols.DeviceInfo deviceInfo = null;
    private int channel_id = 0;

    public DoTransact_create_account(String email, String password, String mobile,
        CommonProtocols.DeviceInfo deviceInfo, int channel_id)
    {
        this.email = email;
        this.password = password;
        this.mobile = mobile;
        this.deviceInfo = deviceInfo;
        this.channel_id = channel_id;
    }

    @Override
    public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
    {
        //判断帐号是否已经被注册
        if (RowAccount_Local.selectPrivateCountByEmail(0, con, vps, vrs, email))
        {
            logger.warn("E_AUTH_CREATE_ACCOUNT_FAILED_EMAIL_ALREADY_USED");
            setResult(3276804);
            return;
        }

        //插入公有账号
        int accountId =
            RowAccount.insertPrivateAccount(1, con, vps, vrs, mobile, deviceInfo, 1, channel_id);
        // Only a positive id counts as a created account. Success is set once the private insert
        // returns without throwing.
        if (accountId > 0)
        {
            //插入私有账号
            RowAccount_Local.insertPrivateAccount(2, con, vps, vrs, email, password, accountId, deviceInfo.getUDID());
            
            logger.debug("E_AUTH_CREATE_ACCOUNT_SUCCESS");
            setResult(1179652);
        }
        else
            logger.error("E_AUTH_CREATE_ACCOUNT_FAILED");
    }
}
