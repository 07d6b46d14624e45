/*
 * The subject side of the observer scheme: registers observers and notifies them.
 */
package com.jalrevex.corgi.server.gameserver.task.data;

public interface ISubject
{
	void registerObserver(IObserver observer);

	void notifyObservers();
}
