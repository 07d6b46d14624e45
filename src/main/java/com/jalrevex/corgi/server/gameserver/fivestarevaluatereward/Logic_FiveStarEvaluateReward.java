package com.jalrevex.corgi.server.gameserver.fivestarevaluatereward;

import com.jalrevex.corgi.core.Controller;

/**
 * Module of GameServer's three passes. The package has no client request handler: the evaluation
 * state travels with the player data (EvaluateData, PlayerDB.giveFiveEvaluate), so there is no
 * message id to register.
 */
public class Logic_FiveStarEvaluateReward
{
	public void init()
	{
	}

	public void registerProtoBufType(Controller controller)
	{
	}

	public void registerMessageHandler(Controller controller)
	{
	}
}
