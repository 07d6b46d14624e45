/*
 * Turns a web request URI into a game command string, reporting errors through the supplied JSON
 * object.
 */
package com.jalrevex.corgi.server.purchaseserver.efun.webfunc.reqhandle;

import net.sf.json.JSONObject;

public abstract class ReqHandle
{
	public abstract String proc(String uri, JSONObject jsonObject, ActivityAwardInfo awardInfo);
}
