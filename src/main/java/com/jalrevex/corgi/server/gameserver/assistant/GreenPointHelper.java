/*
 * Builds the client-facing list of green point states from the observers ObserverMgr holds for one
 * player.
 */
package com.jalrevex.corgi.server.gameserver.assistant;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.gameserver.assistant.data.ObserverMgr;
import com.jalrevex.corgi.server.gameserver.task.data.GreenPointConcreteObserver;
import com.jalrevex.corgi.server.gameserver.task.data.IObserver;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.List;

public class GreenPointHelper
{
	/**
	 * The current state of each green point the player has.
	 */
	public static List<CommonProtocols.State> getGreenPointStates(PlayerNode playerNode)
	{
		List<CommonProtocols.State> states = new ArrayList<CommonProtocols.State>();
		// A player with no registered observers gets an empty list, because getObservers never
		// returns null.
		for (IObserver observer : ObserverMgr.getInstance().getObservers(playerNode.getPlayerId()))
		{
			// Assistant task observers share the same list and are skipped. The states follow
			// registration order.
			if (observer instanceof GreenPointConcreteObserver)
			{
				GreenPointConcreteObserver greenPoint = (GreenPointConcreteObserver) observer;
				states.add(CommonProtocols.State.newBuilder().setId(greenPoint.getGreenPointId()).setIsOpen(greenPoint.isCurrentObserverState()).build());
			}
		}
		return states;
	}
}
