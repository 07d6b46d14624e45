/*
 * Routes a GM command name to its registered handler and returns that handler's reply text. init
 * fills a name-to-handler map once, and Proc looks the name up and wraps the parameters and name
 * in a Context. Proc turns any handler exception into a JSON failure reply, so callers always get
 * a string back.
 */
package com.jalrevex.corgi.server.gatewayserver;

import com.jalrevex.corgi.server.common.CmdProc;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.gatewayserver.cmd.Cmd_Client_Simulator;
import com.jalrevex.corgi.server.gatewayserver.cmd.Cmd_DataDic;
import com.jalrevex.corgi.server.gatewayserver.cmd.Cmd_Modify_Appversion;
import com.jalrevex.corgi.server.gatewayserver.cmd.Cmd_Modify_AuthServer;
import com.jalrevex.corgi.server.gatewayserver.cmd.Cmd_Modify_Channel;
import com.jalrevex.corgi.server.gatewayserver.cmd.Cmd_Modify_Maxversion;
import com.jalrevex.corgi.server.gatewayserver.cmd.Cmd_Modify_Whitelist;
import com.jalrevex.corgi.server.gatewayserver.cmd.Cmd_Query_AuthServerInfo;
import com.jalrevex.corgi.server.gatewayserver.cmd.Cmd_Query_Config;
import com.jalrevex.corgi.server.gatewayserver.cmd.Cmd_Reload_Config;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmdProcMgr
{
	private final static Logger logger = LoggerFactory.getLogger(CmdProcMgr.class);
	
	/**
	 * Keys are the exact, case-sensitive command names that a GM request's path carries. The map
	 * stays empty until init runs, and until then every Proc call answers "Cmd Not Found".
	 */
	public Map<String, CmdProc> cmds = new HashMap<String, CmdProc>();
	
	public CmdProcMgr()
	{}
	
	public void init()
	{
		cmds.put("Cmd_Query_AuthServerInfo",    new Cmd_Query_AuthServerInfo());
		cmds.put("Cmd_Query_Config",            new Cmd_Query_Config());
		cmds.put("Cmd_Modify_Appversion",       new Cmd_Modify_Appversion());
		cmds.put("Cmd_Modify_Channel",          new Cmd_Modify_Channel());
		cmds.put("Cmd_DataDic",                 new Cmd_DataDic());
		cmds.put("Cmd_Modify_AuthServer",       new Cmd_Modify_AuthServer());
		cmds.put("Cmd_Modify_Whitelist",        new Cmd_Modify_Whitelist());
		cmds.put("Cmd_Modify_Maxversion",       new Cmd_Modify_Maxversion());
		cmds.put("Cmd_Reload_Config",           new Cmd_Reload_Config());
		cmds.put("Cmd_Client_Simulator",        new Cmd_Client_Simulator());
	}
	
	/**
	 * Proc has three outcomes: the handler's own string, a retCode 1 JSON with a generic
	 * server-failure message when the handler throws, or the fixed retCode 1 "Cmd Not Found" text
	 * for an unknown or null name.
	 */
	public String Proc(String cmd, Map<String, String> param)
	{
		CmdProc cmdNode = cmds.get(cmd);
		if (cmdNode !=null)
		{
				
			try
			{
				Context ctx = new Context(param, cmd);
				String messageString = cmdNode.proc(ctx);
				return messageString;
			}
			catch (Exception e)
			{
				// The full stack trace goes to the log because the reply carries only a generic
				// message.
				logger.error("gateway server failed.{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
				JSONObject result = new JSONObject();
				result.element("retCode", 1);
				result.element("retMsg", "服务器处理失败。");
				return result.toString();
			}

		}
		
		return "{'retCode':1, 'retMsg':'Cmd Not Found'}";
	}
}
