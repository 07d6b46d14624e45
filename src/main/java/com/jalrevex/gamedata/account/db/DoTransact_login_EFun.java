/*
 * Handles a login keyed by an outside user id, looking the id up in this channel's own account
 * table. If no row exists, it creates a base account plus a link row and flags a first login.
 * Otherwise it loads the existing account's details and may refresh the stored email. The caller's
 * builder receives the account id, and the caller's map receives the account's area statuses.
 * Database steps share the vps/vrs statement and row-set arrays through a local index, and
 * getResult gives the outcome once doProc has run.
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

public class DoTransact_login_EFun implements InterfaceTransact {
	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	/**
	 * Failure value by default; only the last line of doProc sets the success value.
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
	private HashMap<Integer, Integer> areaList = null;
	private CommonProtocols.DeviceInfo deviceInfo = null;
	private int channel_id = 0;

	public DoTransact_login_EFun(String userid,String email, AuthProtocolsForClient.AC_LoginRes.Builder x_ac_LoginResBuilder, HashMap<Integer, Integer> x_areaList, CommonProtocols.DeviceInfo x_deviceInfo, int x_channel_id) {
		this.userid = userid;
		this.email = email;
		this.ac_LoginResBuilder = x_ac_LoginResBuilder;
		this.areaList = x_areaList;
		this.deviceInfo = x_deviceInfo;
		this.channel_id = x_channel_id;
	}

	@Override
	public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException {
		int index = 0;
		if (false == RowAccount_EFun.selectPrivateAuthAccount(index++, con, vps, vrs, userid, ac_LoginResBuilder)) {
			// Creates the base account with the constant 18 and the caller's channel id. A
			// non-positive id is treated as a failed insert and ends the call.
			int context = RowAccount.insertPrivateAccount(index, con, vps, vrs, null, deviceInfo, 18, channel_id);
			if (context <= 0) {
				setResult(2228231);
				return;
			} else {
				ac_LoginResBuilder.setAccountID(context);
			}

			RowAccount_EFun.insertPrivateAccount(index++, con, vps, vrs, email, null, userid, context);

			ac_LoginResBuilder.setIsFirstQuickLogin(true);
		} else {
			// The id used here was put on the builder by the lookup at the top, so this loads that
			// account's stored details.
			if (false == RowAccount.selectAccountMessage(index++, con, vps, vrs, ac_LoginResBuilder.getAccountID(), ac_LoginResBuilder)) {
				setResult(2228231);
				return;
			} else {
				ac_LoginResBuilder.setIsFirstQuickLogin(false);
				// A 50-character email passes this check; null, empty or longer values leave the
				// stored email untouched.
				if (null != email && !email.equals("") && email.length() <= 50)
				{
					RowAccount_EFun.updatePrivateEmail(index++, con, vps, vrs, email, userid);
				}
			}
		}

		HashMap<Integer, Integer> area_list = RowAccountArea.getAreaList(index++, con, vps, vrs, ac_LoginResBuilder.getAccountID());

		// Entries go into the caller's map, so a key already present there takes this account's
		// status.
		for (Map.Entry<Integer, Integer> entry : area_list.entrySet()) {
			areaList.put(entry.getKey(), entry.getValue());
		}

		this.setResult(1179655);
		return;
	}

}
