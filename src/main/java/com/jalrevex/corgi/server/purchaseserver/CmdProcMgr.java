/*
 * Dispatches named commands to their handlers. init fills the name-to-handler map. Proc looks a
 * name up, wraps the parameters and name in a Context, and returns the handler's string reply.
 */
package com.jalrevex.corgi.server.purchaseserver;

import com.jalrevex.corgi.server.common.CmdProc;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.purchaseserver.cmd.Cmd_Add_Miss_Order;
import com.jalrevex.corgi.server.purchaseserver.cmd.Cmd_Billing_Mode;
import com.jalrevex.corgi.server.purchaseserver.cmd.Cmd_Purchase_Server;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmdProcMgr
{
	
	/**
	 * Filled only by init. Calling Proc before init finds nothing and answers "Cmd Not Found".
	 */
	public Map<String,CmdProc> cmds = new HashMap<String, CmdProc>();
	private static final Logger logger = LoggerFactory.getLogger(CmdProcMgr.class);
	
	public void init()
	{
		cmds.put("Cmd_Purchase_Server", new Cmd_Purchase_Server());
		cmds.put("Cmd_Billing_Mode", new Cmd_Billing_Mode());
		cmds.put("Cmd_Add_Miss_Order", new Cmd_Add_Miss_Order());
	}
	
	/**
	 * Lookup is an exact, case-sensitive match on the name. A handler exception is logged and
	 * becomes a "Failed" reply with retCode 0, the same code as an unknown command. Callers must
	 * read retMsg to tell the two cases apart.
	 */
	public String Proc(String cmd, Map<String,String> param)
	{
		CmdProc cmdnode = cmds.get(cmd);
		
		if (cmdnode != null)
		{

			try
            {
                Context ctx = new Context(param, cmd);
				String messageString = cmdnode.proc(ctx);
				return messageString;
			}
			catch (Exception e)
			{
				logger.error("purchase server[GM] failed.{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
				return "{'retCode':0, 'retMsg':'Failed'}";
			}
		}

		return "{'retCode':0, 'retMsg':'Cmd Not Found'}";
	}
}
