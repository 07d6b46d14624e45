/*
 * The observer contract: update marks an observer as pending, isChange reports that, and execute
 * processes it against a player and the config. The remaining methods expose task id, activity and
 * ex status.
 */
package com.jalrevex.corgi.server.gameserver.task.data;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.gamedata.player.PlayerNode;

public interface IObserver
{

	public void update();

	public void execute(PlayerNode playerNode, ConfigDatabase cd);

	public boolean isChange();

	public boolean isActive();

	public int getTaskId();

	public ObserverExStatus getObserverExStatus();

	public void setObserverExStatus(ObserverExStatus observerExStatus);
}
