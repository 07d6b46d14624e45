/*
 * Feeds the processing server through Redis: records for area 24002 are pushed as compressed JSON
 * lists onto the account, recharge, consum, virtualcurrency and fiveminstatistics lists before its
 * Main starts, and the MySQL tables are polled until the workers' rows appear. Aggregated tables
 * are written only by saveDataToDb, so those polls save first. The daily DataLogicTimerTask is
 * then run directly to check that it moves the day on by exactly 24 hours and leaves nothing saved
 * for the new day. Every pushed entry is recorded so finally removes exactly those from the lists,
 * and the area's rows are deleted.
 */
package com.jalrevex.statics.msgproc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalrevex.commondata.JacksonCommon;
import com.jalrevex.commondata.ServerUtils;
import com.jalrevex.statics.logic.MessageManager;
import com.jalrevex.statics.thread.DataLogicTimerTask;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/**
 * The statistics processing server, started by its Main from target/ (config in ../config),
 * fed through the Redis lists as the ingest server fills them.
 */
@Tag("statics")
public class ProcessingServerTest
{
	/**
	 * Sent with every record and used to select and delete only this test's rows.
	 */
	static final int AREA = 24002;
	static final String[] TABLES = {"account", "recharge", "consum", "virtualcurrency", "fiveminpersons"};

	/**
	 * Each pushed list name and entry, for removal in finally.
	 */
	private final List<String[]> pushed = new ArrayList<String[]>();

