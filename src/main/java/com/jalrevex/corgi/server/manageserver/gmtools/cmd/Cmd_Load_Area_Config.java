/*
 * Lists the configured areas that are currently served, as JSON under areas. proc copies every
 * area from AreaConfigMgr, gathers area ids from each known server whose status is 2 and whose
 * id's Protocols.type is 196608, then drops area 0 and any area not in that gathered set.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.protocol.Protocols;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.corgi.server.manageserver.ServerInfo;
import com.jalrevex.gamedata.area.Area;
import com.jalrevex.gamedata.area.AreaConfigMgr;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.sf.json.JSONObject;

public class Cmd_Load_Area_Config extends CmdProc
{
	public Cmd_Load_Area_Config(boolean needLog)
	{
		this.needLog = needLog;
	}
	
	@Override
	public Pair<Integer, String> proc(Context ctx) throws Exception
	{
		// Taking a new ArrayList lets the removals below leave the manager's own collection
		// untouched.
		List<Area> areasList = new ArrayList<Area>(AreaConfigMgr.getInstance().getAreas());
		
		HashSet<Integer> areas = new HashSet<Integer>();
		for (ServerInfo serverInfo : ServerDataMS.serverSynchronizer.getServers())
		{
			if (serverInfo.getStatus() == 2 && Protocols.type(serverInfo.getId()) == 196608)
				areas.addAll(serverInfo.getAreas());
		}
		
		// Removals are gathered first and applied after the loop, because removing inside a
		// for-each over the same list would throw ConcurrentModificationException.
		List<Area> del = new ArrayList<Area>();
		for (Area area : areasList)
		{
			if (area.getAreaId() == 0 || !areas.contains(area.getAreaId()))
				del.add(area);
		}
		
		areasList.removeAll(del);
		
		JSONObject json = new JSONObject();
		json.element("areas", areasList);
		
		return new Pair<Integer, String>(1, json.toString());
	}
}
