package com.jalrevex.corgi.server.gameserver.task.data;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.gamedata.player.PlayerNode;

import java.util.function.BiPredicate;

/**
 * One assistant task of one player (a TaskConfig task): active while its check holds, checked again
 * when a subject it is registered on notifies it.
 */
public class AssistantTaskObserver extends AssisstantConcreteObserver
{
	private BiPredicate<PlayerNode, ConfigDatabase> check;

	public AssistantTaskObserver(int playerId, int taskId, BiPredicate<PlayerNode, ConfigDatabase> check)
	{
		super(playerId, taskId);
		this.check = check;
	}

	@Override
	public void execute(PlayerNode playerNode, ConfigDatabase cd)
	{
		super.execute(playerNode, cd);
		setObserverStatus(check.test(playerNode, cd) ? ObserverStatus.ACTIVE : ObserverStatus.NOACTIVE);
	}
}
