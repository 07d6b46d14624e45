package com.jalrevex.corgi.server.dbclient;

/**
 * Key of an asynchronous update: the player, the table (a fixed number per table or column group)
 * and, for tables with several rows per player, the row.
 */
public class TableChangeEvent
{
	public static String getKey(int playerId, int table)
	{
		return playerId + "_" + table;
	}

	public static String getKey(int playerId, int table, int row)
	{
		return playerId + "_" + table + "_" + row;
	}
}
