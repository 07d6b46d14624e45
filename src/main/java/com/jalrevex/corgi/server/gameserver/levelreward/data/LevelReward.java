package com.jalrevex.corgi.server.gameserver.levelreward.data;

import com.jalrevex.corgi.protocol.CommonProtocols;

/**
 * One level reward as the client sees it: 0 taken, 1 can be taken, 2 level not reached.
 */
public class LevelReward
{
	private int id;
	private int state;

	public LevelReward(int id, int state)
	{
		this.id = id;
		this.state = state;
	}

	public CommonProtocols.LevelReward toProtobuf()
	{
		return CommonProtocols.LevelReward.newBuilder().setId(id).setState(state).build();
	}
}
