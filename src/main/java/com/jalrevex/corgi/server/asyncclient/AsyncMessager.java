/*
 * Declares the contract for one asynchronous server reply: it reports a name and handles an
 * incoming protocol message.
 */
package com.jalrevex.corgi.server.asyncclient;

import com.jalrevex.corgi.protocol.Protocol;

public interface AsyncMessager
{
    String getName();
    
    void handlerMessage(Protocol message);
}
