/*
 * Holds reply markers; HttpServerHandler sends no response when execute returns NO_RETURN.
 */
package com.jalrevex.corgi.httpserver;

public class HttpReturnContent
{
	public static final String NO_RETURN = "no_return";
	public static final String RETURN_NULL = "";
}
