/*
 * Broadcasts a non-blank system message to one area through ServerDataMS.sendSystemMsg. It returns
 * code 0 on bad input and code 2 once the message has been handed off.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmd_Send_System_Msg extends CmdProc
{
	private static Logger logger = LoggerFactory.getLogger(Cmd_Send_System_Msg.class);
	
	@Override
	public Pair<Integer, String> proc(Context ctx) throws Exception
	{
		logger.info("recv Cmd_Send_System_Msg...");
		// A non-numeric AREA throws from Integer.parseInt instead of returning a failure pair.
		if(ctx.paramList.get("AREA") == null){
			return new Pair<Integer, String>(0, "Failed bad input Area");
		}
		int areaId = Integer.parseInt(ctx.paramList.get("AREA"));
		String msg = ctx.paramList.get("MSG");
		// A message made only of whitespace is rejected the same way as a missing one.
		if (msg == null || msg.trim().length() == 0)
			return new Pair<Integer, String>(0, "消息内容不能为空");
		ServerDataMS.sendSystemMsg(msg,areaId);
		return new Pair<Integer, String>(2, "操作完成");
	}
	
}
