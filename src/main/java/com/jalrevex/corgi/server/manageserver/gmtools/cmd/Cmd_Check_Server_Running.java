/*
 * Answers whether one area is running: it reads AREA, asks the shared sync client for that area's
 * combat-test status, and returns JSON whose areaStatu field is 1 when the status equals one fixed
 * code and 0 otherwise. The nested AreaStatu class is a plain id/status holder.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;

import net.sf.json.JSONObject;

public class Cmd_Check_Server_Running extends CmdProc
{
	public Cmd_Check_Server_Running(boolean needLog)
	{
		this.needLog = needLog;
	}
	
	@Override
	public Pair<Integer, String> proc(Context ctx) throws Exception
	{
		String areaStr = ctx.paramList.get("AREA");
		// A missing or blank AREA returns code 0; a present but non-numeric AREA makes parseInt
		// throw out of proc instead.
		if (areaStr == null || areaStr.trim().length() == 0)
			return new Pair<Integer, String>(0, "bad input area.");
		
		int areaId = Integer.parseInt(areaStr);
		
		int statu = ServerDataMS.syncClient.queryCombatTest(areaId);
		
		JSONObject jsonResult = new JSONObject();
		// Every status other than 544920 maps to 0, so the reply carries only a yes/no flag, e.g.
		// {"areaStatu":1}.
		jsonResult.element("areaStatu", statu == 544920 ? 1 : 0);
		
		return new Pair<Integer, String>(1, jsonResult.toString());
	}
	
	public static class AreaStatu
	{
		private int areaId;
		
		private int statu;
		
		public AreaStatu(int areaId, int statu)
		{
			this.areaId = areaId;
			this.statu = statu;
		}
		
		public int getAreaId()
		{
			return areaId;
		}
		
		public void setAreaId(int areaId)
		{
			this.areaId = areaId;
		}
		
		public int getStatu()
		{
			return statu;
		}
		
		public void setStatu(int statu)
		{
			this.statu = statu;
		}
	}
}
