/*
 * Changes a locally stored password in two steps. It first confirms that the email and old
 * password match an account, then runs the update, passing the old password to it as well. The
 * mismatch and success paths each set their own result value. If the update reports no success,
 * the default value stays.
 */
package com.jalrevex.gamedata.account.db;

import com.jalrevex.gamedata.dbcommon.InterfaceTransact;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoTransact_reset_password implements InterfaceTransact
{
	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	private static final Logger logger = LoggerFactory.getLogger(DoTransact_reset_password.class);

	/**
	 * Remains the result when the update step returns false.
	 */
	private int result = 2228235;

	public int getResult()
	{
		return result;
	}

	public void setResult(int result)
	{
		this.result = result;
	}

	private String email = null;
	private String oldPassword = null;
	private String newPassword = null;

	public DoTransact_reset_password(String x_email, String x_oldPassword, String x_newPassword)
	{
		this.email = x_email;
		this.oldPassword = x_oldPassword;
		this.newPassword = x_newPassword;
	}

	@Override
	public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
	{
		int index = 0;

		// The check uses slot 0 and the update uses slot 1, so neither statement overwrites the
		// other.
		if (false == RowAccount_Local.selectPrivateCountByEmailAndPassword(index++, con, vps, vrs, email, oldPassword))
		{
			logger.error("E_AUTH_RESET_PASSWORD_FAILED_INCORRECT_NAME_OR_PASSWORD");
			setResult(5373963);
			return;
		}

		// A true return from the update is the only path to the success value.
		if (RowAccount_Local.updatePrivateResetPassword(index++, con, vps, vrs, email, oldPassword, newPassword))
		{
			logger.error("E_AUTH_RESET_PASSWORD_SUCCESS");
			setResult(1179659);
			return;
		}
		
		// result keeps its initial failure value
		logger.error("E_AUTH_RESET_PASSWORD_FAILED");
	}

}
