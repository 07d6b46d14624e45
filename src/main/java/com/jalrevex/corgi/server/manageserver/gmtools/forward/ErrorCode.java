/*
 * Maps numeric error codes in game server replies to text; getDesc scans every constant in turn
 * and, when none matches, returns the code as decimal text, so 5 gives "5".
 */
package com.jalrevex.corgi.server.manageserver.gmtools.forward;

public enum ErrorCode 
{
	GUILD_NOT_EXIST(0x1000, "门派不存在"),
	PLAYER_NOT_EXIST(0x1001, "玩家不存在"),
	// 未知错误
	NULL(0, "");
	
	private ErrorCode(int code, String desc)
	{
		this.code = code;
		this.desc = desc;
	}
	
	public int code;
	public String desc;
	
	public static String getDesc(int errorcode)
	{
		ErrorCode[] ecs = ErrorCode.values();
		
		for(ErrorCode ec : ecs)
		{
			if(ec.code == errorcode) return ec.desc;
		}
		
		return Integer.toString(errorcode);
	}
}
