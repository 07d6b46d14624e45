package com.jalrevex.corgi.server.gameserver.exchange.data;

/**
 * Exchange state of one player. The code only creates it with the player's data; nothing reads
 * or sets a member of it yet.
 */
public class ExchangeData
{
}
