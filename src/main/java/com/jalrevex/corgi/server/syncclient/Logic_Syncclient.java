/*
 * Provides init and registration hooks that take a Controller, but each method body is empty, so
 * calling them has no effect.
 */
package com.jalrevex.corgi.server.syncclient;

import com.jalrevex.corgi.core.Controller;

public class Logic_Syncclient
{

	public void init()
    {
        
    }
    
	public void registerProtoBufType(Controller controller)
	{

	}

	public void registerMessageHandler(Controller controller)
	{

	}
    
}
