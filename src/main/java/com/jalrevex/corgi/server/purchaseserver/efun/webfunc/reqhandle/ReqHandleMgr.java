/*
 * Looks up the handler for a request type name in a map filled at construction, and getInstance
 * returns one eagerly built shared manager.
 */
package com.jalrevex.corgi.server.purchaseserver.efun.webfunc.reqhandle;

import java.util.HashMap;

/**
 * 按请求类型查找对应的处理器
 *
 */

public class ReqHandleMgr
{
	private static ReqHandleMgr instance = new ReqHandleMgr();
	public HashMap<String, ReqHandle> handles = new HashMap<String, ReqHandle>();
	public ReqHandleMgr()
	{
		init();
	}
	
	public static ReqHandleMgr getInstance()
	{
		return instance;
	}

	public void init()
	{
		// Each handler object is shared by every request routed through this map, so it must keep
		// no per-request fields.
		handles.put("roleSearch", new  Req_RoleSearch_Handle());
		handles.put("activityAward", new  Req_Activity_Reward_Handle());
		
	}
	
	public ReqHandle getReqHandle(String reqType)
	{
		// Returns null for any type not registered in init, so callers must check the result
		// before calling proc.
		ReqHandle handle = handles.get(reqType);
		return handle;
	}
	
	
}
