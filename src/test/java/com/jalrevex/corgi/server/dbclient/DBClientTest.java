/*
 * Runs DBClient against a local game database. Keyed asynchronous updates are queued per player
 * and written in the background in order, and isContain reports whether a player still has writes
 * pending. Datetime text written to the database reads back unchanged. All rows belong to one
 * fixed player id, whose consumable rows cleanUp deletes after each test.
 */
package com.jalrevex.corgi.server.dbclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.sql.rowset.CachedRowSet;

import com.jalrevex.corgi.server.common.ServerUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Against the game database of sql/05_game.sql on the local MariaDB.
 */
public class DBClientTest
{
	static final String URL = "jdbc:mysql://127.0.0.1:3306/corgi_game_1?useSSL=false&allowPublicKeyRetrieval=true";
	static final int PLAYER = 990001;

	DBClient dbClient = new DBClient(URL, "root", "");

	@AfterEach
	void cleanUp() throws Exception
	{
		dbClient.executeUpdate("delete from consumable where player_id=" + PLAYER);
	}

	@Test
	void keyedUpdatesLandInOrderAndArePendingUntilWritten() throws Exception
	{
		// the writes of ConsumableDB: absolute amounts, the last one must win
		String key = TableChangeEvent.getKey(PLAYER, 1, 7);
		// 200 replaces of the same row with rising amounts: if writes under one key were
		// reordered, a lower amount could be the one left in the row.
		for (int amount = 1; amount <= 200; amount++)
		{
			dbClient.executeAsynchronousUpdate(key, PLAYER,
				String.format("replace into consumable(player_id, consumable_id, amount) values(%d, %d, %d)", PLAYER, 7, amount));
		}
		// Checked right after queuing, while writes for this player are still pending; a player id
		// with nothing queued reports false.
		assertTrue(dbClient.isContain(PLAYER));
		assertFalse(dbClient.isContain(PLAYER + 1));

		// Polls for up to 20 seconds until the queue for this player drains, then asserts that it
		// did.
		long deadline = System.currentTimeMillis() + 20000;
		while (dbClient.isContain(PLAYER) && System.currentTimeMillis() < deadline)
			Thread.sleep(20);
		assertFalse(dbClient.isContain(PLAYER));

		CachedRowSet rs = dbClient.executeQuery("select amount from consumable where player_id=" + PLAYER + " and consumable_id=7");
		assertTrue(rs.next());
		assertEquals(200, rs.getInt("amount"));
		assertFalse(rs.next());
	}

	@Test
	void datetimeColumnsReadBackAsTheTimeWritten() throws Exception
	{
		// the time columns are written as zone-formatted text and read back with getString
		long time = ServerUtil.convertTimeStringWithTimezoneToLong(8, "2016-05-10 05:00:00");
		CachedRowSet rs = dbClient.executeQuery("select cast('" + ServerUtil.convertLongToTimeStringWithTimezone(8, time, 1) + "' as datetime) as t");
		assertTrue(rs.next());
		// Parsing the returned text gives back the same epoch milliseconds, so neither the
		// database nor the driver shifts the zone.
		assertEquals(time, ServerUtil.convertTimeStringWithTimezoneToLong(8, rs.getString("t")));
		assertEquals("2016-05-10", rs.getDate("t").toString());
	}
}
