/*
 * Extracts the UUID parameter from a URL-encoded request URI, and stores a uuid passed through
 * setUuid.
 */
package com.jalrevex.corgi.server.purchaseserver.purchase;

import com.jalrevex.corgi.server.common.CmdProc;
import com.jalrevex.corgi.server.common.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmdAddtionalOrder extends CmdProc
{
	private static final Logger logger = LoggerFactory.getLogger(CmdAddtionalOrder.class);
	private String uuid = null;
	
	public CmdAddtionalOrder()
	{
		
	}
	@Override
	public String proc(Context ctx) throws Exception
	{

			
			return null;
	}
	
	public String getUuid(String uri)
	{
		try
		{
			uri = URLDecoder.decode(uri,"UTF-8");
		}
		catch (UnsupportedEncodingException e1)
		{
			logger.error("UnsupportedEncodingException error\n {}", ExceptionUtils.getStackTrace(e1));
		}
		
		Context ctx = null;
		try
		{
			// Unlike the other parsers here, only the leading character is dropped, and the pair
			// separator is ", ".
			ctx = new Context(uri.substring(1,
			        uri.length()), ", ", true);

		}
		catch (Exception e)
		{
			logger.error("ERROR error\n {}", ExceptionUtils.getStackTrace(e));
		}
		
		// Null comes back when the URI is empty, when parsing throws, or when there is no UUID
		// entry.
		if(ctx != null)
		{
			return ctx.paramList.get("UUID");
		}
		
		return null;
	}
	
	/**
	 * Writes only the private field, while getUuid(String) parses the URI each time and never
	 * reads it.
	 */
	@Override
	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}
	
	
}
