/*
 * Holds one task observer's task id, owning player, activation status and a pending-change flag.
 * update() raises the flag and reports the player to ChangePlayerIdMgr so that player gets
 * processed. execute() lowers the flag again, so a subclass that overrides execute must still run
 * this body or clear the flag, or isChange keeps returning true.
 */
package com.jalrevex.corgi.server.gameserver.task.data;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.gameserver.assistant.data.ChangePlayerIdMgr;
import com.jalrevex.gamedata.player.PlayerNode;

public abstract class AssisstantConcreteObserver implements IObserver
{
	private boolean change;
	private ObserverStatus observerStatus;
	private int taskId;
	private int playerId;
	/**
	 * Every new observer starts at STATUS_ONE, and the constructor does not touch it.
	 */
	private ObserverExStatus observerExStatus = ObserverExStatus.STATUS_ONE;

	public AssisstantConcreteObserver(int playerId, int taskId)
	{
		this.taskId = taskId;
		this.change = false;

		// A new observer is inactive, so isActive stays false until setObserverStatus(ACTIVE) is
		// called.
		this.observerStatus = ObserverStatus.NOACTIVE;
		this.playerId = playerId;
	}

	@Override
	public boolean isActive()
	{
		return observerStatus == ObserverStatus.ACTIVE;
	}

	public void setObserverStatus(ObserverStatus observerStatus)
	{
		this.observerStatus = observerStatus;
	}

	@Override
	public int getTaskId()
	{
		return taskId;
	}

	@Override
	public ObserverExStatus getObserverExStatus()
	{
		return observerExStatus;
	}

	@Override
	public void setObserverExStatus(ObserverExStatus observerExStatus)
	{
		this.observerExStatus = observerExStatus;
	}

	@Override
	public void update()
	{
		change = true;
		ChangePlayerIdMgr.getInstance().activePlayerId(playerId);
	}

	@Override
	public void execute(PlayerNode playerNode, ConfigDatabase cd)
	{
		change = false;
	}

	@Override
	public boolean isChange()
	{
		return change;
	}
}
