package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.server.common.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One GM command of the manage server. proc answers (0, error text), (1, JSON object text) or
 * (2, message); commands built without a flag change game data and are logged.
 */
public abstract class CmdProc
{
	private static final Logger logger = LoggerFactory.getLogger(CmdProc.class);

	protected boolean needLog = true;

	public abstract Pair<Integer, String> proc(Context ctx) throws Exception;

	public void writeKodLog(Context ctx)
	{
		if (needLog)
			logger.warn("GM {} {}", getClass().getSimpleName(), ctx.paramList);
	}
}
