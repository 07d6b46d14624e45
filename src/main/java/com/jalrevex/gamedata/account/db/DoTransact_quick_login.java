/*
 * Logs a device in by its UDID. If no account is tied to that UDID, it creates a base account and
 * a quick-login row and marks the response as a first login; otherwise it only marks a repeat
 * login. Both paths then copy the account's area statuses into the caller's map and set the
 * success value. The caller reads the builder and map after doProc returns, alongside getResult.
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

public class DoTransact_quick_login implements InterfaceTransact
{
	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	/**
	 * Differs from the value set when the insert fails, so an exception thrown before the end and
	 * a failed insert leave different results.
	 */
	private int result = 10616839;

	public int getResult()
	{
		return result;
	}

	public void setResult(int result)
	{
		this.result = result;
	}

	private CommonProtocols.DeviceInfo deviceInfo = null;
	private AuthProtocolsForClient.AC_LoginRes.Builder ac_LoginResBuilder = null;
	private HashMap<Integer, Integer> areaList = null;

	public DoTransact_quick_login(CommonProtocols.DeviceInfo x_deviceInfo, AuthProtocolsForClient.AC_LoginRes.Builder x_ac_LoginResBuilder, HashMap<Integer, Integer> x_areaList)
	{
		this.deviceInfo = x_deviceInfo;
		this.ac_LoginResBuilder = x_ac_LoginResBuilder;
		this.areaList = x_areaList;
	}

	@Override
	public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
	{
		int index = 0;
		// The device's UDID is the lookup key; a match sets the account id on the builder.
		if (false == RowAccount_Local.selectPrivateAuthAccount(index++, con, vps, vrs, deviceInfo.getUDID(), ac_LoginResBuilder))
		{
			// Base account created with a null first argument, the constant 1 and channel 0. An id
			// of zero or less ends the call with the insert-failure value.
			int context = RowAccount.insertPrivateAccount(index++, con, vps, vrs, null, deviceInfo, 1, 0);
			if (context <= 0)
			{
				setResult(2228231);
				return;
			} else
			{
				ac_LoginResBuilder.setAccountID(context);
			}

			RowAccount_Local.insertPrivateQuickLogin(index++, con, vps, vrs, deviceInfo, context);

			ac_LoginResBuilder.setIsFirstQuickLogin(true);
		} else
		{
			// A returning device has no account details reloaded; only the id set by the lookup
			// goes into the response.
			ac_LoginResBuilder.setIsFirstQuickLogin(false);
		}
		
		HashMap<Integer, Integer> area_list = RowAccountArea.getAreaList(index++, con, vps, vrs, ac_LoginResBuilder.getAccountID());
		
		for (Map.Entry<Integer, Integer> entry : area_list.entrySet()) 
		{  
			areaList.put(entry.getKey(), entry.getValue());
		}  

		this.setResult(9568263);
		return;
	}

}
