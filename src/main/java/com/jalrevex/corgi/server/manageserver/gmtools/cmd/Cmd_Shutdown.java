/*
 * Asks the manage server to shut down a server of a given type in a given area, via
 * ServerDataMS.shutdownServer. Both parameters are required and numeric, and success returns code
 * 2.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;

public class Cmd_Shutdown extends CmdProc
{
	/**
	 * needLog is an inherited CmdProc field that the caller sets per instance.
	 */
	public Cmd_Shutdown(boolean needLog)
	{
		this.needLog = needLog;
	}
	
	@Override
	public Pair<Integer,String> proc(Context ctx) throws Exception	
	{
		if( ctx.paramList.get("SERVERTYPE") == null ){
			return new Pair<Integer, String>( 0 , "Failed bad input server type" );
		}
		
		// This command reads AREAID, not the AREA key used by the other commands.
		if( ctx.paramList.get("AREAID") == null ){
			return new Pair<Integer,String>( 0 , "Failed bad input area id" );
		}
		
		int serverType = Integer.parseInt( ctx.paramList.get("SERVERTYPE"));
		int areaId = Integer.parseInt(ctx.paramList.get("AREAID"));
		
		// The reply reports success once the call returns; no result is read from it.
		ServerDataMS.shutdownServer(serverType, areaId);
		
		return new Pair<Integer, String>( 2 , "success" );
	}
}
