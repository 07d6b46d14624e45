/*
 * Answers a GM query for the player count of one area by asking syncClient. It returns code 1 with
 * the count, or code 0 when AREA is missing or the count comes back as -1.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmd_Query_Player_Num extends CmdProc
{
	private static final Logger	logger	= LoggerFactory.getLogger(Cmd_Query_Player_Num.class);

	public Cmd_Query_Player_Num(boolean needLog)
	{
		super.needLog = needLog;
	}

	public Pair<Integer, String> proc(Context ctx) throws Exception
	{
		logger.info("Rev Cmd_Query_Player_Num");
		if (ctx.paramList.get("AREA") == null)
		{
			return new Pair<>(0, "Failed bad input Area");
		}

		// A non-numeric AREA throws NumberFormatException out of proc here rather than falling
		// back to a default.
		int areaId = Integer.parseInt(ctx.paramList.get("AREA"));
		int num = ServerDataMS.syncClient.queryPlayerNum(areaId);
		if (num == -1)
		{
			return new Pair<>(0, "Failed");
		}

		// The count is written as a quoted string with single quotes, so 42 gives {'playerNum':
		// '42'}.
		return new Pair<>(1, String.format("{'playerNum': '%s'}", Integer.toString(num)));
	}
}
