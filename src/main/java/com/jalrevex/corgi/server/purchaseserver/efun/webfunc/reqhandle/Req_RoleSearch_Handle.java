/*
 * Handles a role search request by decoding and parsing the URI into parameters and checking the
 * sign parameter against one computed from userId and serverCode. On a match it builds a player
 * info query command. Failures return an empty string and usually leave an error code in the JSON
 * object.
 */
package com.jalrevex.corgi.server.purchaseserver.efun.webfunc.reqhandle;

import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.purchaseserver.efun.EFunUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.sf.json.JSONObject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Req_RoleSearch_Handle extends ReqHandle
{
	private static Logger logger = LoggerFactory.getLogger(Req_RoleSearch_Handle.class);
	@Override
	public String proc(String uri, JSONObject jsonObject, ActivityAwardInfo awardInfo)
	{
		String msg = "";
		boolean ret = false;
		Context ctx = changeForm(uri);
		// Null means the URI could not be parsed, for example one shorter than two characters.
		if(ctx == null)
		{
			jsonObject.accumulate("code", "1000");
			return "";
		}
			
		ret = roleSearchHandle(ctx, jsonObject);
		
		if(ret)
		{
			String userId       = ctx.paramList.get("userId");
			String serverCode = ctx.paramList.get("serverCode");
			String gameCode = ctx.paramList.get("gameCode");

		    //玩家信息查询
		    msg = "Cmd_Query_Efun_Info" + "&EFUNID=" +  userId + "&SERVERCODE=" + serverCode + "&gameCode=" + gameCode;
		    
		}
		
		return msg;
	}
	
	public Context changeForm(String uri)
	{
		try
		{
			// If decoding fails, the error is logged and the raw URI is parsed instead.
			uri = URLDecoder.decode(uri,"UTF-8");
		}
		catch (UnsupportedEncodingException e1)
		{
			logger.error("UnsupportedEncodingException error\n {}", ExceptionUtils.getStackTrace(e1));
		}
		
		Context ctx = null;
		try
		{
			// Drops the first and last characters and splits the rest on commas.
			ctx = new Context(uri.substring(1, uri.length() - 1), ",", false);

		}
		catch (Exception e)
		{
			logger.error("ERROR error\n {}", ExceptionUtils.getStackTrace(e));
		}
		
		return ctx;
	}
	
	private boolean roleSearchHandle(Context ctx, JSONObject jsonObject)
	{
		String userId       = ctx.paramList.get("userId");
		String serverCode = ctx.paramList.get("serverCode");
		String sign           = ctx.paramList.get("sign");
		
		// The expected sign is EFunUtil.createSign over a fixed prefix followed by userId and then
		// serverCode, so the sender must sign the same concatenation in that order.
		StringBuilder builder = new StringBuilder();
		builder.append("EFUN_SIGN_KEY_PLACEHOLDER");
		builder.append(userId);
		builder.append(serverCode);

		 try
		 {
			 if(EFunUtil.createSign(builder.toString()).equals(sign))
			 {
			     return true;
			 }
			 else
			 {
				 jsonObject.accumulate("code", "0011");
				 return false;
			 }

		 }
		 catch (Exception e)
		 {
		    // An exception is only logged, and no code is added to jsonObject in that case.
		    logger.error(ExceptionUtils.getStackTrace(e));
		 }

		 return false;
	}

}
