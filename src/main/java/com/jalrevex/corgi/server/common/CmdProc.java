package com.jalrevex.corgi.server.common;

/**
 * One HTTP GM command; proc returns the JSON reply text.
 */
public abstract class CmdProc
{
	public static final String RET_CODE = "retCode";
	public static final String RET_MSG = "retMsg";

	public String uuid;

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public abstract String proc(Context ctx) throws Exception;
}