	/**
	 * All records of one call become one list entry: the JSON array is compressed and appended to
	 * the tail of the named list.
	 */
	private void push(Jedis jedis, String type, Object[]... records) throws Exception
	{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Object[] record : records)
		{
			list.add(map(record));
		}
		String content = ServerUtils.compress(JacksonCommon.getInstance().writeObjectJson(list));
		jedis.rpush(type, content);
		pushed.add(new String[]{type, content});
	}

	private static Object[] r(Object... keysAndValues)
	{
		return keysAndValues;
	}

	/**
	 * Keys sit at even positions and values after them; an odd-length array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, Object> map(Object[] keysAndValues)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/**
	 * Columns are joined with ',' and each row ends with ';'; a NULL column shows as "null" and no
	 * rows give "".
	 */
	private static String query(Statement st, String sql) throws Exception
	{
		try (ResultSet rs = st.executeQuery(sql))
		{
			StringBuilder sb = new StringBuilder();
			while (rs.next())
			{
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				{
					sb.append(i > 1 ? "," : "").append(rs.getString(i));
				}
				sb.append(";");
			}
			return sb.toString();
		}
	}

	private static String waitFor(Statement st, String sql) throws Exception
	{
		return waitFor(st, sql, () -> {});
	}

	private static String waitFor(Statement st, String sql, Runnable before) throws Exception
	{
		// Polls up to 100 times, 100 ms apart, running before first; "" means nothing appeared
		// within about ten seconds.
		String result = "";
		for (int i = 0; i < 100 && result.isEmpty(); i++)
		{
			Thread.sleep(100);
			before.run();
			result = query(st, sql);
		}
		return result;
	}

	private static void cleanUp(Statement st) throws Exception
	{
		for (String table : TABLES)
		{
			st.executeUpdate("delete from " + table + " where area_id=" + AREA);
		}
	}

	@Test
	public void workersAggregateTheListsAndTheSavesWriteThem() throws Exception
	{
		long now = System.currentTimeMillis();
		try (Jedis jedis = new Jedis("127.0.0.1", 6379);
				Connection con = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/corgi_statistics", "root", "");
				Statement st = con.createStatement())
		{
			cleanUp(st);
			// records other runs left (the game tests' players) would be handled first, a second each
			jedis.del("account", "recharge", "consum", "virtualcurrency", "fiveminstatistics");
			try
			{
				push(jedis, "account", r("a", "account", "b", 1, "c", "udid1", "d", "3", "e", AREA, "f", "one", "g", 12, "h", 5.0, "i", 1.0, "j", 2.0, "k", 3.0, "n", now));
				push(jedis, "recharge", r("a", "recharge", "b", "order-24002-1", "c", 7, "d", 6, "e", "CNY", "f", 60, "g", "card", "h", 1, "j", AREA, "k", 12, "l", 6, "m", 3, "n", now));
				push(jedis, "recharge", r("a", "recharge", "b", "order-24002-2", "c", 7, "d", 3, "e", "USD", "f", 30, "g", "card", "h", 2, "j", AREA, "k", 1, "l", 0, "m", 3, "n", now));
				push(jedis, "consum",
						r("a", "purchase", "b", 1001, "c", 2, "d", 10, "e", 1, "f", AREA, "g", 12, "h", 6, "i", 3, "j", now),
						r("a", "purchase", "b", 1001, "c", 2, "d", 10, "e", 1, "f", AREA, "g", 12, "h", 6, "i", 3, "j", now));
				push(jedis, "virtualcurrency",
						r("a", "virtualused", "b", 10, "c", 5, "d", 1, "f", AREA, "g", 12, "h", 6, "i", 3, "j", now),
						r("a", "virtualused", "b", 20, "c", 5, "d", 2, "f", AREA, "g", 25, "h", 0, "i", 3, "j", now));
				push(jedis, "fiveminstatistics", r("e", AREA, "m", 7, "n", now));

				// Started after the pushes, so its workers find the entries already waiting.
				Main.main(new String[0]);

				// The account row must appear with login_days 0.
				assertEquals("1,one,udid1,3,12,0;",
						waitFor(st, "select account_id,account_name,device_udid,channel_id,account_level,login_days from account where area_id=" + AREA));
				// Currency "CNY" arrives as currency_type 0; "USD" below as 2 and "EUR" as 1.
				assertEquals("order-24002-1,0,60;", waitFor(st, "select order_id,currency_type,virtual_currency_amout from recharge where order_id='order-24002-1'"));
				// The worker is now a second away from the second entry of its batch: an entry that
				// comes meanwhile stays on the list for the next batch.
				push(jedis, "recharge", r("a", "recharge", "b", "order-24002-3", "c", 7, "d", 1, "e", "EUR", "f", 10, "h", 3, "j", AREA, "k", 1, "l", 0, "m", 3, "n", now));
				assertEquals("order-24002-2,2,30;", waitFor(st, "select order_id,currency_type,virtual_currency_amout from recharge where order_id='order-24002-2'"));
				// The third order has no "g" entry and is stored with payment_type 0.
				assertEquals("order-24002-3,1,10,0;", waitFor(st, "select order_id,currency_type,virtual_currency_amout,payment_type from recharge where order_id='order-24002-3'"));

				// the periodic save (what SaveDataIntervalRunable does every 30 minutes)
				Runnable save = () -> MessageManager.getInstance().saveDataToDb();
				// The date comes from the manager, not the clock, so the rows match the day it
				// aggregates for.
				String day = "'" + new SimpleDateFormat("yyyy-MM-dd").format(MessageManager.getInstance().getDate()) + "'";
				// Two identical purchases count one person, two times, a total of 4.
				assertEquals("0,1001,1,2,4,1:1,0:1,3:1;", waitFor(st, "select event_type,item,total_persons,total_frequency,total_number,level_data,vip_data,channel_data from consum where area_id=" + AREA + " and generation_time=" + day, save));
				// Two records of different persons count two people, with total_money 30 matching
				// the 10 and 20 pushed.
				assertEquals("1,5,2,2,30,1:1&2:1,0:2,3:2;", waitFor(st, "select event_type,reason,total_persons,total_frequency,total_money,level_data,vip_data,channel_data from virtualcurrency where area_id=" + AREA + " and generation_time=" + day, save));
				assertEquals("7;", waitFor(st, "select persons from fiveminpersons where area_id=" + AREA, save));

				// the daily task: saves, clears and moves on to the next day
				Date before = MessageManager.getInstance().getDate();
				// Run directly rather than waiting for its daily schedule.
				new DataLogicTimerTask().run();
				Date after = MessageManager.getInstance().getDate();
				// Exactly one day apart: 24 × 3600 × 1000 = 86,400,000 ms.
				assertEquals(24L * 3600 * 1000, after.getTime() - before.getTime());
				// A save right after the task must write no aggregate rows for the new day, since
				// the task cleared them.
				save.run();
				String nextDay = "'" + new SimpleDateFormat("yyyy-MM-dd").format(after) + "'";
				assertEquals("", query(st, "select * from consum where area_id=" + AREA + " and generation_time=" + nextDay));
				assertEquals("", query(st, "select * from virtualcurrency where area_id=" + AREA + " and generation_time=" + nextDay));
			}
			finally
			{
				for (String[] entry : pushed)
				{
					// Count 0 removes every entry equal to the pushed one, including any left
					// unprocessed.
					jedis.lrem(entry[0], 0, entry[1]);
				}
				cleanUp(st);
			}
		}
	}
}
