package com.jalrevex.corgi.protocol;

/**
 * Server ids and message ids carry their server type in the high 16 bits.
 */
public class Protocols
{
	/**
	 * Server type of a server id or message id, e.g. 0x30001 gives 0x30000 (196608).
	 */
	public static int type(int id)
	{
		return id & 0xFFFF0000;
	}
}
