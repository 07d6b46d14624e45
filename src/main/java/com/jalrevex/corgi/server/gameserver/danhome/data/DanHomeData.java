package com.jalrevex.corgi.server.gameserver.danhome.data;

/**
 * The player's dan home state. No caller reads or writes any of it yet.
 */
public class DanHomeData
{
}
