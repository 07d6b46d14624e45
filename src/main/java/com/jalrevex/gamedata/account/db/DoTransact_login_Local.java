/*
 * Checks an email and password against locally stored accounts. On a match, it fills the caller's
 * response builder with the account id and details and copies the account's area statuses into the
 * caller's map. A failed match logs a warning, sets its own result value and stops before any
 * further query. The three queries use slots 0, 1 and 2 of the shared statement and row-set
 * arrays, in that order.
 */
package com.jalrevex.gamedata.account.db;

import com.jalrevex.corgi.protocol.AuthProtocolsForClient;
import com.jalrevex.gamedata.dbcommon.InterfaceTransact;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoTransact_login_Local implements InterfaceTransact {
	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	private static final Logger logger = LoggerFactory.getLogger(DoTransact_login_Local.class);

	/**
	 * Failure value until the last step; the wrong-credentials path overwrites it with a value of
	 * its own.
	 */
	private int result = 2228231;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	private String email = null;
	private String password = null;
	private AuthProtocolsForClient.AC_LoginRes.Builder ac_LoginResBuilder = null;
	private HashMap<Integer, Integer> areaList = null;

	public DoTransact_login_Local(String x_email, String x_password, AuthProtocolsForClient.AC_LoginRes.Builder x_ac_LoginResBuilder, HashMap<Integer, Integer> x_areaList) {
		this.email = x_email;
		this.password = x_password;
		this.ac_LoginResBuilder = x_ac_LoginResBuilder;
		this.areaList = x_areaList;
	}

	@Override
	public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException {
		int index = 0;

		// Both later queries use the account id this lookup puts on the builder, so it has to
		// succeed first.
		if (false == RowAccount_Local.selectPrivateAuthAccount(index++, con, vps, vrs, email, password, ac_LoginResBuilder)) {
			logger.warn("INCORRECT_NAME_OR_PASSWORD");
			setResult(3276807);
			return;
		}

		// Runs for its effect on the builder; the flow goes on to the area list whatever this
		// returns.
		RowAccount.selectAccountMessage(index++, con, vps, vrs, ac_LoginResBuilder.getAccountID(), ac_LoginResBuilder);

		HashMap<Integer, Integer> area_list = RowAccountArea.getAreaList(index++, con, vps, vrs, ac_LoginResBuilder.getAccountID());

		for (Map.Entry<Integer, Integer> entry : area_list.entrySet()) {
			areaList.put(entry.getKey(), entry.getValue());
		}
		
		this.setResult(1179655);
		return;
	}

}
