/*
 * Runs the whole statistics chain in one test: clears area 24003's rows and the Redis lists,
 * starts the ingest server, starts the DataManager client against it on port 8055 and waits for
 * its config to open the function. One event of each kind is recorded, then the sender threads'
 * private send steps are called by reflection instead of waiting for their intervals, pushing the
 * records onto the Redis lists. The processing server is started only after every list is filled,
 * and the MySQL tables are polled until each expected row appears, running saveDataToDb before
 * each poll for tables written by the periodic save. Rows of the area are deleted again in
 * finally.
 */
package com.jalrevex.datatrans.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevex.commondata.BaseData;
import com.jalrevex.datatrans.thread.SendDataRunnable;
import com.jalrevex.datatrans.thread.SendFiveMinPersonAndHistoryDataRunnable;
import com.jalrevex.statics.logic.MessageManager;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/**
 * The game server's statistics client against the ingest server, the records then handled by the
 * processing server; all three started as their programs start them, from target/.
 */
@Tag("statics")
public class DataManagerTest
{
	/**
	 * Sent with every record and used to select and delete only this test's rows.
	 */
	static final int AREA = 24003;
	static final String[] TABLES = {"account", "recharge", "consum", "virtualcurrency", "fiveminpersons"};
	/**
	 * Redis lists read by the processing server; the five-minute list is fiveminstatistics while
	 * its table is fiveminpersons.
	 */
	static final String[] LISTS = {"account", "recharge", "consum", "virtualcurrency", "fiveminstatistics"};

	private static String waitFor(Statement st, String sql, Runnable before) throws Exception
	{
		// Polls up to 100 times, 100 ms apart, running before first; columns are joined with ','
		// and each row ends with ';', a NULL column shows as "null", and "" means nothing appeared
		// within about ten seconds.
		String result = "";
		for (int i = 0; i < 100 && result.isEmpty(); i++)
		{
			Thread.sleep(100);
			before.run();
			try (ResultSet rs = st.executeQuery(sql))
			{
				StringBuilder sb = new StringBuilder();
				while (rs.next())
				{
					for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++)
					{
						sb.append(c > 1 ? "," : "").append(rs.getString(c));
					}
					sb.append(";");
				}
				result = sb.toString();
			}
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

	/** runs a private step of a sender thread, as its loop does when its time comes */
	private static void step(Object runnable, String name, Object... args) throws Exception
	{
		// Parameter types come from the arguments' runtime classes, so a String argument finds a
		// String parameter, an int parameter would not be found, and a null argument throws here.
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++)
		{
			types[i] = args[i].getClass();
		}
		// getDeclaredMethod finds only methods declared on the runnable's own class; setAccessible
		// lets a private one be invoked.
		Method method = runnable.getClass().getDeclaredMethod(name, types);
		method.setAccessible(true);
		method.invoke(runnable, args);
	}

	@Test
	public void recordsOfTheGameServerEndUpInTheTables() throws Exception
	{
		try (Jedis jedis = new Jedis("127.0.0.1", 6379);
				Connection con = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/corgi_statistics", "root", "");
				Statement st = con.createStatement())
		{
			cleanUp(st);
			// records other runs left (the game tests' players) would be handled first, a second each
			jedis.del(LISTS);
			try
			{
				com.jalrevex.statics.logic.Main.main(new String[0]);

				DataManager dataManager = DataManager.getInstance();
				// Connects to the ingest server on port 8055 under area 24003.
				dataManager.onStart("datatranstest", "127.0.0.1", 8055, AREA);
				// The five-minute callback answers 9, which must arrive as persons 9 in
				// fiveminpersons.
				dataManager.setiCallBackFiveMinPersons(() -> 9);
				// Waits up to ten seconds for the config answer to open the function; recording
				// before that would not be tested.
				for (int i = 0; i < 100 && !dataManager.isFunctionOpen(); i++)
				{
					Thread.sleep(100);
				}
				assertTrue(dataManager.isFunctionOpen(), "no config from the ingest server");

				// One record of each kind, all for account 31 on channel "4".
				dataManager.onAccountData(31, "udid31", "4", "thirtyone", 20, 1.0, 2.0, 3.0, 4.0, BaseData.EventType.ACCOUNT_EVENTTYPE.getName());
				dataManager.onCharge("order-24003", 7, 30, "USD", 300, "card", 31, 4, 20, 30, BaseData.EventType.RECHARGE_CHARGEREQ.getName());
				dataManager.onConsum(1001, 3, 10, 31, 4, 20, 30, BaseData.EventType.CONSUM_PURCHASE.getName());
				dataManager.onVirtualCurrency(50, 9, 31, 4, 20, 30, BaseData.EventType.VIRTUALCURRENCY_USED_EVENTTYPE.getName());

				// the sends the two sender threads make when their intervals come round
				SendDataRunnable sender = dataManager.getSendDataRunnable();
				// One send per record type, then the five-minute send, as each thread's loop does
				// when its interval comes round.
				for (String type : new String[]{"account", "recharge", "consum", "virtualcurrency"})
				{
					step(sender, "execute", type);
				}
				step(new SendFiveMinPersonAndHistoryDataRunnable(), "executeFiveMin");
				// Waits up to ten seconds until every list holds at least one entry.
				for (int i = 0; i < 100 && !allFilled(jedis); i++)
				{
					Thread.sleep(100);
				}
				assertTrue(allFilled(jedis), "records not on the Redis lists");

				// Started after the lists are filled, so its workers find this test's entries.
				com.jalrevex.statics.msgproc.Main.main(new String[0]);
				Runnable save = () -> MessageManager.getInstance().saveDataToDb();
				Runnable none = () -> {};
				// Account and recharge rows appear without a save; recharge currency "USD" arrives
				// as currency_type 2.
				assertEquals("31,thirtyone,udid31,4,20;", waitFor(st, "select account_id,account_name,device_udid,channel_id,account_level from account where area_id=" + AREA, none));
				assertEquals("order-24003,7,2,300,card,31,20,30,4;", waitFor(st, "select order_id,iap_id,currency_type,virtual_currency_amout,payment_type,account_id,account_level,real_money,channel_id from recharge where area_id=" + AREA, none));
				// The aggregated tables are written only by saveDataToDb, so each poll saves
				// first: one purchase of item 1001, count 3, is one person, one time, a total of
				// 3.
				assertEquals("0,1001,1,1,3;", waitFor(st, "select event_type,item,total_persons,total_frequency,total_number from consum where area_id=" + AREA, save));
				assertEquals("1,9,1,1,50;", waitFor(st, "select event_type,reason,total_persons,total_frequency,total_money from virtualcurrency where area_id=" + AREA, save));
				assertEquals("9;", waitFor(st, "select persons from fiveminpersons where area_id=" + AREA, save));
			}
			finally
			{
				cleanUp(st);
			}
		}
	}

	/**
	 * False as soon as any list is empty.
	 */
	private static boolean allFilled(Jedis jedis)
	{
		for (String list : LISTS)
		{
			if (jedis.llen(list) == 0)
			{
				return false;
			}
		}
		return true;
	}
}
