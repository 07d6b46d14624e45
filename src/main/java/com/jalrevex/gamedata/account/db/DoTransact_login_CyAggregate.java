/*
 * Runs one login keyed by a user id from an outside account provider, inside a connection the
 * caller supplies. If the id has no account yet, it creates one; otherwise it loads the existing
 * account. doProc fills two caller-owned objects: the response builder gets the account id and a
 * first-login flag, and the area map gets the account's area statuses. Each database step takes
 * the next slot of the shared vps/vrs arrays through the running index. The caller reads getResult
 * after doProc returns.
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

public class DoTransact_login_CyAggregate implements InterfaceTransact {
    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Starts at the same value the failure branches set, so an exception or early return leaves
     * the failure code in place.
     */
    private int result = 2228231;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    private String userid = null;
    private String email = null;
    private AuthProtocolsForClient.AC_LoginRes.Builder ac_LoginResBuilder = null;
    /**
     * Caller-owned map that doProc adds to rather than replaces, so earlier entries stay unless a
     * key repeats.
     */
    private HashMap<Integer, Integer> areaList = null;
    private CommonProtocols.DeviceInfo deviceInfo = null;
    private int channel_id = 0;

    public DoTransact_login_CyAggregate(String userid, String email, AuthProtocolsForClient.AC_LoginRes.Builder x_ac_LoginResBuilder,
            HashMap<Integer, Integer> x_areaList, CommonProtocols.DeviceInfo x_deviceInfo, int x_channel_id) {
        this.userid = userid;
        this.ac_LoginResBuilder = x_ac_LoginResBuilder;
        this.areaList = x_areaList;
        this.email = email;
        this.deviceInfo = x_deviceInfo;
        this.channel_id = x_channel_id;
    }

    @Override
    public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException {
        int index = 0;
        // The lookup writes the found account id onto the builder; false means this user id has no
        // account yet.
        if (false == RowAccount_CyAggregate.selectPrivateAuthAccount(index++, con, vps, vrs, userid, ac_LoginResBuilder)) {
            // New account: inserts the base row with a null first argument, the device info, the
            // constant 16 and the channel. A returned id of zero or less counts as failure, and
            // the call ends before anything else is written.
            int context = RowAccount.insertPrivateAccount(index++, con, vps, vrs, null, deviceInfo, 16, channel_id);
            if (context <= 0) {
                setResult(2228231);
                return;
            } else {
                ac_LoginResBuilder.setAccountID(context);
            }

            // Links the provider user id to the account id just created, storing the email as
            // given and a null password.
            RowAccount_CyAggregate.insertPrivateAccount(index++, con, vps, vrs, email, null, userid, context);

            ac_LoginResBuilder.setIsFirstQuickLogin(true);
        } else {
            // Existing account: loads its details into the builder using the id the lookup just
            // set, and stops with the failure code if that returns false.
            if (false == RowAccount.selectAccountMessage(index++, con, vps, vrs, ac_LoginResBuilder.getAccountID(), ac_LoginResBuilder)) {
                setResult(2228231);
                return;
            } else {
                ac_LoginResBuilder.setIsFirstQuickLogin(false);
                // Only a non-null, non-empty email of at most 50 characters replaces the stored
                // one. For example, a 51-character email is skipped and the login still succeeds.
                if (null != email && !email.equals("") && email.length() <= 50) {
                    RowAccount_CyAggregate.updatePrivateEmail(index++, con, vps, vrs, email, userid);
                }
            }
        }

        // Both branches arrive here with the builder's account id set, so this reads the areas of
        // whichever account was found or created.
        HashMap<Integer, Integer> area_list = RowAccountArea.getAreaList(index++, con, vps, vrs, ac_LoginResBuilder.getAccountID());

        for (Map.Entry<Integer, Integer> entry : area_list.entrySet()) {
            areaList.put(entry.getKey(), entry.getValue());
        }

        // Set last, so the success value appears only after every earlier step completed.
        this.setResult(1179655);
        return;
    }

}
