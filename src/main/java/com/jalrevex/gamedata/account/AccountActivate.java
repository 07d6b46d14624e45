/*
 * Looks up whether an account is activated by running DoTransact_has_activate on a pooled
 * connection from the account database client, and hands any borrowed connection back in finally.
 */
package com.jalrevex.gamedata.account;

import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.account.db.DoTransact_has_activate;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Whether an account has used an activation code, read from the account database.
 */
public class AccountActivate
{
	private static final Logger logger = LoggerFactory.getLogger(AccountActivate.class);

	// 没有连接时视为未激活
	public static boolean hasActivated(int accountId)
	{
		DBClient dbClient = ServerDataGS.dbCluster.getAccountDBClient();
		Connection con = null;
		try
		{
			con = dbClient.getConnection();
			DoTransact_has_activate tt = new DoTransact_has_activate(accountId);
			DBEasy.doTransact(con, tt);
			// The transaction's result is read after doTransact returns; a SQLException from
			// either step yields false.
			return tt.getResult();
		}
		catch (SQLException e)
		{
			logger.warn("accountId={} {}", accountId, e.getMessage());
			return false;
		}
		finally
		{
			// Skipped when getConnection itself failed, since nothing was borrowed.
			if (con != null)
			{
				try
				{
					dbClient.returnConnection(con);
				}
				catch (SQLException e)
				{
					logger.warn("{}", e.getMessage());
				}
			}
		}
	}
}
