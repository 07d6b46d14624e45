/*
 * Holds one forwardable command: the request and response protocol ids and a default instance of
 * each message. ForwardMgr creates its builder from the request prototype and sends it under the
 * request id. The response prototype is registered with the controller under the response id so
 * that replies can be decoded.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.forward;

import com.google.protobuf.MessageLite;

public class Forward
{
	private int req;
	private int res;
	private MessageLite reqMessageLite;
	private MessageLite resMessageLite;
	

	public Forward(int req, int res, MessageLite reqMessageLite, MessageLite resMessageLite)
	{
		super();
		this.req = req;
		this.res = res;
		this.reqMessageLite = reqMessageLite;
		this.resMessageLite = resMessageLite;
	}

	public int getReq()
	{
		return req;
	}
	
	public void setReq(int req)
	{
		this.req = req;
	}
	
	public int getRes()
	{
		return res;
	}
	
	public void setRes(int res)
	{
		this.res = res;
	}
	
	public MessageLite getReqMessageLite()
	{
		return reqMessageLite;
	}
	
	public void setReqMessageLite(MessageLite reqMessageLite)
	{
		this.reqMessageLite = reqMessageLite;
	}
	
	public MessageLite getResMessageLite()
	{
		return resMessageLite;
	}
	
	public void setResMessageLite(MessageLite resMessageLite)
	{
		this.resMessageLite = resMessageLite;
	}
}
