/*
 * Checks DBEasy.doTransact on connections from a DBClient against local MySQL. On corgi_game_1 the
 * example transaction for id 990002 returns true, sets myResult to 1 and leaves auto-commit on; on
 * corgi_log, which lacks the equipment table, it returns false and myResult stays 0. Each
 * connection is returned to its client in finally.
 */
package com.jalrevex.gamedata.dbcommon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

import com.jalrevex.corgi.server.dbclient.DBClient;

public class DBEasyTest
{
	static final String URL = "jdbc:mysql://127.0.0.1:3306/corgi_game_1?useSSL=false&allowPublicKeyRetrieval=true";

	@Test
	void doTransactRunsTheTransactionAndCommits() throws Exception
	{
		DBClient dbClient = new DBClient(URL, "root", "");
		Connection con = dbClient.getConnection();
		try
		{
			DoTransact_example transact = new DoTransact_example(990002);
			assertTrue(DBEasy.doTransact(con, transact));
			assertEquals(1, transact.myResult);
			// Auto-commit is on again after the call.
			assertTrue(con.getAutoCommit());
		}
		finally
		{
			dbClient.returnConnection(con);
		}
	}

	@Test
	void doTransactReportsAFailedStatement() throws Exception
	{
		DBClient dbClient = new DBClient(URL.replace("corgi_game_1", "corgi_log"), "root", "");
		Connection con = dbClient.getConnection();
		try
		{
			// corgi_log has no equipment table
			DoTransact_example transact = new DoTransact_example(990002);
			assertFalse(DBEasy.doTransact(con, transact));
			// A failed statement leaves myResult at its initial 0.
			assertEquals(0, transact.myResult);
		}
		finally
		{
			dbClient.returnConnection(con);
		}
	}
}
