package com.jalrevex.corgi.core.net;

import com.google.protobuf.GeneratedMessageV3;

/**
 * A client's connection as the session layer sees it; the network layer implements the write.
 */
public interface Connection
{
	/**
	 * Sends a message to the client under the given callback id.
	 */
	void write(int callback, GeneratedMessageV3 message);
}
