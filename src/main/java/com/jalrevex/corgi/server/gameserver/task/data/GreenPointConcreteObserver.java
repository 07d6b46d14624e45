/*
 * Observes one green-point id and remembers its current and previous open state, so isStateChanged
 * can report a flip. notifyClientGreenPoint pushes a state to a client. Like the task observer,
 * update() raises a pending-change flag and reports the player to ChangePlayerIdMgr, and execute()
 * lowers the flag. It does not take part in task lookups: getTaskId gives 0, getObserverExStatus
 * gives null, setObserverExStatus ignores its argument and isActive is false.
 */
package com.jalrevex.corgi.server.gameserver.task.data;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.assistant.data.ChangePlayerIdMgr;
import com.jalrevex.gamedata.player.PlayerNode;

public abstract class GreenPointConcreteObserver implements IObserver
{
	private boolean lastObserverState;
	private boolean currentObserverState;
	private int greenPointId;
	private boolean change = false;
	private int playerId;

	@Override
	public int getTaskId()
	{
		return 0;
	}

	@Override
	public ObserverExStatus getObserverExStatus()
	{
		// Callers that read the ex status from a mixed set of observers must handle null here.
		return null;
	}

	@Override
	public void setObserverExStatus(ObserverExStatus observerExStatus)
	{

	}

	public GreenPointConcreteObserver(int playerId, int greenPointId)
	{
		this.greenPointId = greenPointId;
		this.lastObserverState = false;
		this.currentObserverState = false;
		this.playerId = playerId;
	}

	/**
	 * Shifts the old current value into last before storing the new one. For example, false then
	 * setState(true) makes isStateChanged true, and a second setState(true) makes it false again.
	 */
	public void setState(boolean currentObserverState)
	{
		this.lastObserverState = this.currentObserverState;
		this.currentObserverState = currentObserverState;
	}

	public int getGreenPointId()
	{
		return greenPointId;
	}

	public boolean isCurrentObserverState()
	{
		return currentObserverState;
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

	/**
	 * Sends a GC_QueryNotifyRes holding a single State with this observer's greenPointId and the
	 * given openState. It goes to the playerId argument, not to the stored player.
	 */
	public void notifyClientGreenPoint(int playerId, boolean openState)
	{
		GameProtocolsForClient.GC_QueryNotifyRes.Builder builder = GameProtocolsForClient.GC_QueryNotifyRes.newBuilder();

		CommonProtocols.State.Builder state = CommonProtocols.State.newBuilder();
		state.setId(greenPointId);
		state.setIsOpen(openState);

		builder.setAssisantNum(-1);
		builder.setCallback(1);
		builder.setResult(1245431);
		builder.addFunctionStates(state.build());

		Protocol protocol = new Protocol(196855);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(playerId, protocol);
	}

	public boolean isStateChanged()
	{
		return lastObserverState != currentObserverState;
	}

	@Override
	public boolean isActive()
	{
		return false;
	}
}
