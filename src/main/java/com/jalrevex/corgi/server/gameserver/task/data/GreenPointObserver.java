package com.jalrevex.corgi.server.gameserver.task.data;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.function.BiPredicate;

/**
 * The green point of one function (its id is the function's id) of one player: on while the
 * function is open and its check holds; a change is sent to the client.
 */
public class GreenPointObserver extends GreenPointConcreteObserver
{
	private BiPredicate<PlayerNode, ConfigDatabase> check;

	public GreenPointObserver(int playerId, int functionId, BiPredicate<PlayerNode, ConfigDatabase> check)
	{
		super(playerId, functionId);
		this.check = check;
	}

	@Override
	public void execute(PlayerNode playerNode, ConfigDatabase cd)
	{
		super.execute(playerNode, cd);
		setState(FunctionOpenUtil.isFunctionOpen(cd, playerNode, getGreenPointId()) && check.test(playerNode, cd));
		if (isStateChanged())
			notifyClientGreenPoint(playerNode.getPlayerId(), isCurrentObserverState());
	}
}
