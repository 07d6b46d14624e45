/*
 * Broadcasts one system message to several areas listed in SELECTEDAREAS, calling
 * ServerDataMS.sendSystemMsg once per area. The area list is parsed in full before the message is
 * checked, so a bad list fails first. A 10 ms sleep follows each send, so the request takes at
 * least 10 ms per area.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmd_Send_System_Msg_BySelectedAreas extends CmdProc
{
	private static Logger logger = LoggerFactory.getLogger(Cmd_Send_System_Msg_BySelectedAreas.class);
	
	@Override
	public Pair<Integer, String> proc(Context ctx) throws Exception
	{
		logger.info("recv Cmd_Send_System_Msg...");
		if(ctx.paramList.get("AREA") == null){
			return new Pair<Integer, String>(0, "Failed bad input Area");
		}
		// AREA must still be present and numeric, or parseInt throws out of proc.
		Integer.parseInt(ctx.paramList.get("AREA"));
		
		String selectedAreas =  ctx.paramList.get("SELECTEDAREAS");
		if (selectedAreas == null || selectedAreas.trim().length() == 0)
			return new Pair<Integer, String>(0, "Failed bad input selectAreas");
		
		
		// Entries are split on commas only and parsed without trimming, so "1,2" works but "1, 2"
		// throws NumberFormatException.
		String[] areasStr = selectedAreas.split(",");
		int [] areas = new int[areasStr.length];
		for(int i = 0;i < areasStr.length; i++){
			areas[i] = Integer.parseInt(areasStr[i]);
		}
		
		String msg = ctx.paramList.get("MSG");
		if (msg == null || msg.trim().length() == 0)
			return new Pair<Integer, String>(0, "消息内容不能为空");
		
		// Areas are sent in list order; a duplicated id is sent twice.
		for(int selectedAreasId: areas){
			ServerDataMS.sendSystemMsg(msg,selectedAreasId);
			logger.info("area: "+selectedAreasId+" Send System Msg Over!  Wait 10 milliseconds!");
			Thread.currentThread();
			Thread.sleep(10);
		}
		
		return new Pair<Integer, String>(2, "Success");
	}
	
}
