/*
 * Wraps a service bus callback so that onSuccess and onFailed both run with the callback's session
 * id set on BaseMessageHandler, and reset afterwards. A null callback gives null instead of a
 * wrapper, so callers can pass optional callbacks straight through.
 */
package com.jalrevex.corgi.core.util.trace.callback;

import com.jalrevex.corgi.core.net.handler.message.BaseMessageHandler;
import com.jalrevex.servicebus.ServiceBusCallBack;

public class CallbackTraceUtil
{	
    private CallbackTraceUtil() {
    }
	
    public static ServiceBusCallBack trace(ServiceBusCallBack callback) {
    	if ( callback == null ) {
    		return null;
    	}
    	
        return new ServiceBusCallBack() {
        	@Override
            public void onSuccess(String body, String sessionId)
            {
        		BaseMessageHandler.setSessionId(sessionId);
            	try {
            		callback.onSuccess(body, sessionId);
            	} finally {
            		// Resetting in finally means a callback that throws still does not leave its
            		// session id in place for later work.
            		BaseMessageHandler.resetSessionId();
            	}
            }
        	@Override
            public void onFailed(Exception exception, String sessionId)
            {
        		BaseMessageHandler.setSessionId(sessionId);
        		try {
        			callback.onFailed(exception, sessionId);
        		} finally {
        			BaseMessageHandler.resetSessionId();
        		}
            }
        };
    }
}
